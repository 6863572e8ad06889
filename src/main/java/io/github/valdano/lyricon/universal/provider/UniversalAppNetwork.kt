package io.github.valdano.lyricon.universal.provider

import android.content.Context

/**
 * Holds the base URL of the online lyric services, read from the settings preferences. Nothing
 * is fetched while it is blank.
 */
object UniversalAppNetwork {
    @Volatile
    var baseUrl: String = ""
        private set

    fun initialize(context: Context) {
        baseUrl = context.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE)
            .getString(UniversalSettingsConstants.KEY_LYRIC_API_BASE_URL, "")
            .orEmpty()
            .trim()
            .trimEnd('/')
    }
}
