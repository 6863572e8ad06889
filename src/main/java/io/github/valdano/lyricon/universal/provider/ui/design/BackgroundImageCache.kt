/*
 * Remembers only the last path and its decoded image. Loading the same path again returns the
 * stored result, and a new path replaces it. Two concurrent loads of different paths can both
 * decode, and the one that finishes last is kept.
 */
package io.github.valdano.lyricon.universal.provider.ui.design

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import io.github.valdano.lyricon.universal.provider.ui.UniversalImageWorkers
import kotlinx.coroutines.withContext

/**
 * Decodes the custom background, scaled down toward the screen size, and keeps the last one.
 */
object BackgroundImageCache {
    private var lastPath: String? = null
    private var lastImage: ImageBitmap? = null

    suspend fun load(context: Context, path: String?): ImageBitmap? {
        if (path == null) return null
        // A repeated path returns the stored image without decoding, even when that stored result
        // is null.
        synchronized(this) { if (path == lastPath) return lastImage }
        val image = withContext(UniversalImageWorkers.dispatcher) {
            val metrics = context.resources.displayMetrics
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            var sample = 1
            // The sample doubles while halving still leaves both sides at least the screen size. A
            // 4320x9600 image on a 1080x2400 screen passes at 2 and 4 but fails at 8, so it
            // decodes at 1080x2400. An unreadable file reports -1 sizes and keeps the sample at 1.
            while (bounds.outWidth / (sample * 2) >= metrics.widthPixels && bounds.outHeight / (sample * 2) >= metrics.heightPixels) sample *= 2
            // decodeFile returns null for a file it cannot decode, so null is cached for this
            // path.
            BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })?.asImageBitmap()
        }
        synchronized(this) {
            lastPath = path
            lastImage = image
        }
        return image
    }
}
