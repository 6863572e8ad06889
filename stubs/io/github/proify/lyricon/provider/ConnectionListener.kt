// Stand-in for the lyric display's provider SDK, which no registry here serves.
// Only the members this project calls.
package io.github.proify.lyricon.provider

/** Connection events of a provider with the lyric display. */
interface ConnectionListener {
    fun onConnected(provider: LyriconProvider)
    fun onReconnected(provider: LyriconProvider)
    fun onDisconnected(provider: LyriconProvider)
    fun onConnectTimeout(provider: LyriconProvider)
}
