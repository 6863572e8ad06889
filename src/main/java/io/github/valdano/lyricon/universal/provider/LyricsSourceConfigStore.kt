package io.github.valdano.lyricon.universal.provider

import android.content.Context

/**
 * The enabled lyric sources in priority order, stored comma-separated in the settings
 * preferences.
 */
object LyricsSourceConfigStore {
    private const val KEY_PRIORITY = "source_priority"
    private val ALL = listOf("QQ", "NETEASE", "APPLE_MUSIC", "SHARED_CACHE")

    /** Every source, in default order, while nothing is stored. */
    fun read(context: Context): List<String> {
        val stored = context.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_PRIORITY, null) ?: return ALL
        return stored.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun write(context: Context, priority: List<String>) {
        context.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_PRIORITY, encode(priority))
            .apply()
    }

    fun encode(priority: List<String>): String = priority.joinToString(",")
}
