// Stand-in for the status-bar lyric display (a host program inside the system UI), which cannot
// run here. It accepts registrations, reports them connected, and keeps and logs what each
// player sends, so a run or a test can see it.
package io.github.proify.lyricon.provider

import android.util.Log
import io.github.proify.lyricon.lyric.model.Song
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object LyricDisplay {
    private const val TAG = "LyricDisplay"
    private val providers = ConcurrentHashMap<String, LyriconProvider>()
    private val screens = ConcurrentHashMap<String, Screen>()

    /** What the display shows for one player. */
    class Screen internal constructor(val playerPackage: String) {
        /** Every song received, oldest first. */
        val songs = CopyOnWriteArrayList<Song?>()
        val song: Song? get() = songs.lastOrNull()
        @Volatile var translationVisible = false
        @Volatile var romaVisible = false
        @Volatile var playing = false
            private set
        @Volatile var position = 0L
            private set

        internal fun showSong(next: Song?) {
            songs += next
            Log.i(TAG, "$playerPackage song=${next?.name} lines=${next?.lyrics?.size}")
        }

        internal fun updateState(isPlaying: Boolean, at: Long) {
            playing = isPlaying
            position = at
            Log.i(TAG, "$playerPackage playing=$isPlaying position=$at")
        }
    }

    fun screenOf(playerPackage: String): Screen = screens.getOrPut(playerPackage) { Screen(playerPackage) }

    fun isRegistered(playerPackage: String): Boolean = providers.containsKey(playerPackage)

    /** A provider that is already registered stays connected and hears nothing new. */
    internal fun register(provider: LyriconProvider) {
        val previous = providers.put(provider.playerPackage, provider)
        if (previous === provider) return
        Log.i(TAG, "registered ${provider.providerPackage} for ${provider.playerPackage}")
        provider.service.listeners.forEach { it.onConnected(provider) }
    }

    internal fun unregister(provider: LyriconProvider) {
        if (providers.remove(provider.playerPackage, provider)) {
            Log.i(TAG, "released ${provider.playerPackage}")
            provider.service.listeners.forEach { it.onDisconnected(provider) }
        }
    }

    /** The display host restarting: it forgets what it showed, and each registered provider hears onReconnected. */
    fun restart() {
        screens.clear()
        providers.values.forEach { provider -> provider.service.listeners.forEach { it.onReconnected(provider) } }
    }

    /** Forgets every player; for a fresh run. */
    fun reset() {
        providers.clear()
        screens.clear()
    }
}
