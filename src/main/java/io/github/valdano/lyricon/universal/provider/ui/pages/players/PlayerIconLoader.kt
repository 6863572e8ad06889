/*
 * Loads one app's icon through AppIconCache at a given pixel size and publishes it into a Compose
 * state that the row displaying it observes.
 */
package io.github.valdano.lyricon.universal.provider.ui.pages.players

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import io.github.valdano.lyricon.universal.provider.ui.AppIconCache
import io.github.valdano.lyricon.universal.provider.ui.AppItemUi

internal class PlayerIconLoader(
    private val context: Context,
    private val app: AppItemUi,
    private val iconPx: Int,
    private val icon: MutableState<Bitmap?>
) {
    suspend fun load() {
        // Suspends until the lookup returns, then assigns the result. Readers of the state
        // recompose, and a null result leaves the row on its placeholder icon.
        icon.value = AppIconCache.load(context.packageManager, app.packageName, iconPx)
    }
}
