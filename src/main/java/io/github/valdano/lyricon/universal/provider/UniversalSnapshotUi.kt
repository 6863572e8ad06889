package io.github.valdano.lyricon.universal.provider

import org.json.JSONObject

/**
 * Flattens a snapshot JSON into the strings the UI shows. A missing title or artist reads
 * "(missing)", a missing package "(none)"; generation, lyricSource and lyricStatus appear only
 * when the snapshot has them.
 */
object UniversalSnapshotUi {
    fun parse(json: String?): Map<String, String> {
        val obj = json?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()
        fun text(key: String) = obj.optString(key).takeIf { obj.has(key) && !obj.isNull(key) && it.isNotBlank() }
        return buildMap {
            put("title", text("title") ?: "(missing)")
            put("artist", text("artist") ?: "(missing)")
            put("package", text("package") ?: "(none)")
            text("generation")?.let { put("generation", it) }
            text("lyricSource")?.let { put("lyricSource", it) }
            text("lyricStatus")?.let { put("lyricStatus", it) }
        }
    }
}
