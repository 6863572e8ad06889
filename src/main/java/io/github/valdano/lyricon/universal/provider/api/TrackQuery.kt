/*
 * Describes a track to look up; only title and artist must be given.
 */
package io.github.valdano.lyricon.universal.provider.api

internal data class TrackQuery(
    val title: String,
    val artist: String,
    val album: String? = null,
    val durationMs: Long? = null,
    val generation: Long = 0L
)
