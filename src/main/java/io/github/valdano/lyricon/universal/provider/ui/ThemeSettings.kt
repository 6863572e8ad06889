package io.github.valdano.lyricon.universal.provider.ui

/**
 * Defaults equal what ThemeStore holds before load and when no keys exist.
 */
data class ThemeSettings(
    val uiTheme: UiTheme = UiTheme.GLASS,
    val palette: Palette = Palette.AURORA,
    val mode: ThemeMode = ThemeMode.SYSTEM,
    val effect: GlassEffect = GlassEffect.TRANSLUCENT,
    /** Path of a user-picked background image file (null = none). */
    val customBackground: String? = null
)
