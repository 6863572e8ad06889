@file:JvmName("SettingsControllerKt")

package io.github.valdano.lyricon.universal.provider.ui.controller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberSettingsController(): Pair<SettingsController, SettingsUiState> {
    // Uses the application context because the remembered controller outlives recompositions.
    val context = LocalContext.current.applicationContext
    val controller = remember { SettingsController(context) }
    val state by controller.state.collectAsState()
    // Keyed on the controller, so load runs once per controller.
    LaunchedEffect(controller) { controller.load() }
    return controller to state
}
