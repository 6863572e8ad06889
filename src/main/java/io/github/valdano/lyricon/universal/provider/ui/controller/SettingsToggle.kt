/*
 * Lists the boolean settings that setToggle maps to state fields.
 */
package io.github.valdano.lyricon.universal.provider.ui.controller

enum class SettingsToggle { NETWORK, TRANSLATION, WORD_TIMING, CLOCK_FALLBACK, DEBUG }
