/*
 * Saves settings-screen choices to shared preferences and announces them as broadcast intents, so
 * a receiver elsewhere can pick up the new source priority, processing flags and AI configuration.
 * Each method does its preference write and then its broadcast inside a single
 * UniversalAppIo.execute block. The two source-config senders build the same set of extras.
 * sendProcessing reads the priority back from LyricsSourceConfigStore, while savePriority stores
 * and sends the list it is given.
 */
package io.github.valdano.lyricon.universal.provider.ui.controller

import android.content.Context
import android.content.Intent

import io.github.valdano.lyricon.universal.provider.LyricsSourceConfigStore
import io.github.valdano.lyricon.universal.provider.UniversalAppIo
import io.github.valdano.lyricon.universal.provider.UniversalSettingsConstants

import org.json.JSONObject

internal object SourceConfigBroadcaster {
    fun sendProcessing(context: Context, state: SettingsUiState) {
        UniversalAppIo.execute {
            context.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(UniversalSettingsConstants.KEY_TRANSLATION, state.translation)
                .putBoolean(UniversalSettingsConstants.KEY_WORD_TIMING, state.wordTiming)
                .putBoolean(UniversalSettingsConstants.KEY_CLOCK_LINE_FALLBACK, state.clockFallback)
                .putBoolean(UniversalSettingsConstants.KEY_DEBUG, state.debug)
                .putBoolean(UniversalSettingsConstants.KEY_NETWORK, state.network)
                .apply()
            // The intent carries the whole source config, not only the flags just saved, and the
            // priority list is read from the store and re-encoded for the extra.
            context.sendBroadcast(Intent("io.github.valdano.lyricon.universal.provider.ACTION_UPDATE_SOURCE_CONFIG").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).apply {
                putExtra("extra_source_priority", LyricsSourceConfigStore.encode(LyricsSourceConfigStore.read(context)))
                putExtra("extra_word_timing_enabled", state.wordTiming)
                // Clock-line fallback goes out as enabled only when word timing is also on. With
                // clockFallback true and wordTiming false the extra is false, although the
                // preference saved above keeps true.
                putExtra("extra_clock_line_fallback_enabled", state.clockFallback && state.wordTiming)
                putExtra("extra_translation_enabled", state.translation)
                putExtra("extra_debug_enabled", state.debug)
                putExtra("extra_network_enabled", state.network)
            })
        }
    }

    fun sendAi(context: Context, state: SettingsUiState) {
        // The payload is built on the calling thread from the same trimmed values that are written
        // to preferences below, so the stored and sent config match.
        val payload = JSONObject().apply {
            put("enabled", state.aiEnabled)
            put("endpoint", state.aiEndpoint.trim())
            put("apiKey", state.aiKey.trim())
            put("model", state.aiModel.trim())
            put("target", state.aiTarget.trim())
        }.toString()
        UniversalAppIo.execute {
            context.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(UniversalSettingsConstants.KEY_AI_ENABLED, state.aiEnabled)
                .putString(UniversalSettingsConstants.KEY_AI_ENDPOINT, state.aiEndpoint.trim())
                .putString(UniversalSettingsConstants.KEY_AI_API_KEY, state.aiKey.trim())
                .putString(UniversalSettingsConstants.KEY_AI_MODEL, state.aiModel.trim())
                .putString(UniversalSettingsConstants.KEY_AI_TARGET, state.aiTarget.trim())
                .apply()
            // The payload holds the API key, so only the system process that runs the bridge may receive it.
            context.sendBroadcast(Intent("io.github.valdano.lyricon.universal.provider.ACTION_UPDATE_AI_CONFIG").setPackage("android").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("extra_ai_config", payload))
        }
    }

    fun savePriority(context: Context, priority: List<String>, state: SettingsUiState) {
        UniversalAppIo.execute {
            // The new order is written before the broadcast, and the extra encodes the given list
            // directly instead of reading it back from the store.
            LyricsSourceConfigStore.write(context, priority)
            context.sendBroadcast(Intent("io.github.valdano.lyricon.universal.provider.ACTION_UPDATE_SOURCE_CONFIG").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).apply {
                putExtra("extra_source_priority", LyricsSourceConfigStore.encode(priority))
                putExtra("extra_word_timing_enabled", state.wordTiming)
                putExtra("extra_translation_enabled", state.translation)
                putExtra("extra_debug_enabled", state.debug)
                // This follows the same fallback rule as sendProcessing. The other flags here are
                // broadcast from state but are not saved to preferences by this method.
                putExtra("extra_clock_line_fallback_enabled", state.clockFallback && state.wordTiming)
                putExtra("extra_network_enabled", state.network)
            })
        }
    }
}
