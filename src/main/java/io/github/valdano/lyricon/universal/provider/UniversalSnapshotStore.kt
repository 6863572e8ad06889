package io.github.valdano.lyricon.universal.provider

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide holder of the latest snapshot JSON the engine sent; null until the first one.
 */
object UniversalSnapshotStore {
    private val _state = MutableStateFlow<String?>(null)
    val state: StateFlow<String?> = _state.asStateFlow()

    fun read(): String? = _state.value

    fun write(json: String) {
        _state.value = json
    }
}
