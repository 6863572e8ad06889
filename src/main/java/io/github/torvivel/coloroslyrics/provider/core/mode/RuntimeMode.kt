/*
 * Enumerates two runtime modes; isSupported is true only for ROOT_MODULE, never UNKNOWN.
 */
package io.github.torvivel.coloroslyrics.provider.core.mode

enum class RuntimeMode {
    ROOT_MODULE,
    UNKNOWN;

    val isSupported: Boolean
        get() = this == ROOT_MODULE
}
