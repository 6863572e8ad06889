package io.github.valdano.lyricon.universal.provider.ui.design

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import io.github.valdano.lyricon.universal.provider.ui.UiTheme

data class AppDesign(
    val uiTheme: UiTheme,
    val dark: Boolean,
    val colors: AppColors,
    val typography: AppTypography,
    val glassEnabled: Boolean,
) {
    /**
     * Each call builds a new RoundedCornerShape, with AppDimens.CardRadius as the default radius.
     */
    fun shape(radius: Dp = AppDimens.CardRadius): Shape = RoundedCornerShape(radius)
}
