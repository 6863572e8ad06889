// Stand-in for the lyric display's provider SDK, which no registry here serves.
// Only the members this project calls. Every call lands in the stand-in display.
package io.github.proify.lyricon.provider

import android.media.session.PlaybackState
import io.github.proify.lyricon.lyric.model.Song

/** The display's view of one player: what it sends arrives in [LyricDisplay]. */
class RemotePlayer internal constructor(private val playerPackage: String) {
    private val screen get() = LyricDisplay.screenOf(playerPackage)

    fun setSong(song: Song?): Boolean {
        screen.showSong(song)
        return true
    }

    fun setDisplayTranslation(visible: Boolean) {
        screen.translationVisible = visible
    }

    fun setDisplayRoma(visible: Boolean) {
        screen.romaVisible = visible
    }

    fun setPlaybackState(state: PlaybackState?): Boolean {
        if (state == null) return false
        screen.updateState(state.state == PlaybackState.STATE_PLAYING, state.position)
        return true
    }

    fun setPlaybackState(playing: Boolean) {
        screen.updateState(playing, screen.position)
    }

    fun setPosition(position: Long) {
        screen.updateState(screen.playing, position)
    }
}
