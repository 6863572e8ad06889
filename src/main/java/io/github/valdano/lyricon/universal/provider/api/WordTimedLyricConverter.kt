package io.github.valdano.lyricon.universal.provider.api

/**
 * Turns word-timed lyric text into LRC with inline `<mm:ss.xxx>` word tags. Two line styles are
 * read, both opening with `[lineStartMs,lineDurationMs]`: `word(startMs,durationMs)` after each
 * word (QQ) and `(startMs,durationMs,0)word` before each word (NetEase).
 */
object WordTimedLyricConverter {
    private val INLINE_WORD_TAG = Regex("<\\d{1,3}:\\d{1,2}(?:[.:]\\d{1,3})?>")
    private val LINE_HEAD = Regex("^\\[(\\d+),(\\d+)]")
    private val QQ_WORD = Regex("(.*?)\\((\\d+),(\\d+)\\)")
    private val NETEASE_WORD = Regex("\\((\\d+),(\\d+),-?\\d+\\)([^(]*)")
    private val NETEASE_HEAD = Regex("^\\(\\d+,\\d+,-?\\d+\\)")

    /** True when the text already carries inline word tags. */
    fun hasWordTiming(raw: String): Boolean = INLINE_WORD_TAG.containsMatchIn(raw)

    /** Null when no line is in either word-timed style. */
    fun convert(raw: String): String? {
        val lines = raw.lines().mapNotNull { parseLine(it.trim()) }
        if (lines.isEmpty()) return null
        return lines.joinToString("\n") { line ->
            buildString {
                append('[').append(stamp(line.startMs)).append(']')
                line.words.forEach { append('<').append(stamp(it.startMs)).append('>').append(it.text) }
                append('<').append(stamp(line.words.last().endMs)).append('>')
            }
        }
    }

    private fun parseLine(line: String): TimedLine? {
        val head = LINE_HEAD.find(line) ?: return null
        val start = head.groupValues[1].toLong()
        val end = start + head.groupValues[2].toLong()
        val body = line.substring(head.range.last + 1)
        // NetEase puts the timing before its word, so a body opening with a tag is NetEase style.
        val words = if (NETEASE_HEAD.containsMatchIn(body)) {
            NETEASE_WORD.findAll(body).map { word(it.groupValues[1], it.groupValues[2], it.groupValues[3]) }
        } else {
            QQ_WORD.findAll(body).map { word(it.groupValues[2], it.groupValues[3], it.groupValues[1]) }
        }.filter { it.text.isNotEmpty() }.toList()
        return if (words.isEmpty()) null else TimedLine(start, end, words)
    }

    private fun word(start: String, duration: String, text: String): TimedWord {
        val begin = start.toLong()
        return TimedWord(begin, begin + duration.toLong(), text)
    }

    private fun stamp(ms: Long): String =
        "%02d:%02d.%03d".format(ms / 60_000, ms / 1_000 % 60, ms % 1_000)
}
