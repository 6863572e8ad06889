package io.github.valdano.lyricon.universal.provider.ui

/** Which UI-theme a palette belongs to. */
internal fun Palette.uiTheme(): UiTheme = when (this) {
    // This when has no else, so a new Palette entry will not compile until it is given a theme.
    Palette.AURORA, Palette.EMBER, Palette.TIDE, Palette.ORCHID, Palette.GLACIER -> UiTheme.GLASS
    Palette.INK, Palette.SEPIA, Palette.SAGE, Palette.COBALT, Palette.RUST -> UiTheme.PAPER
    Palette.ACID, Palette.CYBER, Palette.VOLT, Palette.PLASMA, Palette.MATRIX -> UiTheme.NEON
}

/** Palettes belonging to the given theme, in declaration order. */
internal fun palettesFor(theme: UiTheme): List<Palette> =
    Palette.entries.filter { it.uiTheme() == theme }
