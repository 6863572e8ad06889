package io.github.valdano.lyricon.universal.provider.api

/**
 * A fetched lyric: lyric is line-timed LRC, rawLyric the source's word-timed lane and translation
 * an LRC lane; source is the id of the source that gave it.
 */
internal data class LyricResult(
    val trackName: String,
    val artistName: String,
    val lyric: String,
    val rawLyric: String? = null,
    val translation: String? = null,
    val source: String,
)
