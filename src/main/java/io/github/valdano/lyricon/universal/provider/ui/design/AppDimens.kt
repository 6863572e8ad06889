/*
 * Shared Dp constants for padding, corner radii, spacing, bar height and icon sizes, read directly
 * by layouts.
 */
package io.github.valdano.lyricon.universal.provider.ui.design

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 圆角、间距与尺寸令牌。 */
object AppDimens {
    val pagePadding: Dp = 20.dp
    val cardRadius: Dp = 28.dp
    val glassRadius: Dp = 26.dp
    val navRadius: Dp = 30.dp
    val cardInnerPadding: Dp = 16.dp
    val itemSpacing: Dp = 10.dp
    val navHeight: Dp = 58.dp
    val iconSmall: Dp = 20.dp
    val iconMedium: Dp = 28.dp
    val coverRadius: Dp = 32.dp
    /**
     * Matches the Material 48dp minimum touch target.
     */
    val minTouch: Dp = 48.dp
}
