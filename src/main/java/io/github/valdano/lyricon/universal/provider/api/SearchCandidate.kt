package io.github.valdano.lyricon.universal.provider.api

/**
 * One search hit; source is the display name of the service that found it ("QQ音乐", "网易云音乐",
 * "Apple Music"), which the source chips and bind match on.
 */
data class SearchCandidate(
    val id: String,
    val title: String,
    val artist: String,
    val album: String,
    val source: String,
)
