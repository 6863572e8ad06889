/*
 * Searches three lyric sources for candidates, then fetches the chosen candidate's lyric, wraps it
 * in a JSON payload, caches it as a manual binding for the track and broadcasts it for injection.
 * Marking a track as having no lyric follows the same cache-then-broadcast path with a policy
 * payload. Network setup is initialized before each search or bind.
 */
package io.github.valdano.lyricon.universal.provider.ui.controller

import android.content.Context
import android.content.Intent

import io.github.valdano.lyricon.universal.provider.BuildConfig
import io.github.valdano.lyricon.universal.provider.NoLyricPolicy
import io.github.valdano.lyricon.universal.provider.UniversalAppNetwork
import io.github.valdano.lyricon.universal.provider.api.LyricsSourceAggregator
import io.github.valdano.lyricon.universal.provider.api.SearchCandidate
import io.github.valdano.lyricon.universal.provider.cache.UniversalLyricCache

import org.json.JSONObject

import java.util.Locale

/** 候选搜索/绑定/标记无歌词 + 向引擎注入歌词. 无状态, 上下文由调用方传入. */
class SearchController(private val context: Context) {

    suspend fun search(query: String): List<SearchCandidate> {
        // A blank query returns early, before the network is initialized.
        if (query.isBlank()) return emptyList()
        UniversalAppNetwork.initialize(context)
        val aggregator = LyricsSourceAggregator.shared
        // Sources are awaited one after another and their lists joined in QQ, NetEase, Apple
        // order, with no deduplication.
        return aggregator.qqSource.searchCandidates(query) +
            aggregator.netEaseSource.searchCandidates(query) +
            aggregator.appleMusicSource.searchCandidates(query)
    }

    suspend fun bind(candidate: SearchCandidate, current: CurrentTrack): Boolean {
        UniversalAppNetwork.initialize(context)
        val aggregator = LyricsSourceAggregator.shared
        // The source is chosen by substring of the candidate's label, with QQ checked first, so an
        // unrecognized label falls back to NetEase.
        val source = when {
            candidate.source.contains("QQ") -> aggregator.qqSource
            candidate.source.contains("Apple") -> aggregator.appleMusicSource
            else -> aggregator.netEaseSource
        }
        val result = source.fetchLyricByCandidate(candidate) ?: return false
        // A null or blank lyric returns false before anything is cached or sent.
        if (result.lyric.isBlank()) return false

        val json = JSONObject().apply {
            // The player's title and artist win; the fetched names fill in only when those are
            // blank.
            put("songName", current.title.ifBlank { result.trackName })
            put("artist", current.artist.ifBlank { result.artistName })
            put("album", candidate.album)
            // Generation 42 gives songId universal-42, tying the payload to that session.
            put("songId", "universal-${current.generation}")
            put("lyricType", 0)
            put("id", "")
            put("noLyric", false)
            put("lyric", result.lyric)
            put("rawLyric", result.rawLyric ?: result.lyric)
            // Translation keys appear only for a nonblank translation, tagged with the device
            // locale.
            if (!result.translation.isNullOrBlank()) {
                put("transLyric", result.translation)
                put("translationLyric", result.translation)
                put("translationLanguageTag", Locale.getDefault().toLanguageTag())
            }
            put("provider", BuildConfig.APPLICATION_ID)
            put("source", "${result.source}/manual")
            put("sessionGeneration", current.generation)
            put("remark", "[CLLUniversal]")
        }.toString()

        // The cache is keyed by the raw title and artist, while the broadcast's track key is
        // trimmed and lowercased.
        UniversalLyricCache.putManualBinding(context, current.title, current.artist, json)
        inject(current, json)
        return true
    }

    suspend fun markNoLyric(current: CurrentTrack): Boolean {
        val json = NoLyricPolicy.payloadJson(current.title, current.artist, "userConfirmed")
        UniversalLyricCache.putManualBinding(context, current.title, current.artist, json)
        inject(current, json)
        // There is no false path; a failure in caching or sending throws instead.
        return true
    }

    private fun inject(current: CurrentTrack, json: String) {
        val intent = Intent("io.github.valdano.lyricon.universal.provider.ACTION_INJECT_REAL_LYRIC").apply {
            putExtra("extra_owner_package", current.packageName)
            putExtra("extra_generation", current.generation)
            putExtra("extra_lyric_info", json)
            putExtra("extra_is_manual", true)
            // A title " Song " with artist "Band" gives song|band.
            putExtra("extra_track_key", (current.title.trim() + "|" + current.artist.trim()).lowercase())
            addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
            // Hidden Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND: also deliver to background manifest receivers.
            addFlags(0x01000000)
        }
        // No target package is set, so delivery is by action alone.
        context.sendBroadcast(intent)
    }
}
