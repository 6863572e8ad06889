package io.github.valdano.lyricon.universal.provider.ui.controller

import android.content.Context
import android.content.Intent

import io.github.valdano.lyricon.universal.provider.LyricsSourceConfigStore
import io.github.valdano.lyricon.universal.provider.UniversalAppIo

import org.json.JSONObject

internal object SourceConfigBroadcaster {
    fun sendProcessing(context: Context, state: SettingsUiState) {
        UniversalAppIo.execute {
            context.getSharedPreferences("LyricSourceSettingsActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("translation_enabled", state.translation)
                .putBoolean("word_timing", state.wordTiming)
                .putBoolean("clock_line_fallback_enabled", state.clockFallback)
                .putBoolean("debug_enabled", state.debug)
                .putBoolean("network_enabled", state.network)
                .apply()
            context.sendBroadcast(Intent("io.github.valdano.lyricon.universal.provider.ACTION_UPDATE_SOURCE_CONFIG").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).apply {
                putExtra("extra_source_priority", LyricsSourceConfigStore.encode(LyricsSourceConfigStore.read(context)))
                putExtra("extra_word_timing_enabled", state.wordTiming)
                putExtra("extra_clock_line_fallback_enabled", state.clockFallback && state.wordTiming)
                putExtra("extra_translation_enabled", state.translation)
                putExtra("extra_debug_enabled", state.debug)
                putExtra("extra_network_enabled", state.network)
            })
        }
    }

    fun sendAi(context: Context, state: SettingsUiState) {
        val payload = JSONObject().apply {
            put("enabled", state.aiEnabled)
            put("endpoint", state.aiEndpoint.trim())
            put("apiKey", state.aiKey.trim())
            put("model", state.aiModel.trim())
            put("target", state.aiTarget.trim())
        }.toString()
        UniversalAppIo.execute {
            context.getSharedPreferences("LyricSourceSettingsActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("ai_enabled", state.aiEnabled)
                .putString("ai_endpoint", state.aiEndpoint.trim())
                .putString("ai_api_key", state.aiKey.trim())
                .putString("ai_model", state.aiModel.trim())
                .putString("ai_target", state.aiTarget.trim())
                .apply()
            // The payload holds the API key, so only the system process that runs the bridge may receive it.
            context.sendBroadcast(Intent("io.github.valdano.lyricon.universal.provider.ACTION_UPDATE_AI_CONFIG").setPackage("android").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("extra_ai_config", payload))
        }
    }

    fun savePriority(context: Context, priority: List<String>, state: SettingsUiState) {
        UniversalAppIo.execute {
            LyricsSourceConfigStore.write(context, priority)
            context.sendBroadcast(Intent("io.github.valdano.lyricon.universal.provider.ACTION_UPDATE_SOURCE_CONFIG").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).apply {
                putExtra("extra_source_priority", LyricsSourceConfigStore.encode(priority))
                putExtra("extra_word_timing_enabled", state.wordTiming)
                putExtra("extra_translation_enabled", state.translation)
                putExtra("extra_debug_enabled", state.debug)
                putExtra("extra_clock_line_fallback_enabled", state.clockFallback && state.wordTiming)
                putExtra("extra_network_enabled", state.network)
            })
        }
    }
}
