/*
 * Holds an immutable snapshot of the settings page, and each change produces a new copy.
 */
package io.github.valdano.lyricon.universal.provider.ui.controller

data class SettingsUiState(
    val timeFloor: Long = 0L,
    val network: Boolean = true,
    val translation: Boolean = true,
    val wordTiming: Boolean = true,
    val clockFallback: Boolean = true,
    val debug: Boolean = false,
    val aiEnabled: Boolean = false,
    val aiEndpoint: String = "",
    val aiKey: String = "",
    val aiModel: String = "",
    val aiTarget: String = "",
    val loaded: Boolean = false
) {
    /**
     * AI settings pass when AI is disabled, whatever the fields hold. When AI is enabled, they
     * fail if the endpoint, key or model is blank. aiTarget is never checked.
     */
    val aiValid: Boolean get() = !aiEnabled || (aiEndpoint.isNotBlank() && aiKey.isNotBlank() && aiModel.isNotBlank())
}
