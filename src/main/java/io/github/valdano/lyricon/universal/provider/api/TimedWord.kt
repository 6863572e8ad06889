/*
 * A piece of lyric text with start and end times in milliseconds.
 */
package io.github.valdano.lyricon.universal.provider.api

internal data class TimedWord(
    val startMs: Long,
    val endMs: Long,
    val text: String
)
