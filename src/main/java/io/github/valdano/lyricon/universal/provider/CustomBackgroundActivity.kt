/*
 * Opens the system content picker for an image once per launch, copies the chosen image on a
 * background thread through CustomBackgroundStore.import, and saves the returned path as the
 * theme's customBackground before closing. ThemeStore.load runs in onCreate before the picker
 * starts, so the callback reads stored settings. A cancelled pick, a failed launch or a recreated
 * instance closes without changing settings.
 */
package io.github.valdano.lyricon.universal.provider

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import io.github.valdano.lyricon.universal.provider.ui.CustomBackgroundStore
import io.github.valdano.lyricon.universal.provider.ui.ThemeStore

/**
 * 通过 SAF 选择本地图片作为设置页自定义背景。
 */
class CustomBackgroundActivity : ComponentActivity() {

    private val picker: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri == null) {
                finish()
                return@registerForActivityResult
            }
            // The background path set before this pick is read on the main thread and passed to
            // import with the new uri.
            val previous = ThemeStore.settings.customBackground
            Thread {
                val path = CustomBackgroundStore.import(this, uri, previous)
                runOnUiThread {
                    // Skips the update once the activity is finishing or destroyed, and a null
                    // path from import leaves settings unchanged.
                    if (!isFinishing && !isDestroyed) {
                        if (path != null) {
                            ThemeStore.update(this, ThemeStore.settings.copy(customBackground = path))
                        }
                        finish()
                    }
                }
            }.start()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeStore.load(this)
        // A recreated instance closes instead of opening a second picker.
        if (savedInstanceState == null) {
            runCatching { picker.launch("image/*") }.onFailure { finish() }
        } else {
            finish()
        }
    }
}
