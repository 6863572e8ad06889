/*
 * Serializable value pairing a RuntimeMode with host package, process name and markerSource
 * strings.
 */
package io.github.torvivel.coloroslyrics.provider.core.mode

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeModeResolution(
    val mode: RuntimeMode,
    val hostPackage: String,
    val processName: String,
    val markerSource: String,
)
