/*
 * Paints a full-canvas background into a Compose DrawScope. A non-null custom bitmap takes
 * precedence and skips all theme drawing; otherwise design.uiTheme picks ruled paper, a neon grid
 * with a corner glow, or a diagonal gradient with colored glows. Everything is tinted from
 * design.colors and positioned relative to the current draw size.
 */
package io.github.valdano.lyricon.universal.provider.ui.design

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntSize

import io.github.valdano.lyricon.universal.provider.ui.UiTheme

internal fun DrawScope.drawWallpaper(design: AppDesign, custom: ImageBitmap?) {
    val width = size.width
    val height = size.height
    if (custom != null) {
        // Custom image stretched to fill, then dimmed so content stays readable
        drawImage(image = custom, dstSize = IntSize(width.toInt(), height.toInt()))
        // Overlay strength depends on the design's dark flag: 42% black when dark, 22% when light.
        drawRect(Color.Black.copy(alpha = if (design.dark) 0.42f else 0.22f))
        return
    }
    val c = design.colors
    when (design.uiTheme) {
        UiTheme.PAPER -> {
            drawRect(c.background)
            // Ruled-paper lines every 28px
            var y = 0; while (y <= height) {
                drawLine(
                    c.onSurfaceVariant.copy(alpha = 0.10f), Offset(0f, y.toFloat()),
                    Offset(width, y.toFloat()), 1f
                ); y += 28
            }
            // Fades from clear at the top to half-opaque background at the bottom, softening the
            // lower rules.
            drawRect(Brush.verticalGradient(listOf(Color.Transparent, c.background.copy(alpha = 0.5f))))
        }

        UiTheme.NEON -> {
            drawRect(c.background)
            // Grid of faint primary-colored lines
            val step = 40f
            var x = 0f
            while (x < width) {
                drawLine(
                    c.primary.copy(alpha = 0.08f), Offset(x, 0f),
                    Offset(x, height), 1f
                ); x += step
            }
            var y = 0f
            while (y < height) {
                drawLine(
                    c.primary.copy(alpha = 0.06f), Offset(0f, y),
                    Offset(width, y), 1f
                ); y += step
            }
            // Glow is centred on the top edge at 80% of the width with radius equal to the width;
            // for width 1000 that gives centre (800, 0) and radius 1000.
            drawCircle(
                Brush.radialGradient(
                    listOf(c.primary.copy(alpha = 0.18f), Color.Transparent),
                    Offset(width * 0.8f, 0f), width
                ), width, Offset(width * 0.8f, 0f)
            )
        }

        else -> {
            // Fallback for every other theme: a diagonal gradient from the top-left corner to the
            // bottom-right one.
            drawRect(
                Brush.linearGradient(
                    listOf(design.colors.background, design.colors.surfaceHigh),
                    Offset.Zero, Offset(width, height)
                )
            )
            // Three soft colored glows layered over the base gradient
            drawCircle(
                Brush.radialGradient(listOf(c.wallpaperA.copy(alpha = 0.34f), Color.Transparent), Offset(width * 0.15f, height * 0.10f), width * 0.75f),
                width * 0.75f, Offset(width * 0.15f, height * 0.10f)
            )
            // Each circle's radius matches its gradient radius, so the glow reaches full
            // transparency exactly at its rim.
            drawCircle(
                Brush.radialGradient(listOf(c.wallpaperB.copy(alpha = 0.24f), Color.Transparent), Offset(width * 0.95f, height * 0.32f), width * 0.65f),
                width * 0.65f, Offset(width * 0.95f, height * 0.32f)
            )
            drawCircle(
                Brush.radialGradient(listOf(c.wallpaperC.copy(alpha = 0.20f), Color.Transparent), Offset(width * 0.70f, height * 0.90f), width * 0.80f),
                width * 0.80f, Offset(width * 0.70f, height * 0.90f)
            )
        }
    }
}
