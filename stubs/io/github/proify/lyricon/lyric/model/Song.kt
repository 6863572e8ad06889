// Stand-in for the lyric display's provider SDK (model part), which no registry here serves.
// Only the members this project calls.
package io.github.proify.lyricon.lyric.model

/** A track with its lyric lines; lyrics is null for a placeholder. */
data class Song(
    val id: String?,
    val name: String?,
    val artist: String?,
    val duration: Long,
    val metadata: LyricMetadata?,
    val lyrics: List<RichLyricLine>?,
)
