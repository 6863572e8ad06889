/*
 * Drives the settings page of MainActivity: theme choices, the custom background picker activity,
 * processing switches, AI translation settings, cache clearing, source priority reordering,
 * language and the about card. Settings writes and their broadcasts run on
 * UniversalAppIo.dispatcher. Tests therefore call settle before reading preferences or broadcasts:
 * it waits for Compose to go idle, then runs an empty block on that dispatcher behind any queued
 * work. Switches are found by their position among toggleable nodes, so adding or hiding a switch
 * above one shifts the indices these tests use.
 */
package io.github.valdano.lyricon.universal.provider

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import io.github.valdano.lyricon.universal.provider.cache.UniversalLyricCache
import io.github.valdano.lyricon.universal.provider.ui.GlassEffect
import io.github.valdano.lyricon.universal.provider.ui.LanguageStore
import io.github.valdano.lyricon.universal.provider.ui.Palette
import io.github.valdano.lyricon.universal.provider.ui.ThemeMode
import io.github.valdano.lyricon.universal.provider.ui.ThemeSettings
import io.github.valdano.lyricon.universal.provider.ui.ThemeStore
import io.github.valdano.lyricon.universal.provider.ui.UiTheme
import io.github.valdano.lyricon.universal.provider.ui.components.FirstRunStore
import io.github.valdano.lyricon.universal.provider.ui.controller.SettingsController
import io.github.valdano.lyricon.universal.provider.ui.design.BackgroundImageCache
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun openSettings() {
        rule.waitUntil(10_000) { shown(ui(R.string.about_dismiss)) }
        rule.onNodeWithText(ui(R.string.about_dismiss)).performClick()
        rule.onNodeWithText(ui(R.string.nav_settings)).performClick()
        rule.waitForIdle()
    }

    /** Scrolls the settings list to the node with this text. */
    private fun scrollTo(text: String): SemanticsNodeInteraction {
        // performScrollToNode fails the test if no item with this text is in the list. The
        // returned interaction matches the exact text.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        return rule.onNodeWithText(text)
    }

    /**
     * Broadcasts sent so far in this test whose action is this package's action with the given
     * suffix.
     */
    private fun broadcasts(action: String) = shadowOf(app as Application).broadcastIntents
        .filter { it.action == "io.github.valdano.lyricon.universal.provider.$action" }

    /** Waits for the single IO thread the settings write and broadcast on. */
    private fun settle() {
        rule.waitForIdle()
        runBlocking(UniversalAppIo.dispatcher) { }
    }

    private fun prefs() = app.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE)

    @Test
    fun themeChoicesApplyAtOnceAndPersist() {
        openSettings()
        // Each choice takes effect at once: ThemeStore.settings already matches before the reload,
        // and ThemeStore.load reads the same values back from storage.
        rule.onNodeWithText(ui(R.string.ui_paper)).performClick()
        rule.onNodeWithText(ui(R.string.theme_dark)).performClick()
        scrollTo(ui(R.string.glass_material))
        // The first toggleable is the glass switch, on by default. Turning it off gives
        // GlassEffect.OFF.
        rule.onAllNodes(isToggleable())[0].assertIsOn().performClick().assertIsOff()
        val applied = ThemeSettings(UiTheme.PAPER, Palette.INK, ThemeMode.DARK, GlassEffect.OFF, null)
        assertEquals(applied, ThemeStore.settings)
        ThemeStore.load(app)
        assertEquals(applied, ThemeStore.settings)
        // ThemeStore.settings is read statically, so it is put back to defaults.
        ThemeStore.update(app, ThemeSettings())
    }

    /**
     * Answers the activity's pending GET_CONTENT request: a null uri answers RESULT_CANCELED (0),
     * and any other uri answers RESULT_OK (-1) with the uri as data.
     */
    private fun pickImage(activity: CustomBackgroundActivity, uri: Uri?) {
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, if (uri == null) 0 else -1, Intent().setData(uri))
    }

    @Test
    fun customBackgroundIsImportedShownAndCleared() {
        openSettings()
        scrollTo(ui(R.string.theme_custom_bg_pick)).performClick()
        // The settings button only starts CustomBackgroundActivity. The picking itself is driven
        // on separately built instances below.
        assertEquals(CustomBackgroundActivity::class.java.name, shadowOf(app as Application).nextStartedActivity.component?.className)

        val picked = File(app.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Cancelling finishes the activity and leaves no background set.
        val cancelled = Robolectric.buildActivity(CustomBackgroundActivity::class.java).setup().get()
        pickImage(cancelled, null)
        assertTrue(cancelled.isFinishing)
        assertNull(ThemeStore.settings.customBackground)

        // Imports the same image twice. The copy is placed under filesDir, and the second import
        // removes the first file, so only the latest path exists.
        val paths = (1..2).map {
            val activity = Robolectric.buildActivity(CustomBackgroundActivity::class.java).setup().get()
            pickImage(activity, Uri.fromFile(picked))
            // Idles the main looper on each poll until the activity finishes, after which
            // ThemeStore holds the new path.
            rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); activity.isFinishing }
            ThemeStore.settings.customBackground!!
        }
        assertFalse(File(paths[0]).exists())
        assertTrue(File(paths[1]).path.startsWith(app.filesDir.path))
        assertNotNull(runBlocking { BackgroundImageCache.load(app, paths[1]) })

        // Clearing removes the setting, the file and the custom_background preference.
        scrollTo(ui(R.string.theme_custom_bg_clear)).performClick()
        rule.waitForIdle()
        assertNull(ThemeStore.settings.customBackground)
        assertFalse(File(paths[1]).exists())
        assertNull(prefs().getString("custom_background", null))
    }

    @Test
    fun processingSwitchesPersistAndBroadcastEveryFlag() {
        openSettings()
        scrollTo(ui(R.string.inject_translation))
        val switches = rule.onAllNodes(isToggleable())
        // Theme glass, then network, translation, word timing, clock fallback, debug.
        switches[2].performClick()
        settle()
        assertFalse(prefs().getBoolean("translation_enabled", true))
        var sent = broadcasts("ACTION_UPDATE_SOURCE_CONFIG").last()
        assertFalse(sent.getBooleanExtra("extra_translation_enabled", true))
        assertTrue(sent.getBooleanExtra("extra_clock_line_fallback_enabled", false))
        assertEquals("QQ,NETEASE,APPLE_MUSIC,SHARED_CACHE", sent.getStringExtra("extra_source_priority"))
        // Turning word timing off also sends clock fallback false, and the toggleable count drops
        // to five.
        switches[3].performClick()
        settle()
        sent = broadcasts("ACTION_UPDATE_SOURCE_CONFIG").last()
        assertFalse(sent.getBooleanExtra("extra_word_timing_enabled", true))
        // Clock fallback only counts with word timing, and its switch is hidden without it.
        assertFalse(sent.getBooleanExtra("extra_clock_line_fallback_enabled", true))
        assertEquals(5, rule.onAllNodes(isToggleable()).fetchSemanticsNodes().size)
    }

    @Test
    fun aiSettingsNeedEveryFieldBeforeTheyAreSent() {
        openSettings()
        scrollTo(ui(R.string.settings_ai_enable))
        // After the scroll, the AI enable switch is the last toggleable node.
        rule.onAllNodes(isToggleable()).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        // Saving while the key is empty shows the missing-field toast and sends nothing.
        scrollTo(ui(R.string.settings_ai_save)).performClick()
        settle()
        assertEquals(ui(R.string.settings_ai_missing), ShadowToast.getTextOfLatestToast())
        assertTrue(broadcasts("ACTION_UPDATE_AI_CONFIG").isEmpty())

        // The key is entered with spaces around it and is saved trimmed. The endpoint, model and
        // target keep their prefilled defaults.
        rule.onNode(hasSetTextAction() and hasText(ui(R.string.settings_ai_key))).performTextInput(" sk-test ")
        scrollTo(ui(R.string.settings_ai_save)).performClick()
        settle()
        val intent = broadcasts("ACTION_UPDATE_AI_CONFIG").single()
        // The key goes only to the system process that runs the bridge, not to every app.
        assertEquals("android", intent.`package`)
        val sent = AiTranslationConfig.fromJson(intent.getStringExtra("extra_ai_config")!!)
        assertEquals(AiTranslationConfig(true, "https://api.openai.com/v1", "sk-test", "gpt-4o-mini", ui(R.string.settings_ai_target_default)), sent)
        // The trimmed key and the enabled flag are also kept in preferences.
        assertEquals("sk-test", prefs().getString("ai_api_key", null))
        assertTrue(prefs().getBoolean("ai_enabled", false))
    }

    @Test
    fun clearingTheCacheUpdatesTheCount() {
        UniversalLyricCache.clear()
        // Two manual bindings give a cache count of two. The home refresh must show that count
        // before the test moves to settings.
        UniversalLyricCache.putManualBinding(app, "Harbor Lights", "Ferries", NoLyricPolicy.payloadJson("Harbor Lights", "Ferries", "test"))
        UniversalLyricCache.putManualBinding(app, "星河小路", "林间", NoLyricPolicy.payloadJson("星河小路", "林间", "test"))
        rule.waitUntil(10_000) { shown(ui(R.string.about_dismiss)) }
        rule.onNodeWithText(ui(R.string.about_dismiss)).performClick()
        rule.onNodeWithContentDescription(ui(R.string.action_refresh)).performClick()
        rule.waitUntil(10_000) { shown(ui(R.string.cached_songs, 2)) }
        rule.onNodeWithText(ui(R.string.nav_settings)).performClick()
        // The clear button's label carries the count. Clearing changes it to 0, shows a toast and
        // empties the cache.
        scrollTo(ui(R.string.clear_cache, 2)).performClick()
        rule.waitUntil(10_000) { shown(ui(R.string.clear_cache, 0)) }
        assertEquals(ui(R.string.toast_cache_cleared), ShadowToast.getTextOfLatestToast())
        assertEquals(0, UniversalLyricCache.count(app))
        UniversalLyricCache.putManualBinding(app, "Harbor Lights", "Ferries", NoLyricPolicy.payloadJson("Harbor Lights", "Ferries", "test"))
        // clearCache returns how many entries it removed, here the single entry added after the
        // screen cleared the cache.
        assertEquals(1, runBlocking { SettingsController(app).clearCache() })
    }

    /**
     * Runs at a fixed 360 by 740 dp screen so that the drag below works on a known layout.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    fun priorityIsReorderedSwitchedAndSaved() {
        openSettings()
        scrollTo(ui(R.string.priority_title)).performClick()
        rule.waitUntil(10_000) { shown(ui(R.string.source_apple)) }
        val apple = rule.onNodeWithText(ui(R.string.source_apple))
        // A long press holds the pointer down while the main clock advances one second. It then
        // drags 40 steps of 6 px upward, 240 px in all, and releases, moving the source_apple row
        // to the top.
        apple.performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(1_000)
        apple.performTouchInput {
            repeat(40) { moveBy(Offset(0f, -6f)) }
            up()
        }
        rule.waitForIdle()
        // Order is now APPLE_MUSIC, QQ, NETEASE, SHARED_CACHE, so the fourth toggleable switches
        // off the last source and the saved list drops it.
        rule.onAllNodes(isToggleable())[3].performClick()
        rule.onNode(button(ui(R.string.save_order))).performClick()
        settle()
        assertEquals(listOf("APPLE_MUSIC", "QQ", "NETEASE"), LyricsSourceConfigStore.read(app))
        assertEquals("APPLE_MUSIC,QQ,NETEASE", broadcasts("ACTION_UPDATE_SOURCE_CONFIG").last().getStringExtra("extra_source_priority"))
        assertEquals(ui(R.string.toast_priority_saved), ShadowToast.getTextOfLatestToast())
        // After saving, the page returns to the main settings list.
        rule.waitUntil(10_000) { shown(ui(R.string.theme_section)) }
    }

    @Test
    fun languageButtonsSwitchTheUiAndPersist() {
        openSettings()
        // Choosing English swaps the nav label to its English string and stores LanguageStore.EN,
        // which is read back on the IO dispatcher. Choosing Chinese switches the label back.
        scrollTo(ui(R.string.language_en)).performClick()
        rule.waitUntil(10_000) { shown(ui(R.string.nav_settings, english = true)) }
        assertEquals(false, shown(ui(R.string.nav_settings)))
        assertEquals(LanguageStore.EN, runBlocking(UniversalAppIo.dispatcher) { LanguageStore.read(app) })
        scrollTo(ui(R.string.language_zh)).performClick()
        rule.waitUntil(10_000) { shown(ui(R.string.nav_settings)) }
    }

    @Test
    fun aboutCardOpensTheDialog() {
        openSettings()
        // Opening settings dismissed the first-run dialog, so it can now appear only through the
        // about card.
        assertFalse(FirstRunStore.shouldShow(app))
        scrollTo(ui(R.string.about_title)).performClick()
        rule.waitUntil(10_000) { shown(ui(R.string.about_dismiss)) }
        rule.onNodeWithText(ui(R.string.about_dismiss)).performClick()
        rule.waitUntil(10_000) { !shown(ui(R.string.about_dismiss)) }
    }
}
