/*
 * Exercises SearchController against LyricStubServer, whose URL each test writes into the lyric
 * API base URL setting; the server is stopped after each test. The controller tests call search,
 * bind and markNoLyric directly and check the shared lyric cache and the ACTION_INJECT_REAL_LYRIC
 * broadcasts. The last test takes the same path through the search screen, from a stored snapshot
 * of the current track to a bound lyric.
 */
package io.github.valdano.lyricon.universal.provider

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import io.github.valdano.lyricon.universal.provider.api.SharedCacheSource
import io.github.valdano.lyricon.universal.provider.api.TrackQuery
import io.github.valdano.lyricon.universal.provider.cache.UniversalLyricCache
import io.github.valdano.lyricon.universal.provider.ui.controller.CurrentTrack
import io.github.valdano.lyricon.universal.provider.ui.controller.SearchController
import kotlinx.coroutines.runBlocking
import lyricserver.LyricStubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val server = LyricStubServer()
    /**
     * The last argument is the generation that the inject broadcast echoes and that the songId is
     * built from.
     */
    private val track = CurrentTrack("Harbor Lights", "The Quiet Ferries", "com.player", 42L)

    @Before
    fun startServer() {
        app.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(UniversalSettingsConstants.KEY_LYRIC_API_BASE_URL, server.start()).commit()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Every inject broadcast sent so far in this test, in the order it was sent.
     */
    private fun injected() = shadowOf(app as Application).broadcastIntents
        .filter { it.action == "io.github.valdano.lyricon.universal.provider.ACTION_INJECT_REAL_LYRIC" }

    /**
     * Reads the shared cache through SharedCacheSource, as a source lookup does, rather than
     * through UniversalLyricCache.
     */
    private fun cached(title: String, artist: String) = SharedCacheSource().fetchLyrics(TrackQuery(title, artist))

    @Test
    fun searchAsksAllThreeSourcesForMatches() = runBlocking {
        val controller = SearchController(app)
        // Matching ignores case: mixed-case input finds the same title from all three sources, in
        // this fixed order.
        val found = controller.search("harbor LIGHTS")
        assertEquals(listOf("QQ音乐", "网易云音乐", "Apple Music"), found.map { it.source })
        assertTrue(found.all { it.title == "Harbor Lights" && it.album == "Low Tide" })
        // A Chinese title is found by two sources only, an unknown title by none, and a blank
        // query returns an empty list.
        assertEquals(listOf("QQ音乐", "网易云音乐"), controller.search("星河").map { it.source })
        assertEquals(emptyList<Any>(), controller.search("no such song"))
        assertEquals(emptyList<Any>(), controller.search("   "))
    }

    @Test
    fun bindCachesAndInjectsThePickedLyric() = runBlocking {
        // Clearing first makes the final count exactly the one entry this bind adds.
        UniversalLyricCache.clear()
        val controller = SearchController(app)
        val candidate = controller.search("harbor lights").first { it.source.contains("QQ") }
        assertTrue(controller.bind(candidate, track))

        // The lookup ignores surrounding spaces and case, matching the trimmed, lower-cased key
        // harbor lights|the quiet ferries that the broadcast carries.
        val result = cached(" harbor lights", "THE QUIET FERRIES ")!!
        assertTrue(result.lyric.startsWith("[00:01.000]Lanterns on the water"))
        // The cached entry keeps the converted LRC, the raw word-timed text it came from, and a
        // translation.
        assertTrue(result.rawLyric!!.startsWith("[1000,2400]Lanterns (1000,400)"))
        assertTrue(result.translation!!.contains("载我回家"))
        val intent = injected().single()
        assertEquals("com.player", intent.getStringExtra("extra_owner_package"))
        assertEquals(42L, intent.getLongExtra("extra_generation", 0))
        assertEquals("harbor lights|the quiet ferries", intent.getStringExtra("extra_track_key"))
        val payload = JSONObject(intent.getStringExtra("extra_lyric_info")!!)
        // The payload source is the candidate's source id with /manual appended, and songId is
        // built from the track's generation 42.
        assertEquals("QQ/manual", payload.getString("source"))
        assertEquals("universal-42", payload.getString("songId"))
        assertEquals(1, UniversalLyricCache.count(app))
    }

    @Test
    fun failedBindCachesNothingAndNoLyricMarksTheTrack() = runBlocking {
        val controller = SearchController(app)
        // Binding this candidate returns false. Afterwards nothing is cached for the track and no
        // inject broadcast has been sent.
        val interlude = controller.search("interlude").first { it.source.contains("网易云") }
        assertFalse(controller.bind(interlude, CurrentTrack("Harbor Interlude", "The Quiet Ferries", "com.player", 7L)))
        assertNull(UniversalLyricCache.getOfficial("Harbor Interlude", "The Quiet Ferries"))
        assertTrue(injected().isEmpty())

        // markNoLyric stores an official entry with noLyric true, which the shared-cache lookup
        // reports as no lyric, and injects a payload flagged noLyric.
        assertTrue(controller.markNoLyric(track))
        assertTrue(JSONObject(UniversalLyricCache.getOfficial("Harbor Lights", "The Quiet Ferries")!!).getBoolean("noLyric"))
        assertNull(cached("Harbor Lights", "The Quiet Ferries"))
        assertTrue(JSONObject(injected().single().getStringExtra("extra_lyric_info")!!).getBoolean("noLyric"))
    }

    @Test
    fun searchScreenListsFiltersAndBinds() {
        // The stored snapshot supplies the current track that the screen binds to.
        UniversalSnapshotStore.write(JSONObject().put("title", "Harbor Lights").put("artist", "The Quiet Ferries").put("package", "com.player").toString())
        rule.waitUntil(10_000) { rule.onAllNodesWithText(ui(R.string.about_dismiss)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(ui(R.string.about_dismiss)).performClick()
        rule.onNodeWithText(ui(R.string.nav_search)).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("harbor")
        rule.onNode(button(ui(R.string.action_search))).performClick()
        // Searching harbor must produce the result header with a count of six.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(ui(R.string.search_results, 6)).fetchSemanticsNodes().isNotEmpty() }

        // Picking one source hides every result from the others. A failing pick then shows the
        // failure toast, and a working pick shows the bound toast, injects once with that source's
        // id, and leaves the home title on screen.
        rule.onNodeWithText(ui(R.string.source_apple)).performClick()
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithText("QQ音乐").fetchSemanticsNodes().size)
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Harbor Interlude"))
        rule.onNodeWithText("Harbor Interlude").performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == ui(R.string.toast_lyric_failed) }
        rule.onNodeWithText("Harbor Lights").performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == ui(R.string.toast_lyric_bound) }
        assertEquals("APPLE_MUSIC/manual", JSONObject(injected().single().getStringExtra("extra_lyric_info")!!).getString("source"))
        rule.onAllNodesWithText(ui(R.string.home_title)).fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }
    }
}
