package io.github.valdano.lyricon.universal.provider.lyricon

import android.media.session.PlaybackState
import android.os.SystemClock
import io.github.proify.lyricon.provider.LyricDisplay
import io.github.valdano.lyricon.universal.provider.awaitTrue
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LyriconBridgeTest {
    /**
     * Builds a playing state at the given position, with speed 1 and the current elapsed time.
     */
    private fun playing(position: Long) = PlaybackState.Builder()
        .setState(PlaybackState.STATE_PLAYING, position, 1f, SystemClock.elapsedRealtime()).build()

    /**
     * Builds the payload JSON under the keys songName, lyric, rawLyric and translationLyric, with
     * the artist fixed as "Ferries"; the raw and translation lanes are added only when given.
     */
    private fun payload(title: String, lyric: String, raw: String? = null, translation: String? = null) =
        JSONObject().apply {
            put("songName", title)
            put("artist", "Ferries")
            put("lyric", lyric)
            raw?.let { put("rawLyric", it) }
            translation?.let { put("translationLyric", it) }
        }.toString()

    /** Waits until the display has received [count] songs for the player. */
    private fun awaitSongs(player: String, count: Int): LyricDisplay.Screen {
        // screenOf creates the screen on first use, so the wait can start before any song has
        // arrived.
        val screen = LyricDisplay.screenOf(player)
        awaitTrue { screen.songs.size >= count }
        // The wait accepts at least count songs and this assert then requires exactly count, so an
        // extra song that has already arrived fails the test.
        assertEquals(count, screen.songs.size)
        return screen
    }

    @Test
    fun publishReachesTheDisplayWithWordsTranslationAndState() {
        // In this raw form each line is [start,duration] and each word is followed by
        // (start,duration); for example, "water(2500,500)" ends at 3000, which matches the line's
        // 1000 + 2000.
        val qq = "[1000,2000]Lanterns (1000,400)on (1400,500)the (1900,600)water(2500,500)\n[4000,2000]Carry (4000,500)me (4500,400)home(4900,1100)"
        LyriconBridge.publish(
            "player.qq", payload("Harbor Lights", "[00:01.00]Lanterns on the water\n[00:04.00]Carry me home", qq,
                "[00:01.00]水面上的灯笼\n[00:04.00]载我回家"),
            "Harbor Lights", "Ferries", 10_000L, playing(1_500), 1L, true, "s1",
        )
        val screen = awaitSongs("player.qq", 1)
        // The translation flag and the state follow the song on the worker.
        awaitTrue { screen.playing }
        val lines = screen.song!!.lyrics!!
        assertEquals(listOf("Lanterns on the water", "Carry me home"), lines.map { it.text })
        assertEquals(listOf("水面上的灯笼", "载我回家"), lines.map { it.translation })
        assertEquals(listOf(1000L, 1400L, 1900L, 2500L), lines[0].words!!.map { it.begin })
        assertEquals(3000L, lines[0].words!!.last().end)
        // The eighth publish argument, true, is what the screen reports as translationVisible.
        assertTrue(screen.translationVisible)
        assertTrue(screen.playing)
        assertEquals(1_500L, screen.position)

        // NetEase raw text puts (start,duration,0) before each word instead of after it.
        val netEase = "[1000,2000](1000,400,0)Lanterns (1400,500,0)on (1900,600,0)the (2500,500,0)water"
        LyriconBridge.publish("player.ne", payload("Harbor Lights", "[00:01.00]Lanterns on the water", netEase), "Harbor Lights", "", 0L, null, 1L, true, null)
        assertEquals(listOf(1000L, 1400L, 1900L, 2500L), awaitSongs("player.ne", 1).song!!.lyrics!![0].words!!.map { it.begin })

        // A word lane line a few ms off its line joins that line and is not added a second time.
        val near = "[1040,1960](1040,360,0)Lanterns (1400,500,0)on (1900,600,0)the (2500,500,0)water"
        LyriconBridge.publish("player.near", payload("Harbor Lights", "[00:01.00]Lanterns on the water", near), "Harbor Lights", "", 0L, null, 1L, true, null)
        val nearLines = awaitSongs("player.near", 1).song!!.lyrics!!
        // The line keeps its LRC time [00:01.00] = 1000, while its first word keeps the raw 1040.
        assertEquals(listOf(1000L), nearLines.map { it.begin })
        assertEquals(listOf(1040L, 1400L, 1900L, 2500L), nearLines[0].words!!.map { it.begin })
    }

    @Test
    fun staleMismatchedDuplicateAndInvalidPayloadsAreDropped() {
        val player = "player.drop"
        val first = payload("Harbor Lights", "[00:01.00]first line\n[00:03.00]next")
        LyriconBridge.publish(player, first, "Harbor Lights", "", 0L, null, 5L, false, "s")
        awaitSongs(player, 1)
        // The first publish (generation 5) is sent again here, then a stale generation 4, a
        // different title, text that is not JSON, and finally generation 6 with a "(Live)" suffix
        // on the title.
        LyriconBridge.publish(player, first, "Harbor Lights", "", 0L, null, 5L, false, "s")
        LyriconBridge.publish(player, payload("Harbor Lights", "[00:01.00]stale"), "Harbor Lights", "", 0L, null, 4L, false, "s")
        LyriconBridge.publish(player, payload("Another Song", "[00:01.00]wrong title"), "Harbor Lights", "", 0L, null, 6L, false, "s")
        LyriconBridge.publish(player, "not json", "Harbor Lights", "", 0L, null, 6L, false, "s")
        LyriconBridge.publish(player, payload("Harbor Lights (Live)", "[00:01.00]last"), "Harbor Lights", "", 0L, null, 6L, false, "s")
        val screen = awaitSongs(player, 2)
        // Only the first and the last payload became songs; the four between them left nothing on
        // the screen.
        assertEquals(listOf("first line", "last"), screen.songs.map { it!!.lyrics!![0].text })
    }

    @Test
    fun placeholderPlaybackAndRelease() {
        val player = "player.life"
        LyriconBridge.placeholder(player, "Harbor Lights", "Ferries", 0L, playing(0), 1L, null)
        val screen = awaitSongs(player, 1)
        // A placeholder carries the title but null lyrics.
        assertNull(screen.song!!.lyrics)
        assertEquals("Harbor Lights", screen.song!!.name)

        LyriconBridge.updatePlayback(player, PlaybackState.Builder()
            .setState(PlaybackState.STATE_PAUSED, 7_000, 0f, SystemClock.elapsedRealtime() + 1).build())
        awaitTrue { screen.position == 7_000L && !screen.playing }
        // A restarted display hears the paused state again along with the song.
        LyricDisplay.restart()
        // restart cleared the screens, so this is a new Screen, and its one song is the
        // placeholder sent again on reconnect.
        val restarted = awaitSongs(player, 1)
        awaitTrue { restarted.position == 7_000L }

        LyriconBridge.release(player)
        awaitTrue { !LyricDisplay.isRegistered(player) }
        // Publishing after release registers the player again; this is the second song on the
        // screen made after the restart.
        LyriconBridge.publish(player, payload("Harbor Lights", "[00:01.00]again"), "Harbor Lights", "", 0L, null, 1L, false, null)
        assertEquals("again", awaitSongs(player, 2).song!!.lyrics!![0].text)
        assertTrue(LyricDisplay.isRegistered(player))
    }
}
