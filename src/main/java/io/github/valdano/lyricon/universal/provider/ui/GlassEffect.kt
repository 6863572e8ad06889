package io.github.valdano.lyricon.universal.provider.ui

/**
 * Saved by name under glass_effect; an unknown saved name loads from the legacy glass_enabled.
 */
enum class GlassEffect { OFF, TRANSLUCENT, LIQUID }
