// Stand-in for the lyric display's provider SDK (model part), which no registry here serves.
// Only the members this project calls.
package io.github.proify.lyricon.lyric.model

/** One timed word; times in milliseconds. */
data class LyricWord(
    val begin: Long,
    val end: Long,
    val duration: Long,
    val text: String?,
    val metadata: LyricMetadata?,
)
