/*
 * Bundles five named TextStyle roles into one data class with value equality and copy.
 */
package io.github.valdano.lyricon.universal.provider.ui.design

import androidx.compose.ui.text.TextStyle

data class AppTypography(
    val title: TextStyle,
    val hero: TextStyle,
    val body: TextStyle,
    val label: TextStyle,
    val caption: TextStyle,
)
