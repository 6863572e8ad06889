package io.github.valdano.lyricon.universal.provider.api

/**
 * A lyric source the engine asks in priority order; name is the id stored in the priority list.
 */
internal interface LyricsSource {
    val name: String

    fun fetchLyrics(query: TrackQuery): LyricResult?
}
