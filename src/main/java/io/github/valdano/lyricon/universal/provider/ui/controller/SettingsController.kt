/*
 * Keeps the source-settings page state in one StateFlow that starts with defaults and loaded=false
 * until load reads the stored preferences on UniversalAppIo.dispatcher. rememberSettingsController
 * creates a single controller and collects its state for the UI. Toggle changes update that state
 * and broadcast the processing settings at once. AI edits only change local state until saveAi
 * checks them and broadcasts them.
 */
package io.github.valdano.lyricon.universal.provider.ui.controller

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import io.github.valdano.lyricon.universal.provider.R
import io.github.valdano.lyricon.universal.provider.UniversalAppIo
import io.github.valdano.lyricon.universal.provider.UniversalSettingsConstants
import io.github.valdano.lyricon.universal.provider.cache.UniversalLyricCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Drives the source-settings page: loads the persisted preferences into UI
 * state and broadcasts changes to the engine.
 */
class SettingsController(private val context: Context) {
    /**
     * Every change goes through this flow, and the UI reads it only through the read-only state.
     */
    private val _state = MutableStateFlow(SettingsUiState())
    val state: StateFlow<SettingsUiState> = _state.asStateFlow()

    /**
     * Builds a fresh state instead of copying the current one, so a toggle or AI edit made before
     * loading finishes is overwritten. A missing key falls back to the default given here, and the
     * AI endpoint, model and target defaults are not blank, unlike SettingsUiState's.
     */
    suspend fun load() = withContext(UniversalAppIo.dispatcher) {
        val preferences = context.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE)
        _state.value = SettingsUiState(
            network = preferences.getBoolean(UniversalSettingsConstants.KEY_NETWORK, true),
            translation = preferences.getBoolean(UniversalSettingsConstants.KEY_TRANSLATION, true),
            wordTiming = preferences.getBoolean(UniversalSettingsConstants.KEY_WORD_TIMING, true),
            clockFallback = preferences.getBoolean(UniversalSettingsConstants.KEY_CLOCK_LINE_FALLBACK, true),
            debug = preferences.getBoolean(UniversalSettingsConstants.KEY_DEBUG, false),
            aiEnabled = preferences.getBoolean(UniversalSettingsConstants.KEY_AI_ENABLED, false),
            aiEndpoint = preferences.getString(UniversalSettingsConstants.KEY_AI_ENDPOINT, "https://api.openai.com/v1").orEmpty(),
            aiKey = preferences.getString(UniversalSettingsConstants.KEY_AI_API_KEY, "").orEmpty(),
            aiModel = preferences.getString(UniversalSettingsConstants.KEY_AI_MODEL, "gpt-4o-mini").orEmpty(),
            aiTarget = preferences.getString(
                UniversalSettingsConstants.KEY_AI_TARGET,
                context.getString(R.string.settings_ai_target_default)
            ).orEmpty(),
            loaded = true
        )
    }

    fun setToggle(key: SettingsToggle, value: Boolean) {
        _state.update {
            when (key) {
                SettingsToggle.NETWORK -> it.copy(network = value)
                SettingsToggle.TRANSLATION -> it.copy(translation = value)
                SettingsToggle.WORD_TIMING -> it.copy(wordTiming = value)
                SettingsToggle.CLOCK_FALLBACK -> it.copy(clockFallback = value)
                SettingsToggle.DEBUG -> it.copy(debug = value)
            }
        }
        // Reads the state after the update, so the broadcast holds the new value along with every
        // other field.
        SourceConfigBroadcaster.sendProcessing(context, _state.value)
    }

    /**
     * The caller's transform runs inside update, so it must return a full state. Nothing is
     * broadcast here, so edits wait for saveAi.
     */
    fun updateAi(block: (SettingsUiState) -> SettingsUiState) {
        _state.update(block)
    }

    /**
     * Sends the AI settings to the engine if they are valid (AI disabled, or
     * endpoint, key and model all filled in). Returns false if validation failed.
     */
    fun saveAi(): Boolean {
        // For example, if AI is enabled and the key is blank, this returns false and nothing is
        // sent.
        if (!_state.value.aiValid) return false
        SourceConfigBroadcaster.sendAi(context, _state.value)
        return true
    }

    /**
     * Runs the cache clear on the IO dispatcher and returns the songs count from its result.
     */
    suspend fun clearCache(): Int = withContext(UniversalAppIo.dispatcher) {
        UniversalLyricCache.clear().songs
    }
}

@Composable
fun rememberSettingsController(): Pair<SettingsController, SettingsUiState> {
    val context = LocalContext.current.applicationContext
    // remember keeps one controller across recompositions, and the application context keeps it
    // from holding the Activity.
    val controller = remember { SettingsController(context) }
    val state by controller.state.collectAsState()
    // Because the effect is keyed on the controller, load runs once per controller and not on
    // every recomposition.
    LaunchedEffect(controller) { controller.load() }
    return controller to state
}
