/*
 * Holds parsed enhanced-LRC metadata and rich lyric lines, and can shift every line and word
 * timestamp by a millisecond offset into a new document.
 */
package io.github.torvivel.coloroslyrics.provider.parser.lrc.model

import kotlinx.serialization.Serializable

@Serializable
data class EnhanceLrcDocument(
    val metadata: Map<String, String> = emptyMap(),
    val lines: List<RichLyricLine> = emptyList(),
) {
    fun applyOffset(offsetMs: Long): EnhanceLrcDocument {
        // A zero offset returns this same instance instead of a copy.
        if (offsetMs == 0L) return this
        val adjustedLines = lines.map { line ->
            val lineBegin = (line.begin + offsetMs).coerceAtLeast(0L)
            // Begin clamps at 0 and end at no less than begin, so duration is never negative;
            // begin 100, end 400, offset -500 gives 0, 0, duration 0.
            val lineEnd = (line.end + offsetMs).coerceAtLeast(lineBegin)
            line.copy(
                begin = lineBegin,
                end = lineEnd,
                duration = lineEnd - lineBegin,
                words = line.words?.map { word ->
                    val wordBegin = (word.begin + offsetMs).coerceAtLeast(0L)
                    val wordEnd = (word.end + offsetMs).coerceAtLeast(wordBegin)
                    word.copy(begin = wordBegin, end = wordEnd, duration = wordEnd - wordBegin)
                },
                secondaryWords = line.secondaryWords?.map { word ->
                    val wordBegin = (word.begin + offsetMs).coerceAtLeast(0L)
                    val wordEnd = (word.end + offsetMs).coerceAtLeast(wordBegin)
                    word.copy(begin = wordBegin, end = wordEnd, duration = wordEnd - wordBegin)
                },
            )
        }
        // Metadata is carried over unchanged.
        return copy(lines = adjustedLines)
    }
}
