package io.github.torvivel.coloroslyrics.provider.parser.lrc.model

import kotlinx.serialization.Serializable

/**
 * One timed word of a line; duration is end - begin in milliseconds.
 */
@Serializable
data class LyricWord(
    val begin: Long = 0L,
    val end: Long = 0L,
    val duration: Long = 0L,
    val text: String = "",
)
