package io.github.valdano.lyricon.universal.provider

import android.content.Context
import android.content.res.Configuration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import java.util.Locale

/** The app's context. */
val app: Context get() = ApplicationProvider.getApplicationContext()

/** A string as the UI shows it in the stored language (Chinese until switched). */
fun ui(id: Int, vararg args: Any, english: Boolean = false): String {
    val config = Configuration(app.resources.configuration)
    config.setLocale(if (english) Locale.ENGLISH else Locale.SIMPLIFIED_CHINESE)
    return app.createConfigurationContext(config).getString(id, *args)
}

/** Polls [condition] off the main thread, for work the app runs on its own threads. */
fun awaitTrue(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** A button with this text, not a navigation tab or title of the same words. */
fun button(text: String): SemanticsMatcher =
    hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
