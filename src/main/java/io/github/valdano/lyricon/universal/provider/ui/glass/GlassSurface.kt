/*
 * Draws a full-width themed card whose fill, border, decorative lines and shadow are picked from
 * the current LocalAppDesign's theme, glass flag and dark mode. The design is read once, a
 * background brush and a border colour are chosen through ordered when branches, and then the
 * modifiers are stacked in order: an optional shadow, the clip, the background, the theme lines
 * drawn behind, and the border. Content runs in a padded Column with LocalContentColor set to
 * onSurface, and a top highlight is drawn over it only for plain glass.
 */
package io.github.valdano.lyricon.universal.provider.ui.glass

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import io.github.valdano.lyricon.universal.provider.ui.UiTheme
import io.github.valdano.lyricon.universal.provider.ui.design.AppDimens
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign

@Composable
fun GlassSurface(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(AppDimens.cardRadius),
    content: @Composable ColumnScope.() -> Unit,
) {
    val design = LocalAppDesign.current
    val colors = design.colors
    val paper = design.uiTheme == UiTheme.PAPER
    val neon = design.uiTheme == UiTheme.NEON
    val glass = design.glassEnabled
    // Branch order matters: the glass flag is checked before the theme, so paper or neon with
    // glass enabled gets a translucent gradient. Their fixed solid colours apply only when glass
    // is off, and any other theme falls back to colors.surface. For example, glass with neon in
    // dark mode fades from primary at 0.16 alpha to transparent.
    val background = when {
        glass && paper && design.dark -> Brush.verticalGradient(
            listOf(Color.White.copy(alpha = 0.09f), Color.White.copy(alpha = 0.03f)),
        )
        glass && paper -> Brush.verticalGradient(
            listOf(Color.White.copy(alpha = 0.54f), Color.White.copy(alpha = 0.24f)),
        )
        glass && neon -> Brush.verticalGradient(
            listOf(colors.primary.copy(alpha = if (design.dark) 0.16f else 0.20f), Color.Transparent),
        )
        glass && design.dark -> Brush.verticalGradient(
            listOf(Color.White.copy(alpha = 0.10f), Color.White.copy(alpha = 0.03f)),
        )
        glass -> Brush.verticalGradient(
            listOf(Color.White.copy(alpha = 0.54f), Color.White.copy(alpha = 0.24f)),
        )
        paper -> SolidColor(if (design.dark) Color(0xFF201B13) else Color(0xFFFAF1DF))
        neon -> SolidColor(if (design.dark) Color(0xFF05070A) else Color(0xFF0B0F14))
        else -> SolidColor(colors.surface)
    }
    // The border ignores the glass flag. Neon is checked before paper, and only other themes use
    // white at 0.26 (dark) or 0.62 (light).
    val border = when {
        neon -> colors.primary.copy(alpha = 0.72f)
        paper -> colors.outline
        design.dark -> Color.White.copy(alpha = 0.26f)
        else -> Color.White.copy(alpha = 0.62f)
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (!glass) {
                    // The shadow is added only when glass is off, and it sits ahead of clip(shape)
                    // in the chain.
                    Modifier.shadow(
                        elevation = 3.dp,
                        shape = shape,
                        clip = false,
                        ambientColor = colors.shadow,
                        spotColor = colors.shadow,
                    )
                } else {
                    Modifier
                },
            ).clip(shape)
            .background(background, shape)
            .drawBehind {
                // Paper theme: faint horizontal ruled lines
                if (paper) {
                    // Rules start at y = 0 and repeat every 18 raw pixels while below the height,
                    // so a 40 px card gets lines at 0, 18 and 36. These are pixels, not dp, so the
                    // spacing changes with screen density.
                    var y = 0f
                    while (y < size.height) {
                        drawLine(
                            color = colors.onSurfaceVariant.copy(alpha = 0.035f),
                            start = Offset(0f, y),
                            end = Offset(size.width, y),
                            strokeWidth = 1f,
                        )
                        y += 18f
                    }
                }
                // Neon theme: faint vertical grid lines plus a top accent line
                if (neon) {
                    // Grid lines start at x = 0 and repeat every 28 px, so a 100 px wide card gets
                    // lines at 0, 28, 56 and 84.
                    var x = 0f
                    while (x < size.width) {
                        drawLine(
                            color = colors.primary.copy(alpha = 0.035f),
                            start = Offset(x, 0f),
                            end = Offset(x, size.height),
                            strokeWidth = 1f,
                        )
                        x += 28f
                    }
                    // The accent sits 1 px below the top edge, at a stronger alpha than the grid.
                    drawLine(
                        color = colors.primary.copy(alpha = 0.22f),
                        start = Offset(0f, 1f),
                        end = Offset(size.width, 1f),
                        strokeWidth = 1f,
                    )
                }
            }
            .border(if (neon) 1.5.dp else 1.dp, border, shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // Children default to onSurface whatever background was chosen above.
        CompositionLocalProvider(LocalContentColor provides colors.onSurface) {
            Column(
                modifier = Modifier
                    .padding(AppDimens.cardInnerPadding)
                    .drawWithContent {
                        // Drawing the content first makes the highlight paint on top of the
                        // children.
                        drawContent()
                        // Plain glass: highlight line along the top edge
                        if (glass && !paper && !neon) {
                            // Here size is the padded Column's own size, so the line is inset 1 dp
                            // inside the padding, not along the card's outer edge.
                            drawLine(
                                color = Color.White.copy(alpha = 0.42f),
                                start = Offset(1.dp.toPx(), 1.dp.toPx()),
                                end = Offset(size.width - 1.dp.toPx(), 1.dp.toPx()),
                                strokeWidth = 1.dp.toPx(),
                            )
                        }
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Content gets ColumnScope and stacks from the top start.
                content()
            }
        }
    }
}
