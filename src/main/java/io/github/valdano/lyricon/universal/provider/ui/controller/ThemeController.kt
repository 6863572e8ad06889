/*
 * Exposes ThemeStore's shared theme state to Compose and passes edits back to it.
 * rememberThemeController keeps one controller per composition and collects its flow as Compose
 * state. It starts ThemeStore.load once per controller, so the returned settings show the store's
 * current value until the load updates it.
 */
package io.github.valdano.lyricon.universal.provider.ui.controller

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import io.github.valdano.lyricon.universal.provider.ui.ThemeSettings
import io.github.valdano.lyricon.universal.provider.ui.ThemeStore

import kotlinx.coroutines.flow.StateFlow

class ThemeController(private val context: Context) {
    val state: StateFlow<ThemeSettings> = ThemeStore.state

    fun update(value: ThemeSettings) {
        ThemeStore.update(context, value)
    }
}

@Composable
fun rememberThemeController(): Pair<ThemeController, ThemeSettings> {
    // The application context is used, so the remembered controller holds no Activity.
    val context = LocalContext.current.applicationContext
    val controller = remember { ThemeController(context) }
    val state by controller.state.collectAsState()
    LaunchedEffect(controller) { ThemeStore.load(context) }
    return controller to state
}
