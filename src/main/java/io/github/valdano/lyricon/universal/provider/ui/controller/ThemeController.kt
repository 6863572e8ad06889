package io.github.valdano.lyricon.universal.provider.ui.controller

import android.content.Context

import io.github.valdano.lyricon.universal.provider.ui.ThemeSettings
import io.github.valdano.lyricon.universal.provider.ui.ThemeStore

import kotlinx.coroutines.flow.StateFlow

class ThemeController(private val context: Context) {
    val state: StateFlow<ThemeSettings> = ThemeStore.state

    fun update(value: ThemeSettings) {
        ThemeStore.update(context, value)
    }
}
