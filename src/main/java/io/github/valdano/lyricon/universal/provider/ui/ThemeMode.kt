/*
 * Theme modes; ThemeStore.load falls back to SYSTEM on unknown stored names.
 */
package io.github.valdano.lyricon.universal.provider.ui

enum class ThemeMode { SYSTEM, LIGHT, DARK }
