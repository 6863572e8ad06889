/*
 * Turns the user's ThemeSettings into one AppDesign value. rememberAppDesign looks up a
 * PaletteSpec, decides light or dark, builds AppColors from the matching builder, then builds
 * typography whose text colours are read from those AppColors. The result is meant to be handed
 * down through LocalAppDesign. Reading LocalAppDesign with no provider above it throws.
 */
package io.github.valdano.lyricon.universal.provider.ui.design

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import io.github.valdano.lyricon.universal.provider.ui.GlassEffect
import io.github.valdano.lyricon.universal.provider.ui.PaletteSpec
import io.github.valdano.lyricon.universal.provider.ui.ThemeMode
import io.github.valdano.lyricon.universal.provider.ui.ThemeSettings
import io.github.valdano.lyricon.universal.provider.ui.UiTheme
import io.github.valdano.lyricon.universal.provider.ui.specOf

/**
 * Being a data class, two designs built from the same settings compare equal, field by field.
 */
data class AppDesign(
    val uiTheme: UiTheme,
    val dark: Boolean,
    val colors: AppColors,
    val typography: AppTypography,
    val glassEnabled: Boolean,
) {
    /**
     * Each call builds a new RoundedCornerShape, with AppDimens.cardRadius as the default radius.
     */
    fun shape(radius: Dp = AppDimens.cardRadius): Shape = RoundedCornerShape(radius)
}

/**
 * A static local makes every composable below the provider recompose when a new design is
 * provided, instead of tracking each reader; the default value throws an IllegalStateException.
 */
val LocalAppDesign: ProvidableCompositionLocal<AppDesign> =
    staticCompositionLocalOf { error("AppDesign not provided") }

/** 从主题 + 夜间模式 + 玻璃档位，解析当前应使用的颜色/排版/风格。 */
@Composable
fun rememberAppDesign(settings: ThemeSettings): AppDesign {
    val spec = specOf(settings.palette)
    // SYSTEM calls isSystemInDarkTheme, a composable, so this function can only run inside
    // composition.
    val dark = when (settings.mode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    // Colours must exist before typography, since most text styles copy onSurface,
    // onSurfaceVariant or primary from them.
    val colors = if (dark) darkColors(spec) else lightColors(spec)
    val typography = when (settings.uiTheme) {
        // PAPER uses serif type at 30/15/12/11 sp; hero is always white, in light and dark mode
        // alike.
        UiTheme.PAPER -> AppTypography(
            title = TextStyle(color = colors.onSurface, fontSize = 30.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif),
            hero = TextStyle(color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, lineHeight = 34.sp),
            body = TextStyle(color = colors.onSurface, fontSize = 15.sp, fontFamily = FontFamily.Serif),
            label = TextStyle(color = colors.onSurfaceVariant, fontSize = 12.sp, fontFamily = FontFamily.Serif),
            caption = TextStyle(color = colors.onSurfaceVariant, fontSize = 11.sp, fontFamily = FontFamily.Serif),
        )
        // NEON uses monospace and is one sp smaller at each level (28/14/11/10); its label takes
        // the primary colour instead of onSurfaceVariant.
        UiTheme.NEON -> AppTypography(
            title = TextStyle(color = colors.onSurface, fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace),
            hero = TextStyle(color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, lineHeight = 32.sp),
            body = TextStyle(color = colors.onSurface, fontSize = 14.sp, fontFamily = FontFamily.Monospace),
            label = TextStyle(color = colors.primary, fontSize = 11.sp, fontFamily = FontFamily.Monospace),
            caption = TextStyle(color = colors.onSurfaceVariant, fontSize = 10.sp, fontFamily = FontFamily.Monospace),
        )
        else -> AppTypography(
            title = TextStyle(color = colors.onSurface, fontSize = 30.sp, fontWeight = FontWeight.Bold),
            hero = TextStyle(color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold, lineHeight = 34.sp),
            body = TextStyle(color = colors.onSurface, fontSize = 15.sp),
            label = TextStyle(color = colors.onSurfaceVariant, fontSize = 12.sp),
            caption = TextStyle(color = colors.onSurfaceVariant, fontSize = 11.sp),
        )
    }
    // glassEnabled is true only for GlassEffect.TRANSLUCENT; any other effect value gives false.
    return AppDesign(settings.uiTheme, dark, colors, typography, settings.effect == GlassEffect.TRANSLUCENT)
}

/**
 * In light mode, surface and surfaceHigh are both plain white, so the two levels look the same.
 * Text and outline greys are fixed and do not follow the palette. The glow colours pass through
 * unchanged.
 */
private fun lightColors(spec: PaletteSpec) = AppColors(
    spec.primaryLight,
    spec.onPrimaryLight,
    spec.lightBase,
    Color.White,
    Color.White,
    Color(0xFF14151A),
    Color(0xFF5F6368),
    Color(0xFFD9DCE3),
    Color.White.copy(alpha = 0.72f),
    Color.White.copy(alpha = 0.55f),
    Color.Black.copy(alpha = 0.10f),
    spec.glowA,
    spec.glowB,
    spec.glowC,
)

/**
 * Background, surface and surfaceHigh move 10%, 15% and 21% of the way from darkBase to white, so
 * each level is lighter than the one before. The glass tint is far more transparent than in light
 * mode (0.08 against 0.72 alpha), and the shadow is darker (0.45 against 0.10).
 */
private fun darkColors(spec: PaletteSpec) = AppColors(
    spec.primaryDark,
    spec.onPrimaryDark,
    lerp(spec.darkBase, Color.White, 0.10f),
    lerp(spec.darkBase, Color.White, 0.15f),
    lerp(spec.darkBase, Color.White, 0.21f),
    Color(0xFFF7F8FA),
    Color(0xFFC8CDD6),
    Color(0xFF3A3E46),
    Color.White.copy(alpha = 0.08f),
    Color.White.copy(alpha = 0.30f),
    Color.Black.copy(alpha = 0.45f),
    spec.glowA,
    spec.glowB,
    spec.glowC,
)

/** 按给定半径生成圆角形状。 */
fun appShape(radius: Dp): RoundedCornerShape = RoundedCornerShape(radius)
