// Stand-in for the lyric display's provider SDK (model part), which no registry here serves.
// Only the members this project calls.
package io.github.proify.lyricon.lyric.model

/** One line as the display shows it: main text and words, a secondary lane, translation, roma. */
data class RichLyricLine(
    val begin: Long,
    val end: Long,
    val duration: Long,
    val alignRight: Boolean,
    val metadata: LyricMetadata?,
    val text: String?,
    val words: List<LyricWord>?,
    val secondary: String?,
    val secondaryWords: List<LyricWord>?,
    val translation: String?,
    val translationWords: List<LyricWord>?,
    val roma: String?,
)
