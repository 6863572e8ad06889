package io.github.valdano.lyricon.universal.provider.ui

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Copies of the user's custom background images in the app's files.
 */
object CustomBackgroundStore {
    private const val DIR = "custom_background"

    /** Copies the picked image and drops [previous]; null when the image cannot be read. */
    fun import(context: Context, uri: Uri, previous: String?): String? = runCatching {
        val dir = File(context.filesDir, DIR).apply { mkdirs() }
        val target = File(dir, "background_${System.currentTimeMillis()}")
        val copied = context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
        } ?: return null
        if (copied <= 0L) {
            target.delete()
            return null
        }
        previous?.let { File(it).delete() }
        target.path
    }.getOrNull()

    /** Deletes the background the theme holds now. */
    fun clear() {
        ThemeStore.settings.customBackground?.let { File(it).delete() }
    }
}
