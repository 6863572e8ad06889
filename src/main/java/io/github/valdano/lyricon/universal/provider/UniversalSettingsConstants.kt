/*
 * Holds the preference store name and every settings key as compile-time string constants, so each
 * reader and writer of a setting uses the same literal. Because const vals are inlined at each
 * use, changing a value here changes that key everywhere the constant is used.
 */
package io.github.valdano.lyricon.universal.provider

object UniversalSettingsConstants {
    const val PREFS_NAME = "LyricSourceSettingsActivity"
    const val KEY_DEBUG = "debug_enabled"
    const val KEY_WORD_TIMING = "word_timing"
    const val KEY_GLASS = "glass_enabled"
    const val KEY_CLOCK_LINE_FALLBACK = "clock_line_fallback_enabled"
    /**
     * The five AI keys share the ai_ prefix and are distinct strings.
     */
    const val KEY_AI_ENABLED = "ai_enabled"
    const val KEY_AI_ENDPOINT = "ai_endpoint"
    const val KEY_AI_MODEL = "ai_model"
    const val KEY_AI_API_KEY = "ai_api_key"
    const val KEY_AI_TARGET = "ai_target"
    const val KEY_NETWORK = "network_enabled"
    const val KEY_TRANSLATION = "translation_enabled"
    const val KEY_LANGUAGE = "ui_language"
    const val KEY_THEME_MODE = "theme_mode"
    const val KEY_THEME_PALETTE = "theme_palette"
    const val KEY_THEME_ACCENT = "theme_accent"
    const val KEY_THEME_UI = "theme_ui"
    const val KEY_GLASS_EFFECT = "glass_effect"
    const val KEY_CUSTOM_BACKGROUND = "custom_background"
    const val KEY_LYRIC_API_BASE_URL = "lyric_api_base_url"
}
