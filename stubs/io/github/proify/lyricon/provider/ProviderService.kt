// Stand-in for the lyric display's provider SDK, which no registry here serves.
// Only the members this project calls.
package io.github.proify.lyricon.provider

import java.util.concurrent.CopyOnWriteArrayList

/** Holds the connection listeners of one provider. */
class ProviderService internal constructor(private val provider: LyriconProvider) {
    internal val listeners = CopyOnWriteArrayList<ConnectionListener>()

    fun addConnectionListener(listener: ConnectionListener) {
        listeners += listener
    }
}
