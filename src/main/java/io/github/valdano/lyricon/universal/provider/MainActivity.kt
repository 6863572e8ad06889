/*
 * Shows the engine's latest snapshot, its artwork and the number of cached songs on the launch
 * screen. Three Compose state fields hold what the UI reads. show fills the snapshot and the
 * artwork from one JSON string, and loadCount fills the count from the lyric cache on the IO
 * dispatcher. The snapshot collector, the refresh and clear-cache actions and the no-lyric
 * confirmation all go through these two methods, and refresh and clear then toast in the stored
 * language.
 */
package io.github.valdano.lyricon.universal.provider

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import io.github.valdano.lyricon.universal.provider.cache.UniversalLyricCache
import io.github.valdano.lyricon.universal.provider.ui.LanguageStore
import io.github.valdano.lyricon.universal.provider.ui.UniversalMainApp
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Locale

/**
 * 启动页: 显示最新快照、封面与缓存数量, 快照更新时自动刷新.
 */
class MainActivity : ComponentActivity() {
    /**
     * This is Compose state, so each write recomposes UniversalMainApp, which parses the string
     * again on every composition.
     */
    private var snapshot by mutableStateOf<String?>(null)
    private var artwork by mutableStateOf<Bitmap?>(null)
    private var cachedSongs by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every snapshot the receiver stores reaches Home while the activity lives.
        lifecycleScope.launch { UniversalSnapshotStore.state.collect { show(it) } }
        loadCount()
        setContent {
            UniversalMainApp(
                snapshotMap = UniversalSnapshotUi.parse(snapshot),
                artworkBitmap = artwork,
                cachedSongsCount = cachedSongs,
                onRefreshSnapshot = ::refresh,
                onClearCache = ::clearCache,
                onConfirmNoLyric = { loadCount() },
            )
        }
    }

    private fun show(json: String?) {
        snapshot = json
        artwork = decodeArtwork(json)
    }

    /** Re-reads the snapshot and the cached-songs count. */
    private fun refresh() {
        show(UniversalSnapshotStore.read())
        loadCount(R.string.toast_session_refreshed)
    }

    /** Reads the cached-songs count off the main thread, then shows [toastId] if one is given. */
    private fun loadCount(toastId: Int? = null) {
        lifecycleScope.launch {
            // The cache is read on the IO dispatcher, and the assignment runs back on the main
            // thread because lifecycleScope uses the main dispatcher.
            cachedSongs = withContext(UniversalAppIo.dispatcher) { UniversalLyricCache.count(applicationContext) }
            toastId?.let(::toast)
        }
    }

    private fun clearCache() {
        lifecycleScope.launch {
            cachedSongs = withContext(UniversalAppIo.dispatcher) {
                UniversalLyricCache.clear()
                // Counting in the same block makes the shown number the size after clearing.
                UniversalLyricCache.count(applicationContext)
            }
            toast(R.string.toast_cache_cleared)
        }
    }

    /** Toasts in the stored language, like the rest of the UI. */
    private fun toast(id: Int) {
        val config = Configuration(resources.configuration)
        // Any stored value other than EN gives Simplified Chinese.
        config.setLocale(if (LanguageStore.read(this) == LanguageStore.EN) Locale.ENGLISH else Locale.SIMPLIFIED_CHINESE)
        // The locale applies only to this one lookup, and the activity's own resources keep their
        // configuration.
        Toast.makeText(this, createConfigurationContext(config).getString(id), Toast.LENGTH_SHORT).show()
    }

    /** The snapshot's artwork is a base64 image under "artwork"; anything else gives none. */
    private fun decodeArtwork(json: String?): Bitmap? = runCatching {
        // A null json makes decodeArtwork return null at once, and a missing key reads as an empty
        // string.
        val encoded = JSONObject(json ?: return null).optString("artwork")
        if (encoded.isBlank()) return null
        // Bad base64 throws, and runCatching turns that into null. Bytes that are not an image
        // make decodeByteArray return null.
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }.getOrNull()
}
