/*
 * One timed lyric line; its text joins its words' text with no separator.
 */
package io.github.valdano.lyricon.universal.provider.api

internal data class TimedLine(
    val startMs: Long,
    val endMs: Long,
    val words: List<TimedWord>
) {
    val text: String get() = words.joinToString("") { it.text }
}
