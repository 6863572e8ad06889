/*
 * Keeps up to 50 recent tracks as one JSON array string in the settings preferences. record reads
 * the list, removes any entry with the same title and artist, puts the new entry first and writes
 * back the first 50. read parses that string. record is synchronized, so its read-modify-write
 * runs one call at a time.
 */
package io.github.valdano.lyricon.universal.provider

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Recently played tracks, newest first, one entry per title and artist, kept in the settings
 * preferences.
 */
object UniversalLyricHistory {
    private const val KEY_HISTORY = "lyric_history"
    private const val LIMIT = 50

    data class Entry(val title: String, val artist: String, val source: String)

    /** Records a parsed snapshot; one without a title is skipped. */
    @Synchronized
    fun record(context: Context, parsed: Map<String, String>) {
        /**
         * "(missing)" is the placeholder UniversalSnapshotUi puts in, so it counts as absent here,
         * and a missing artist becomes blank.
         */
        val title = parsed["title"]?.takeIf { it != "(missing)" } ?: return
        val artist = parsed["artist"]?.takeIf { it != "(missing)" }.orEmpty()
        val entry = Entry(title, artist, parsed["lyricSource"].orEmpty())
        /**
         * The match is exact and case-sensitive, so "Song" and "song" stay as two entries.
         */
        val kept = read(context).filterNot { it.title == title && it.artist == artist }
        val array = JSONArray()
        (listOf(entry) + kept).take(LIMIT).forEach {
            array.put(JSONObject().put("title", it.title).put("artist", it.artist).put("source", it.source))
        }
        prefs(context).edit().putString(KEY_HISTORY, array.toString()).apply()
    }

    fun read(context: Context): List<Entry> {
        // An unreadable stored string reads as an empty history.
        val array = runCatching { JSONArray(prefs(context).getString(KEY_HISTORY, "[]")) }.getOrElse { JSONArray() }
        return (0 until array.length()).map { index ->
            val obj = array.getJSONObject(index)
            Entry(obj.optString("title"), obj.optString("artist"), obj.optString("source"))
        }
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE)
}
