package io.github.valdano.lyricon.universal.provider.cache

import android.content.Context
import org.json.JSONObject
import java.io.File

/**
 * Process-wide lyric cache, kept as one JSON file in the app's files, keyed by the trimmed,
 * lowercased "title|artist". The file is found through the first context handed in.
 */
object UniversalLyricCache {
    private const val FILE_NAME = "lyric_cache.json"

    /** What a clear removed. */
    data class Cleared(val songs: Int)

    private var file: File? = null
    private var entries: JSONObject? = null

    /** The cached payload of a track, a bound lyric or a no-lyric mark included. */
    @Synchronized
    fun getOfficial(title: String, artist: String): String? =
        load()?.optString(key(title, artist))?.takeIf { it.isNotEmpty() }

    @Synchronized
    fun putManualBinding(context: Context, title: String, artist: String, json: String) {
        attach(context)
        val all = load() ?: JSONObject()
        all.put(key(title, artist), json)
        save(all)
    }

    @Synchronized
    fun count(context: Context): Int {
        attach(context)
        return load()?.length() ?: 0
    }

    @Synchronized
    fun clear(): Cleared {
        val songs = load()?.length() ?: 0
        save(JSONObject())
        return Cleared(songs)
    }

    private fun attach(context: Context) {
        if (file == null) file = File(context.applicationContext.filesDir, FILE_NAME)
    }

    private fun load(): JSONObject? {
        entries?.let { return it }
        val source = file?.takeIf { it.isFile } ?: return null
        return runCatching { JSONObject(source.readText()) }.getOrNull()?.also { entries = it }
    }

    private fun save(all: JSONObject) {
        entries = all
        file?.let { target ->
            target.parentFile?.mkdirs()
            target.writeText(all.toString())
        }
    }

    private fun key(title: String, artist: String): String = (title.trim() + "|" + artist.trim()).lowercase()
}
