/*
 * Turns a cached JSON entry, found by title and artist, into a LyricResult. It returns null when
 * the entry is missing, is not valid JSON, is flagged noLyric or has no lyric text.
 */
package io.github.valdano.lyricon.universal.provider.api

import io.github.valdano.lyricon.universal.provider.cache.UniversalLyricCache
import org.json.JSONObject

internal class SharedCacheSource : LyricsSource {
    override val name = "SHARED_CACHE"

    override fun fetchLyrics(query: TrackQuery): LyricResult? {
        val json = UniversalLyricCache.getOfficial(query.title, query.artist) ?: return null
        val obj = runCatching { JSONObject(json) }.getOrNull() ?: return null
        if (obj.optBoolean("noLyric", false)) return null
        // Falls back to rawLyric when lyric is blank; if both are blank, it returns null.
        val lyric = obj.optString("lyric").ifBlank {
            obj.optString("rawLyric")
        }.takeIf { it.isNotBlank() } ?: return null
        // A blank song name or artist in the entry falls back to the query's values.
        return LyricResult(
            trackName = obj.optString("songName").ifBlank { query.title },
            artistName = obj.optString("artist").ifBlank { query.artist },
            lyric = lyric,
            rawLyric = obj.optString("rawLyric").takeIf { it.isNotBlank() },
            translation = obj.optString("translationLyric").takeIf { it.isNotBlank() },
            source = "shared-cache"
        )
    }
}
