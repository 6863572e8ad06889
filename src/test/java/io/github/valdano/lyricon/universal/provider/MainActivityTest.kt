/*
 * Drives MainActivity under Robolectric through the Compose test rule. It covers the first-run
 * about dialog, snapshot broadcasts that feed the home screen and its history list, and a back
 * gesture that is started and then cancelled. Each test dismisses the about dialog before doing
 * anything else. Snapshots arrive as broadcasts, and the main looper is drained after each one so
 * the receiver has handled it before the test reads the UI or the stored history.
 */
package io.github.valdano.lyricon.universal.provider

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import androidx.activity.BackEventCompat
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.valdano.lyricon.universal.provider.ui.components.FirstRunStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 10 seconds until some node's text contains the given string. Substring
     * matching also finds text that sits inside a longer label.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun dismissAbout() {
        waitForText(ui(R.string.about_dismiss))
        rule.onNodeWithText(ui(R.string.about_dismiss)).performClick()
    }

    /**
     * Sends the snapshot JSON as a broadcast addressed to this package, then idles the main
     * looper. Callers rely on the snapshot having been handled by the time this returns.
     */
    private fun sendSnapshot(snapshot: JSONObject) {
        app.sendBroadcast(
            Intent("io.github.valdano.lyricon.universal.provider.ACTION_SNAPSHOT_UPDATE")
                .setPackage(app.packageName).putExtra("extra_snapshot", snapshot.toString()),
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startsOnHomeWithTheAboutDialogOnlyOnFirstRun() {
        waitForText(ui(R.string.about_title))
        rule.onAllNodesWithText(ui(R.string.home_title)).onFirst().assertIsDisplayed()
        rule.onNodeWithText(ui(R.string.nav_players)).assertIsDisplayed()
        dismissAbout()
        rule.waitForIdle()
        // Dismissing must clear the first-run flag. Recreating the activity then shows no about
        // dialog, which shows that the flag outlives recreation.
        assertFalse(FirstRunStore.shouldShow(app))
        rule.activityRule.scenario.recreate()
        waitForText(ui(R.string.home_title))
        assertEquals(0, rule.onAllNodesWithText(ui(R.string.about_dismiss)).fetchSemanticsNodes().size)
    }

    @Test
    fun snapshotIntakeShowsOnHomeWithHistory() {
        dismissAbout()
        // A snapshot that has only a generation, with no title or artist, shows the placeholder
        // texts.
        sendSnapshot(JSONObject().put("generation", 1))
        waitForText(ui(R.string.track_placeholder))
        rule.onNodeWithText(ui(R.string.artist_placeholder)).assertIsDisplayed()
        // A 4 by 4 solid red bitmap, encoded as PNG and sent as Base64 artwork with every
        // snapshot.
        val art = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFFFF0000.toInt()) }
        val png = ByteArrayOutputStream().also { art.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Six tracks, each with a new generation. The stored history must reach i entries before
        // the next snapshot is sent, so each one is stored on its own.
        for (i in 1..6) {
            sendSnapshot(JSONObject().put("title", "Song $i").put("artist", "Artist $i").put("package", "com.player")
                .put("generation", i).put("lyricSource", "cache/QQ").put("lyricStatus", "success")
                .put("artwork", Base64.encodeToString(png, Base64.NO_WRAP)))
            awaitTrue { UniversalLyricHistory.read(app).size == i }
        }
        waitForText("Song 6")
        rule.onNodeWithText("Artist 6").assertIsDisplayed()
        rule.onNodeWithText(ui(R.string.lyric_status_success)).assertIsDisplayed()
        // The node match is exact, so the lyricSource value cache/QQ is displayed as just the part
        // after the slash.
        rule.onAllNodesWithText("QQ").onFirst().assertIsDisplayed()
        // Five entries, newest first: the list ends with Song 2.
        val list = rule.onNode(hasScrollAction())
        // Scrolls to the newest entry, then to index 7, which reaches the bottom of the list. Song
        // 1 must be absent, so only five of the six tracks are kept.
        list.performScrollToNode(hasText("Song 6")).performScrollToIndex(7)
        rule.onNodeWithText("Song 2").assertIsDisplayed()
        assertEquals(0, rule.onAllNodesWithText("Song 1").fetchSemanticsNodes().size)
        // The refresh action is checked only through the toast it shows.
        rule.onNodeWithContentDescription(ui(R.string.action_refresh)).performClick()
        rule.waitForIdle()
        assertEquals(ui(R.string.toast_session_refreshed), ShadowToast.getTextOfLatestToast())
        // Tracks whose title and artist run together alike are both listed.
        sendSnapshot(JSONObject().put("title", "Blue").put("artist", "Sky").put("generation", 7))
        sendSnapshot(JSONObject().put("title", "BlueSky").put("generation", 8))
        awaitTrue { UniversalLyricHistory.read(app).size == 8 }
        // The artist-less row is found by its title together with a sibling dash, which the list
        // shows in place of the missing artist.
        val row = hasText("BlueSky") and hasAnySibling(hasText("—"))
        list.performScrollToNode(row)
        rule.onNode(row).assertIsDisplayed()
        list.performScrollToNode(hasText("Sky"))
        rule.onNodeWithText("Blue").assertIsDisplayed()
    }

    @Test
    fun cancelledBackGestureLeavesThePageInPlace() {
        dismissAbout()
        rule.onNodeWithText(ui(R.string.nav_settings)).performClick()
        waitForText(ui(R.string.theme_section))
        val section = rule.onNodeWithText(ui(R.string.theme_section))
        // Horizontal offset of the theme section header within the root, read fresh on each call.
        fun left() = section.fetchSemanticsNode().positionInRoot.x
        val start = left()
        val dispatcher = rule.activity.onBackPressedDispatcher
        rule.runOnUiThread {
            // Starts a back gesture from the left edge and moves it to half progress. While the
            // gesture is in progress the page must shift to the right.
            dispatcher.dispatchOnBackStarted(BackEventCompat(0f, 0f, 0f, BackEventCompat.EDGE_LEFT))
            dispatcher.dispatchOnBackProgressed(BackEventCompat(100f, 0f, 0.5f, BackEventCompat.EDGE_LEFT))
        }
        rule.waitForIdle()
        assertTrue(left() > start)
        // Cancelling must bring the page back to its starting offset, within half a pixel, and
        // leave the settings page on screen.
        rule.runOnUiThread { dispatcher.dispatchOnBackCancelled() }
        rule.waitForIdle()
        assertEquals(start, left(), 0.5f)
        section.assertIsDisplayed()
    }
}
