package io.github.valdano.lyricon.universal.provider.ui

import androidx.compose.ui.graphics.Color

/**
 * The full colour set of one palette: accents with their on-colours for dark
 * and light mode, secondary/tertiary tones, three glow colours and the dark
 * and light base colours.
 */
data class PaletteSpec(
    val primaryDark: Color,
    val onPrimaryDark: Color,      // text on primaryDark fills
    val primaryLight: Color,
    val onPrimaryLight: Color,     // text on primaryLight fills
    val secondary: Color,
    val tertiary: Color,
    val glowA: Color,
    val glowB: Color,
    val glowC: Color,
    val darkBase: Color,
    val lightBase: Color
)
