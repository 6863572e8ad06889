package io.github.valdano.lyricon.universal.provider

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import lyricserver.LyricStubServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): launches the launcher activity of the manifest under
 * Robolectric with the stand-in lyric server running and its URL in the setting, and writes a
 * screenshot of the first screen to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class LaunchApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val server = LyricStubServer()
        app.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(UniversalSettingsConstants.KEY_LYRIC_API_BASE_URL, server.start()).commit()
        try {
            rule.waitUntil(10_000) { rule.onAllNodesWithText(ui(R.string.home_title)).fetchSemanticsNodes().isNotEmpty() }
            val shot = rule.onRoot().captureToImage().asAndroidBitmap()
            val file = File("target/screenshots/start.png").apply { parentFile?.mkdirs() }
            file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Started ${rule.activity.componentName.className}; screenshot: ${file.absolutePath}")
        } finally {
            server.stop()
        }
    }
}
