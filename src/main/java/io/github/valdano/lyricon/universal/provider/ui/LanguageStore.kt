/*
 * Stores the chosen UI language in shared preferences and provides a Compose context with that
 * locale, so resources inside the content resolve in it. Chinese is the default.
 */
package io.github.valdano.lyricon.universal.provider.ui

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import io.github.valdano.lyricon.universal.provider.UniversalSettingsConstants
import java.util.Locale

object LanguageStore {
    const val ZH = "zh"
    const val EN = "en"

    /**
     * Returns ZH when the key is missing.
     */
    fun read(context: Context): String = context
        .getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE)
        .getString(UniversalSettingsConstants.KEY_LANGUAGE, ZH)
        ?: ZH

    /**
     * The value is stored as given. apply() commits it asynchronously.
     */
    fun write(context: Context, language: String) = context
        .getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE)
        .edit().putString(UniversalSettingsConstants.KEY_LANGUAGE, language).apply()

}

@Composable
fun ProvideAppLocale(language: String, content: @Composable () -> Unit) {
    val baseContext = LocalContext.current
    // The localized context is rebuilt only when the language or the base context changes.
    val localizedContext = remember(language, baseContext) {
        // Works on a copy so the base context's configuration stays unchanged.
        val config = Configuration(baseContext.resources.configuration)
        // Any value other than EN, including unknown strings, selects Simplified Chinese.
        config.setLocale(if (language == LanguageStore.EN) Locale.ENGLISH else Locale.SIMPLIFIED_CHINESE)
        baseContext.createConfigurationContext(config)
    }
    // All three locals are overridden so resource lookups read the localized values.
    CompositionLocalProvider(
        LocalContext provides localizedContext,
        LocalConfiguration provides localizedContext.resources.configuration,
        LocalResources provides localizedContext.resources,
        content = content
    )
}
