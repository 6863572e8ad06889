/*
 * Hands lyric payloads, title-only placeholders and playback updates for each owner package to a
 * per-package LyriconPublisher. The public entry points reject blank arguments on the caller's
 * thread and post the rest of the work to one background handler. Everything posted shares the
 * per-package maps below, so they are read and written only on that thread. On the worker,
 * acceptGeneration resets state when the session changes and drops out-of-order generations.
 * publish also drops payloads whose song name disagrees with the title, skips repeats, then
 * normalizes, parses and submits. release wipes a package's state and its publisher.
 */
package io.github.valdano.lyricon.universal.provider.lyricon

import android.media.session.PlaybackState
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.Log
import io.github.valdano.lyricon.universal.provider.UniversalLyricPayloadPolicy
import io.github.valdano.lyricon.universal.provider.api.WordTimedLyricConverter
import io.github.proify.lyricon.lyric.model.LyricMetadata
import io.github.proify.lyricon.lyric.model.Song
import java.util.HashMap
import org.json.JSONObject

object LyriconBridge {
    private const val TAG = "LyriconUniversal"

    /**
     * The thread is started when the object is first loaded and is never quit. Its single looper
     * runs posted tasks in the order they were posted.
     */
    private val workerThread = HandlerThread("LyriconUniversalBridge", Process.THREAD_PRIORITY_BACKGROUND).apply { start() }
    private val worker = Handler(workerThread.looper)
    /**
     * Each map is keyed by owner package and is touched only inside worker posts, which is why
     * plain HashMaps are used.
     */
    private val publishers = HashMap<String, LyriconPublisher>()
    private val generations = HashMap<String, Long>()
    private val lastPayloadKeys = HashMap<String, String>()
    private val lastPlaceholderGenerations = HashMap<String, Long>()
    private val lastTitles = HashMap<String, String>()
    private val lastPlaceholderTitles = HashMap<String, String>()
    private val lastSessionIds = HashMap<String, String>()

    @JvmStatic
    fun publish(
        ownerPackage: String?,
        lyricInfo: String?,
        title: String?,
        artist: String?,
        durationMs: Long?,
        playback: PlaybackState?,
        generation: Long,
        wordTimingEnabled: Boolean,
        sessionId: String?,
    ) {
        if (ownerPackage.isNullOrBlank() || lyricInfo.isNullOrBlank()) return
        val songTitle = title.orEmpty()
        val songArtist = artist.orEmpty()
        val duration = durationMs ?: 0L

        worker.post {
            // A generation below the highest one accepted for the package is dropped. Generation 0
            // always passes this check.
            if (!acceptGeneration(ownerPackage, generation, songTitle, sessionId)) {
                Log.i(TAG, "ignoring stale lyricon payload for $ownerPackage gen=$generation")
                return@post
            }

            if (!payloadTitleMatches(lyricInfo, songTitle)) {
                Log.i(TAG, "ignoring stale-title payload $ownerPackage gen=$generation title=$songTitle")
                return@post
            }

            // Built from the generation, the text's hash and its length. Generation 5 delivered
            // twice with identical text yields the same key, so the second delivery is skipped.
            val payloadKey = "$generation|${lyricInfo.hashCode()}|${lyricInfo.length}"
            // A payload rejected by the parser still records its key, but no publisher is created.
            // Dropping the key here lets the same payload be parsed again instead of being
            // skipped.
            if (publishers[ownerPackage] == null) lastPayloadKeys.remove(ownerPackage)
            if (publishers[ownerPackage] != null && lastPayloadKeys[ownerPackage] == payloadKey) {
                return@post
            }
            lastPayloadKeys[ownerPackage] = payloadKey

            // This parse feeds only the log line. Malformed JSON leaves the source and raw-lyric
            // values empty.
            val payloadJson = runCatching { JSONObject(lyricInfo) }.getOrNull()
            val rawForLog = payloadJson?.optString("rawLyric").orEmpty()
            val source = payloadJson?.optString("source")
            Log.i(
                TAG,
                "payload $ownerPackage gen=$generation wordTimingSetting=$wordTimingEnabled source=${source.orEmpty()} rawTags=${WordTimedLyricConverter.hasWordTiming(rawForLog)} rawLen=${rawForLog.length}",
            )
            val normalized = normalizePayload(lyricInfo)
            val parsed = LyricInfoParser.parse(normalized, songTitle, songArtist, duration)
            if (parsed == null) {
                Log.w(TAG, "lyricon payload rejected for $ownerPackage")
                return@post
            }

            // The publisher is created lazily, on the first payload that parses.
            publisherFor(ownerPackage).submit(parsed.dedupeKey(), parsed.toSong(), playback, parsed.hasTranslation, true)
            Log.i(
                TAG,
                "lyricon lyrics for $ownerPackage lines=${parsed.lines.size} words=${parsed.hasWordTiming} synthetic=${parsed.hasSyntheticWords()} translation=${parsed.hasTranslation} first=${parsed.lines.take(3).joinToString(",") { "${it.begin}-${it.end}" }}",
            )
        }
    }

    @JvmStatic
    fun placeholder(
        ownerPackage: String?,
        title: String?,
        artist: String?,
        durationMs: Long?,
        playback: PlaybackState?,
        generation: Long,
        sessionId: String?,
    ) {
        if (ownerPackage.isNullOrBlank() || title.isNullOrBlank()) return
        val songArtist = artist.orEmpty()
        val duration = durationMs ?: 0L

        worker.post {
            // Repeated placeholders are dropped. If the last placeholder was gen 4 "Song A", a new
            // gen 4 "song-a" normalizes to the same title and is skipped. Gen 0 is never skipped
            // by this check.
            val lastGen = lastPlaceholderGenerations[ownerPackage] ?: 0L
            val sameTitle = lastPlaceholderTitles[ownerPackage]?.normalizeTitle() == title.normalizeTitle()
            if (generation > 0L && generation <= lastGen && sameTitle) return@post
            if (!acceptGeneration(ownerPackage, generation, title, sessionId)) return@post
            lastPlaceholderGenerations[ownerPackage] = maxOf(lastGen, generation)
            lastPlaceholderTitles[ownerPackage] = title
            Log.i(TAG, "placeholder $ownerPackage gen=$generation title=$title")
            // The key depends only on title, artist and duration, so repeated placeholders for one
            // song submit the same key.
            val key = "placeholder|$title|$songArtist|$duration"
            val metadata = LyricMetadata(mapOf("placeholder" to "true"))
            val song = Song(key, title, songArtist, duration, metadata, null)
            publisherFor(ownerPackage).submit(key, song, playback, false, false)
        }
    }

    @JvmStatic
    fun updatePlayback(ownerPackage: String?, playback: PlaybackState?) {
        if (ownerPackage.isNullOrBlank() || playback == null) return
        worker.post {
            // Updates for a package without a publisher are dropped and do not create one.
            publishers[ownerPackage]?.updatePlayback(playback)
        }
    }

    @JvmStatic
    fun release(ownerPackage: String?) {
        if (ownerPackage.isNullOrBlank()) return
        worker.post {
            generations.remove(ownerPackage)
            lastPayloadKeys.remove(ownerPackage)
            lastPlaceholderGenerations.remove(ownerPackage)
            lastTitles.remove(ownerPackage)
            lastPlaceholderTitles.remove(ownerPackage)
            lastSessionIds.remove(ownerPackage)
            publishers.remove(ownerPackage)?.clear()
        }
    }

    /**
     * Matching is lenient. A blank title, unreadable JSON or a missing songName all accept.
     * Otherwise the normalized names must be equal, or one must contain the other when both have
     * at least 3 characters. For example, "Hello (Live)" becomes "hellolive", which contains
     * "hello".
     */
    fun payloadTitleMatches(payload: String, title: String?): Boolean {
        if (title.isNullOrBlank()) return true
        val payloadTitle = runCatching { JSONObject(payload).optString("songName") }.getOrNull().orEmpty()
        if (payloadTitle.isBlank()) return true
        val payloadKey = payloadTitle.normalizeTitle()
        val titleKey = title.normalizeTitle()
        if (payloadKey == titleKey) return true
        return payloadKey.length >= 3 && titleKey.length >= 3 &&
            (payloadKey.contains(titleKey) || titleKey.contains(payloadKey))
    }

    private fun String.normalizeTitle(): String {
        // Lowercases the text and removes whitespace, dashes, underscores, colons, brackets and
        // the middle dot, in both ASCII and full-width forms.
        return lowercase()
            .replace(Regex("[\\s\\-–—_():：()（）\\[\\]【】·]"), "")
    }

    private fun publisherFor(ownerPackage: String): LyriconPublisher {
        return publishers.getOrPut(ownerPackage) { LyriconPublisher(worker, ownerPackage) }
    }

    // A new session id resets the per-package state before the generation check.
    private fun acceptGeneration(ownerPackage: String, generation: Long, title: String?, sessionId: String?): Boolean {
        val previousSession = lastSessionIds[ownerPackage]
        // A session change counts only when both the new and the stored id are known. A blank id
        // leaves the stored one in place.
        if (!sessionId.isNullOrBlank() && previousSession != null && previousSession != sessionId) {
            generations.remove(ownerPackage)
            lastTitles.remove(ownerPackage)
            lastPayloadKeys.remove(ownerPackage)
            lastPlaceholderGenerations.remove(ownerPackage)
            lastPlaceholderTitles.remove(ownerPackage)
        }
        if (!sessionId.isNullOrBlank()) lastSessionIds[ownerPackage] = sessionId
        val last = generations[ownerPackage] ?: 0L
        // An equal generation is still accepted here, unlike the stricter check in placeholder.
        // The stored value only ever grows.
        if (generation > 0L && generation < last) return false
        generations[ownerPackage] = maxOf(last, generation)
        if (!title.isNullOrBlank()) lastTitles[ownerPackage] = title
        return true
    }

    /**
     * If rawLyric has no word timing, the converter's result replaces it whenever the converter
     * returns one. The lyric field is stripped of word timing. On any JSON failure the input is
     * returned unchanged.
     */
    private fun normalizePayload(payload: String): String {
        return runCatching {
            val obj = JSONObject(payload)
            val raw = obj.optString("rawLyric")
            if (raw.isNotBlank() && !WordTimedLyricConverter.hasWordTiming(raw)) {
                WordTimedLyricConverter.convert(raw)?.let { obj.put("rawLyric", it) }
            }
            val lyric = obj.optString("lyric")
            if (lyric.isNotBlank()) obj.put("lyric", UniversalLyricPayloadPolicy.stripWordTiming(lyric))
            obj.toString()
        }.getOrElse {
            payload
        }
    }
}
