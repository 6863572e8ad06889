package io.github.valdano.lyricon.universal.provider.ui

import android.content.Context
import io.github.valdano.lyricon.universal.provider.UniversalSettingsConstants
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide holder; load and update both force the palette to belong to the chosen uiTheme.
 */
internal object ThemeStore {
    private val _state = MutableStateFlow(ThemeSettings())
    val state: StateFlow<ThemeSettings> = _state.asStateFlow()

    var settings: ThemeSettings
        get() = _state.value
        private set(value) {
            _state.value = value
        }

    fun load(context: Context) {
        // Same preference file as update and the other settings stores.
        val p = context.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE)
        val legacyAccent = p.getString(UniversalSettingsConstants.KEY_THEME_ACCENT, null)
        // A null saved string becomes empty, so valueOf throws and GLASS is used.
        val uiTheme = runCatching { UiTheme.valueOf(p.getString(UniversalSettingsConstants.KEY_THEME_UI, UiTheme.GLASS.name) ?: "") }
            .getOrDefault(UiTheme.GLASS)
        // Palette migration: if there is no `theme_palette` yet, take the legacy
        // `theme_accent` (EMBER / TIDE / AURORA); anything else maps to AURORA.
        val rawPalette = runCatching {
            val v = p.getString(UniversalSettingsConstants.KEY_THEME_PALETTE, null)
            if (v == null) {
                if (legacyAccent != null) {
                    when (legacyAccent) {
                        "EMBER" -> Palette.EMBER.name
                        "TIDE" -> Palette.TIDE.name
                        "AURORA" -> Palette.AURORA.name
                        else -> Palette.AURORA.name
                    }
                } else Palette.AURORA.name
            } else v
        }.getOrDefault(Palette.AURORA.name)
        // Reconcile palette with uiTheme: an unknown name falls back to AURORA,
        // and a palette that does not belong to the active uiTheme is replaced
        // by the first palette of that theme.
        val parsedPalette = runCatching { Palette.valueOf(rawPalette) }.getOrDefault(Palette.AURORA)
        // first() cannot throw, since the mapping gives every UiTheme five palettes.
        val palette = if (parsedPalette.uiTheme() == uiTheme) parsedPalette else palettesFor(uiTheme).first()
        val mode = runCatching { ThemeMode.valueOf(p.getString(UniversalSettingsConstants.KEY_THEME_MODE, ThemeMode.SYSTEM.name) ?: "") }
            .getOrDefault(ThemeMode.SYSTEM)
        // A path whose file no longer exists loads as null; the saved key remains until update.
        val customBackground = p.getString(UniversalSettingsConstants.KEY_CUSTOM_BACKGROUND, null)?.takeIf { File(it).isFile }
        // Glass effect: prefer the tri-state key, fall back to the legacy boolean.
        val effect = runCatching {
            // The empty default makes valueOf throw, so a missing or unknown key falls back to
            // glass_enabled.
            GlassEffect.valueOf(p.getString(UniversalSettingsConstants.KEY_GLASS_EFFECT, "") ?: "")
        }.getOrElse {
            if (p.getBoolean(UniversalSettingsConstants.KEY_GLASS, true)) GlassEffect.TRANSLUCENT else GlassEffect.OFF
        }
        settings = ThemeSettings(uiTheme, palette, mode, effect, customBackground)
    }

    fun update(context: Context, value: ThemeSettings) {
        // Reconcile palette: if the chosen palette isn't in the new uiTheme,
        // snap to that uiTheme's first palette.
        val normalized = if (value.palette.uiTheme() == value.uiTheme) {
            value
        } else {
            val fallback = palettesFor(value.uiTheme).first()
            value.copy(palette = fallback)
        }
        // Observers see the new value before the asynchronous apply() reaches disk.
        settings = normalized
        // Putting a null customBackground removes that key.
        context.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(UniversalSettingsConstants.KEY_THEME_UI, normalized.uiTheme.name)
            .putString(UniversalSettingsConstants.KEY_THEME_PALETTE, normalized.palette.name)
            .putString(UniversalSettingsConstants.KEY_THEME_MODE, normalized.mode.name)
            .putString(UniversalSettingsConstants.KEY_GLASS_EFFECT, normalized.effect.name)
            // Legacy boolean mirror of the effect.
            .putBoolean(UniversalSettingsConstants.KEY_GLASS, normalized.effect == GlassEffect.TRANSLUCENT)
            .putString(UniversalSettingsConstants.KEY_CUSTOM_BACKGROUND, normalized.customBackground)
            .apply()
    }
}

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
