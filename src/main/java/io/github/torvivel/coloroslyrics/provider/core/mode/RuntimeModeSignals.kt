/*
 * Holds host package, process name and an xposedActive flag defaulting to false.
 */
package io.github.torvivel.coloroslyrics.provider.core.mode

data class RuntimeModeSignals(
    val hostPackage: String,
    val processName: String,
    val xposedActive: Boolean = false,
)
