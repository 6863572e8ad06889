/*
 * UI themes; each owns five palettes, and GLASS is the default.
 */
package io.github.valdano.lyricon.universal.provider.ui

enum class UiTheme { GLASS, PAPER, NEON }
