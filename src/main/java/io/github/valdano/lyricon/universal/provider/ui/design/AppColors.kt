/*
 * Holds the fourteen colour roles a design uses, filled with a light or dark set by the builders
 * in AppDesign.kt; being a data class, two instances are equal when every role matches.
 */
package io.github.valdano.lyricon.universal.provider.ui.design

import androidx.compose.ui.graphics.Color

data class AppColors(
    val primary: Color,
    val onPrimary: Color,
    val background: Color,
    val surface: Color,
    val surfaceHigh: Color,
    val onSurface: Color,
    val onSurfaceVariant: Color,
    val outline: Color,
    val glassTint: Color,
    val glassBorder: Color,
    val shadow: Color,
    val wallpaperA: Color,
    val wallpaperB: Color,
    val wallpaperC: Color,
)
