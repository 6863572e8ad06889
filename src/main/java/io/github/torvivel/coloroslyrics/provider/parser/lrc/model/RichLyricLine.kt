package io.github.torvivel.coloroslyrics.provider.parser.lrc.model

import kotlinx.serialization.Serializable

/**
 * A lyric line with its main words and a secondary lane (for example a translation), each timed
 * on its own.
 */
@Serializable
data class RichLyricLine(
    val begin: Long = 0L,
    val end: Long = 0L,
    val duration: Long = 0L,
    val text: String = "",
    val words: List<LyricWord>? = null,
    val secondary: String? = null,
    val secondaryWords: List<LyricWord>? = null,
)
