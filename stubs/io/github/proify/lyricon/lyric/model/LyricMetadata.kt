// Stand-in for the lyric display's provider SDK (model part), which no registry here serves.
// Only the members this project calls.
package io.github.proify.lyricon.lyric.model

/** Free-form key/value tags attached to a song, line or word. */
data class LyricMetadata(val values: Map<String, String> = emptyMap())
