package io.github.valdano.lyricon.universal.provider

/**
 * Rules applied to a lyric payload before it is parsed for the display.
 */
object UniversalLyricPayloadPolicy {
    private val LEADING_STAMPS = Regex("^(?:\\[\\d{1,3}:\\d{1,2}(?:[.:]\\d{1,3})?])+")
    private val WORD_TAG = Regex("[<\\[]\\d{1,3}:\\d{1,2}(?:[.:]\\d{1,3})?[>\\]]")

    /**
     * Drops the inline word tags of each line and keeps its leading line stamps, so the text is
     * plain line-timed LRC: "[00:01.00]<00:01.00>Hi<00:02.00>" gives "[00:01.00]Hi".
     */
    fun stripWordTiming(lyric: String): String = lyric.lines().joinToString("\n") { raw ->
        val line = raw.trim()
        val stamps = LEADING_STAMPS.find(line)?.value.orEmpty()
        stamps + line.substring(stamps.length).replace(WORD_TAG, "")
    }
}
