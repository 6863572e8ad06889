/*
 * Turns the chosen Palette into a full Material 3 theme built only from fixed palette colors,
 * never from wallpaper-based dynamic color. specOf maps each Palette to a PaletteSpec of eleven
 * hard-coded colors. darkScheme and lightScheme then fill every ColorScheme role from that spec,
 * often by blending a base color part of the way toward a palette color, white or black.
 * UniversalM3Theme decides dark or light from ThemeSettings, builds the matching scheme and wraps
 * the content in MaterialExpressiveTheme with expressive motion.
 */
package io.github.valdano.lyricon.universal.provider.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialExpressiveTheme
import androidx.compose.material3.MotionScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/*
 * Universal 主题：以所选 [Palette] 的内置配色驱动 Material 3 颜色，
 * 从不读取系统壁纸的 dynamic color。
 *
 * 每套主题都提供浅色与深色两套 [ColorScheme]（基底取自调色板，
 * 深色基底会略微提亮）。
 */

fun specOf(palette: Palette): PaletteSpec = when (palette) {
    // Each branch passes eleven colors positionally to PaletteSpec, so their order must match that
    // constructor's parameter order. The when is an expression with no else branch, so it must
    // cover every Palette value; a new value will not compile until it gets a branch here.
    Palette.AURORA -> PaletteSpec(
        Color(0xFF7CFFCB), Color(0xFF062019), Color(0xFF0F766E), Color.White,
        Color(0xFFB99CFF), Color(0xFFFFB86B), Color(0xFF7CFFCB), Color(0xFF8B7CFF),
        Color(0xFF2BD9C4), Color(0xFF07090E), Color(0xFFF4F6FA),
    )
    Palette.EMBER -> PaletteSpec(
        Color(0xFFFFB27A), Color(0xFF2B1406), Color(0xFFB45309), Color.White,
        Color(0xFFFF7A9C), Color(0xFFFFD166), Color(0xFFFFB27A), Color(0xFFFF6B8B),
        Color(0xFFFFD166), Color(0xFF0E0805), Color(0xFFFBF5EF),
    )
    Palette.TIDE -> PaletteSpec(
        Color(0xFF7AD7FF), Color(0xFF041E2B), Color(0xFF0369A1), Color.White,
        Color(0xFF8EA8FF), Color(0xFF7CFFD9), Color(0xFF7AD7FF), Color(0xFF5C8CFF),
        Color(0xFF7CFFD9), Color(0xFF05090F), Color(0xFFF2F7FB),
    )
    Palette.ORCHID -> PaletteSpec(
        Color(0xFFE0A7FF), Color(0xFF2A0B33), Color(0xFF7E22CE), Color.White,
        Color(0xFFFFA7D1), Color(0xFF9CFFE0), Color(0xFFE0A7FF), Color(0xFFFF8FD8),
        Color(0xFF9CFFE0), Color(0xFF0C0610), Color(0xFFFAF4FC),
    )
    Palette.GLACIER -> PaletteSpec(
        Color(0xFFC7F2FF), Color(0xFF08222B), Color(0xFF0E7490), Color.White,
        Color(0xFF9DB8FF), Color(0xFFC9FFE8), Color(0xFFC7F2FF), Color(0xFF7FA8FF),
        Color(0xFFC9FFE8), Color(0xFF060D12), Color(0xFFF3FAFC),
    )
    Palette.INK -> PaletteSpec(
        Color(0xFFE8E1D5), Color(0xFF15130F), Color(0xFF1C1917), Color.White,
        Color(0xFF8A7F6A), Color(0xFFB45309), Color(0xFFD6C7A8), Color(0xFF8A7F6A),
        Color(0xFFC98B4A), Color(0xFF12100C), Color(0xFFF5F1E8),
    )
    Palette.SEPIA -> PaletteSpec(
        Color(0xFFD9B38C), Color(0xFF2A1A0E), Color(0xFF8B5E34), Color.White,
        Color(0xFFB08968), Color(0xFF8F6A3D), Color(0xFFD9B38C), Color(0xFFB08968),
        Color(0xFFC49A6C), Color(0xFF15100B), Color(0xFFF7F0E6),
    )

    Palette.SAGE -> PaletteSpec(
        Color(0xFFB9D3AE), Color(0xFF142014), Color(0xFF5B7052), Color.White,
        Color(0xFF8FAF8B), Color(0xFFC2A878), Color(0xFFB9D3AE), Color(0xFF8FAF8B),
        Color(0xFFD6C7A8), Color(0xFF0C110C), Color(0xFFF2F5EE),
    )

    Palette.COBALT -> PaletteSpec(
        Color(0xFF93B4FF), Color(0xFF0B1633), Color(0xFF1D4ED8), Color.White,
        Color(0xFF7DD3FC), Color(0xFFF0ABFC), Color(0xFF93B4FF), Color(0xFF7DD3FC),
        Color(0xFFF0ABFC), Color(0xFF070B16), Color(0xFFF2F5FC),
    )

    // RUST reuses EMBER's first and third colors and differs only in the other slots, so the two
    // themes share a primary hue but not their base or accent colors.
    Palette.RUST -> PaletteSpec(
        Color(0xFFFFB27A), Color(0xFF2A1208), Color(0xFFB45309), Color.White,
        Color(0xFFD97706), Color(0xFFFBBF24), Color(0xFFFFB27A), Color(0xFFD97706),
        Color(0xFFFBBF24), Color(0xFF120B06), Color(0xFFFBF3EA),
    )

    Palette.ACID -> PaletteSpec(
        Color(0xFFB6FF3B), Color(0xFF061000), Color(0xFF4D7C0F), Color.White,
        Color(0xFF7CFF00), Color(0xFFE5FF8A), Color(0xFFB6FF3B), Color(0xFF7CFF00),
        Color(0xFFE5FF8A), Color(0xFF020304), Color(0xFFF1F7E9),
    )

    Palette.CYBER -> PaletteSpec(
        Color(0xFF00E5FF), Color(0xFF001A1F), Color(0xFF0E7490), Color.White,
        Color(0xFFFF2BD6), Color(0xFF6CFFEF), Color(0xFF00E5FF), Color(0xFFFF2BD6),
        Color(0xFF6CFFEF), Color(0xFF020304), Color(0xFFEAFBFD),
    )

    Palette.VOLT -> PaletteSpec(
        Color(0xFFFFEA00), Color(0xFF1A1600), Color(0xFFA16207), Color.White,
        Color(0xFFFF8A00), Color(0xFFFFF7A8), Color(0xFFFFEA00), Color(0xFFFF8A00),
        Color(0xFFFFF7A8), Color(0xFF030302), Color(0xFFFBF9E8),
    )

    Palette.PLASMA -> PaletteSpec(
        Color(0xFFFF3BD4), Color(0xFF21001A), Color(0xFFA21CAF), Color.White,
        Color(0xFF8B5CF6), Color(0xFFFF9EE5), Color(0xFFFF3BD4), Color(0xFF8B5CF6),
        Color(0xFFFF9EE5), Color(0xFF030204), Color(0xFFFCF2FA),
    )

    Palette.MATRIX -> PaletteSpec(
        Color(0xFF3BFF8F), Color(0xFF001A0B), Color(0xFF047857), Color.White,
        Color(0xFF00FFC8), Color(0xFFB6FFDA), Color(0xFF3BFF8F), Color(0xFF00FFC8),
        Color(0xFFB6FFDA), Color(0xFF020304), Color(0xFFEDFAF3),
    )
}

/**
 * Every container and surface role is a blend of the lifted base b toward another color; lerp
 * returns start at fraction 0 and stop at 1. For example, primaryContainer sits 22% of the way
 * from b toward primaryDark. Its text color is the full primaryDark, which keeps it readable on
 * that mostly-dark fill.
 */
private fun darkScheme(spec: PaletteSpec, theme: UiTheme): ColorScheme {
    // Lifting darkBase 10% toward white keeps it off pure black, which leaves room for
    // surfaceContainerLowest to go darker still.
    val b = lerp(spec.darkBase, Color.White, 0.10f)
    return darkColorScheme(
        primary = spec.primaryDark,
        onPrimary = spec.onPrimaryDark,
        primaryContainer = lerp(b, spec.primaryDark, 0.22f),
        onPrimaryContainer = spec.primaryDark,
        inversePrimary = spec.primaryLight,
        secondary = spec.secondary,
        onSecondary = Color(0xFF160B26),
        secondaryContainer = lerp(b, spec.secondary, 0.20f),
        onSecondaryContainer = spec.secondary,
        tertiary = spec.tertiary,
        onTertiary = Color(0xFF041A16),
        tertiaryContainer = lerp(b, spec.tertiary, 0.18f),
        onTertiaryContainer = spec.tertiary,
        background = b,
        onBackground = Color(0xFFF2F5FA),
        surface = b,
        onSurface = Color(0xFFF2F5FA),
        surfaceVariant = lerp(b, Color.White, 0.08f),
        onSurfaceVariant = Color(0xFFC8CDD6),
        outline = Color(0xFF5A6476),
        inverseSurface = Color(0xFFE7ECF4),
        inverseOnSurface = Color(0xFF10141C),
        error = Color(0xFFFFB4AB),
        onError = Color(0xFF690005),
        errorContainer = Color(0xFF93000A),
        onErrorContainer = Color(0xFFFFDAD6),
        outlineVariant = lerp(b, Color.White, 0.20f),
        surfaceContainerLowest = lerp(b, Color.Black, 0.15f),
        surfaceContainerLow = lerp(b, Color.White, 0.04f),
        surfaceContainer = lerp(b, Color.White, 0.07f),
        surfaceContainerHigh = lerp(b, Color.White, 0.11f),
        surfaceContainerHighest = lerp(b, Color.White, 0.15f),
    )
}

/**
 * Light mode uses lightBase unchanged as b. Palette accent colors are tuned for dark backgrounds,
 * so secondary and tertiary are darkened by blending up from black. Secondary takes only 42% of
 * the palette color and tertiary 45%, which leaves them dark enough for their white on-colors.
 */
private fun lightScheme(spec: PaletteSpec, theme: UiTheme): ColorScheme {
    val b = spec.lightBase
    return lightColorScheme(
        primary = spec.primaryLight,
        onPrimary = Color.White,
        primaryContainer = lerp(b, spec.primaryLight, 0.14f),
        onPrimaryContainer = lerp(Color.Black, spec.primaryLight, 0.62f),
        inversePrimary = spec.primaryDark,
        secondary = lerp(Color.Black, spec.secondary, 0.42f),
        onSecondary = Color.White,
        secondaryContainer = lerp(b, spec.secondary, 0.18f),
        onSecondaryContainer = lerp(Color.Black, spec.secondary, 0.62f),
        tertiary = lerp(Color.Black, spec.tertiary, 0.45f),
        onTertiary = Color.White,
        tertiaryContainer = lerp(b, spec.tertiary, 0.20f),
        onTertiaryContainer = lerp(Color.Black, spec.tertiary, 0.62f),
        background = b,
        onBackground = Color(0xFF10141B),
        surface = b,
        onSurface = Color(0xFF10141B),
        surfaceVariant = lerp(b, Color.Black, 0.07f),
        onSurfaceVariant = Color(0xFF495263),
        outline = Color(0xFF6D7789),
        inverseSurface = Color(0xFF1C222D),
        inverseOnSurface = Color(0xFFEDF1F7),
        error = Color(0xFFBA1A1A),
        onError = Color.White,
        errorContainer = Color(0xFFFFDAD6),
        onErrorContainer = Color(0xFF410002),
        outlineVariant = lerp(b, Color.Black, 0.16f),
        surfaceContainerLowest = Color.White,
        surfaceContainerLow = lerp(b, Color.White, 0.55f),
        surfaceContainer = lerp(b, Color.White, 0.35f),
        surfaceContainerHigh = lerp(b, Color.White, 0.18f),
        surfaceContainerHighest = lerp(b, Color.Black, 0.06f),
    )
}

/**
 * Reads the palette, mode and ui style from ThemeSettings. The schemes are rebuilt on each
 * recomposition because nothing here is remembered; that costs little, since building them is only
 * a handful of color blends.
 */
@Composable
fun UniversalM3Theme(
    settings: ThemeSettings = ThemeSettings(),
    content: @Composable () -> Unit,
) {
    // NEON 界面风格始终使用深色方案，忽略浅色/深色模式设置
    val dark = if (settings.uiTheme == UiTheme.NEON) {
        true
    } else {
        // Only SYSTEM follows the device. isSystemInDarkTheme is read during composition, so a
        // system dark-mode switch recomposes this function and swaps the scheme. LIGHT and DARK
        // ignore the device setting.
        when (settings.mode) {
            ThemeMode.SYSTEM -> isSystemInDarkTheme()
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
        }
    }
    val spec = specOf(settings.palette)
    val uiTheme = settings.uiTheme

    // uiTheme is passed to both scheme builders, but the dark or light choice above is what
    // selects between them.
    MaterialExpressiveTheme(
        colorScheme = if (dark) darkScheme(spec, uiTheme) else lightScheme(spec, uiTheme),
        motionScheme = MotionScheme.expressive(),
        content = content,
    )
}
