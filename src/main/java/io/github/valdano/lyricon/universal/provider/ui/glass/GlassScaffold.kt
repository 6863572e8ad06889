/*
 * Makes the given AppDesign available to all descendants through LocalAppDesign and fills the
 * screen with the design's background colour. It then layers a full-size wallpaper canvas and the
 * caller's content on top of that colour.
 */
package io.github.valdano.lyricon.universal.provider.ui.glass

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import io.github.valdano.lyricon.universal.provider.ui.design.AppDesign
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign
import io.github.valdano.lyricon.universal.provider.ui.design.drawWallpaper

/**
 * App root scaffold. Supplies design via CompositionLocal, solid background, and global wallpaper once.
 */
@Composable
fun GlassScaffold(
    design: AppDesign,
    customBackground: ImageBitmap?,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalAppDesign provides design) {
        Box(modifier = Modifier
            .fillMaxSize()
            .background(design.colors.background)) {
            // Keyed remember keeps one draw lambda until design or customBackground changes, so
            // the canvas gets a new onDraw only when the wallpaper inputs differ.
            val onDraw: DrawScope.() -> Unit = remember(design, customBackground) {
                { drawWallpaper(design, customBackground) }
            }
            // Box stacks its children in call order, so the canvas drawn here sits beneath
            // everything content() emits.
            Canvas(Modifier.fillMaxSize(), onDraw = onDraw)
            content()
        }
    }
}
