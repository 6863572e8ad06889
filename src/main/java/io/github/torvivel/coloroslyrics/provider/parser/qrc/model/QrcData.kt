/*
 * Pairs a string-to-string metadata map with a list of LyricLine entries, serializable through
 * kotlinx.serialization.
 */
package io.github.torvivel.coloroslyrics.provider.parser.qrc.model

import io.github.torvivel.coloroslyrics.provider.parser.lrc.model.LyricLine
import kotlinx.serialization.Serializable

@Serializable
data class QrcData(
    val metaData: Map<String, String>,
    val lines: List<LyricLine>
)
