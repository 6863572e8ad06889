/*
 * Every request is a GET built from the base URL, the service segment and a URL-encoded parameter.
 * get yields the body only for a 200 reply and null otherwise, so both public methods need to
 * check only for null. Search results carry the display label, while fetched lyrics carry the
 * source id and fall back to the candidate's title and artist when the reply leaves them blank.
 */
package io.github.valdano.lyricon.universal.provider.api

import io.github.valdano.lyricon.universal.provider.UniversalAppNetwork
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * HTTP client of one online lyric service under the base URL held by [UniversalAppNetwork]:
 * `<base>/<service>/search?keyword=` lists songs and `<base>/<service>/lyric?id=` gives their
 * lyric lanes. Network failures yield no candidates or a null lyric.
 */
internal class OnlineLyricsSource(
    val name: String,
    private val service: String,
    private val label: String,
) {
    fun searchCandidates(query: String): List<SearchCandidate> {
        // The query is trimmed and then form-encoded, so "a b" is sent as "a+b".
        val body = get("search?keyword=" + URLEncoder.encode(query.trim(), "UTF-8")) ?: return emptyList()
        // A body that is not JSON, or has no "songs" array, gives an empty list.
        val songs = runCatching { JSONObject(body).getJSONArray("songs") }.getOrElse { JSONArray() }
        return (0 until songs.length()).map { index ->
            val song = songs.getJSONObject(index)
            SearchCandidate(
                id = song.optString("id"),
                title = song.optString("title"),
                artist = song.optString("artist"),
                album = song.optString("album"),
                source = label,
            )
        }
    }

    fun fetchLyricByCandidate(candidate: SearchCandidate): LyricResult? {
        val body = get("lyric?id=" + URLEncoder.encode(candidate.id, "UTF-8")) ?: return null
        val obj = runCatching { JSONObject(body) }.getOrNull() ?: return null
        // A blank or absent lyric counts as no result, even if the reply has a raw lyric or a
        // translation lane.
        val lyric = obj.optString("lyric").takeIf { it.isNotBlank() } ?: return null
        return LyricResult(
            trackName = obj.optString("title").ifBlank { candidate.title },
            artistName = obj.optString("artist").ifBlank { candidate.artist },
            lyric = lyric,
            rawLyric = obj.optString("rawLyric").takeIf { it.isNotBlank() },
            translation = obj.optString("translation").takeIf { it.isNotBlank() },
            source = name,
        )
    }

    private fun get(path: String): String? {
        // A blank base URL means no connection is opened at all.
        val base = UniversalAppNetwork.baseUrl.takeIf { it.isNotBlank() } ?: return null
        return runCatching {
            val connection = URL("$base/$service/$path").openConnection() as HttpURLConnection
            // The 8 second limit applies to connecting and, separately, to each read wait.
            connection.connectTimeout = 8_000
            connection.readTimeout = 8_000
            try {
                // Any other status gives null without reading the body. A thrown timeout or I/O
                // error is caught by runCatching and also gives null.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) null
                else connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }
}
