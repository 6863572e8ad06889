// Stand-in for the lyric display's provider SDK, which no registry here serves.
// Only the members this project calls.
package io.github.proify.lyricon.provider

import android.content.Context

/** One player's connection to the lyric display ([LyricDisplay], itself a stand-in). */
class LyriconProvider internal constructor(
    val context: Context,
    val providerPackage: String,
    val playerPackage: String,
    val processName: String,
    val centralPackage: String,
) {
    val service = ProviderService(this)
    var autoSync: Boolean = true
    var player: RemotePlayer? = null
        private set

    /** Registers with the display; the display answers through the connection listeners. */
    fun register() {
        if (player == null) player = RemotePlayer(playerPackage)
        LyricDisplay.register(this)
    }

    fun destroy() {
        LyricDisplay.unregister(this)
        player = null
    }
}
