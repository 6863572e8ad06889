package io.github.valdano.lyricon.universal.provider.ui

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.LruCache
import kotlinx.coroutines.withContext

/**
 * App icons drawn at a pixel size on the image workers, kept by package and size.
 */
object AppIconCache {
    private val icons = LruCache<String, Bitmap>(96)

    /** Null when the package has no icon to draw. */
    suspend fun load(pm: PackageManager, packageName: String, px: Int): Bitmap? {
        val key = "$packageName|$px"
        icons.get(key)?.let { return it }
        return withContext(UniversalImageWorkers.dispatcher) {
            runCatching {
                val drawable = pm.getApplicationIcon(packageName)
                val bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
                drawable.setBounds(0, 0, px, px)
                drawable.draw(Canvas(bitmap))
                bitmap
            }.getOrNull()?.also { icons.put(key, it) }
        }
    }
}
