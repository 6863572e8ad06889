package io.github.torvivel.coloroslyrics.provider.parser.lrc.model

import kotlinx.serialization.Serializable

/**
 * One lyric line with optional word timing; times are in milliseconds.
 */
@Serializable
data class LyricLine(
    val begin: Long = 0L,
    val end: Long = 0L,
    val duration: Long = 0L,
    val text: String = "",
    val words: List<LyricWord>? = null,
)
