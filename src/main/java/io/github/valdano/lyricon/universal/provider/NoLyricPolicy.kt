package io.github.valdano.lyricon.universal.provider

import org.json.JSONObject

/**
 * The payload that tells the engine a track has no lyric, shaped like a bound lyric payload.
 */
object NoLyricPolicy {
    fun payloadJson(title: String, artist: String, reason: String): String =
        JSONObject().apply {
            put("songName", title)
            put("artist", artist)
            put("lyricType", 0)
            put("id", "")
            put("noLyric", true)
            put("noLyricReason", reason)
            put("lyric", "")
            put("rawLyric", "")
            put("provider", BuildConfig.APPLICATION_ID)
            put("source", "manual/noLyric")
            put("remark", "[CLLUniversal]")
        }.toString()
}
