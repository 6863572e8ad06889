/*
 * Checks the players screen: it lists launchable apps, hides system apps and this app until the
 * filter admits system apps, searches by name, toggles a binding and launches an app from its row.
 * install registers each package with the shadow package manager and with the shadow LauncherApps
 * service, and the screen lists apps from there. Bindings are read back from UniversalBindingStore
 * and from the binding broadcast the screen sends after each change.
 */
package io.github.valdano.lyricon.universal.provider

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Process
import android.os.UserHandle
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class PlayersScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Installs a launchable app; under Robolectric the launcher lists it by package name. */
    private fun install(packageName: String, system: Boolean = false) {
        // FLAG_SYSTEM marks the package as a system app, which the screen hides until the filter
        // allows system apps.
        val appInfo = ApplicationInfo().apply {
            this.packageName = packageName
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        val activity = ActivityInfo().apply {
            this.packageName = packageName
            name = "$packageName.Main"
            applicationInfo = appInfo
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = appInfo })
        val component = ComponentName(packageName, activity.name)
        // An activity with a MAIN/LAUNCHER intent filter makes the package resolve as a launchable
        // app.
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The LauncherActivityInfo is built by reflection from the hidden class
        // LauncherActivityInfoInternal. It uses that class's first three-parameter constructor,
        // passing the activity, null and the current user.
        val internal = Class.forName("android.content.pm.LauncherActivityInfoInternal")
        val info = ReflectionHelpers.callConstructor(
            LauncherActivityInfo::class.java,
            ClassParameter.from(android.content.Context::class.java, app),
            ClassParameter(internal, internal.constructors.first { it.parameterCount == 3 }.newInstance(activity, null, Process.myUserHandle())),
        )
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), info)
    }

    /**
     * True when at least one node's whole text equals the given text. It is used both for waiting
     * and for asserting absence.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()


    @Test
    fun listsFiltersBindsAndOpensPlayers() {
        listOf("com.music.alpha", "com.music.beta", app.packageName).forEach { install(it) }
        install("com.vendor.radio", system = true)
        // Binding beta before launch lets the test check the initial ordering.
        UniversalBindingStore.saveBoundPackages(app, setOf("com.music.beta"))

        rule.waitUntil(10_000) { shown(ui(R.string.about_dismiss)) }
        rule.onNodeWithText(ui(R.string.about_dismiss)).performClick()
        rule.onNodeWithText(ui(R.string.nav_players)).performClick()
        rule.waitUntil(10_000) { shown("com.music.alpha") }

        // Bound apps come first; system apps and this app itself are hidden.
        val top = listOf("com.music.beta", "com.music.alpha").map { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        // A smaller y is higher on screen, so the bound beta row sits above alpha.
        assertTrue(top[0] < top[1])
        assertEquals(false, shown("com.vendor.radio"))
        assertEquals(false, shown(app.packageName))
        // Turns on the system-apps filter and closes the menu with back. The system package can
        // then be scrolled into view, and performScrollToNode fails if it is not in the list.
        rule.onNodeWithContentDescription("Filter options").performClick()
        rule.onNodeWithText(ui(R.string.filter_system_apps)).performClick()
        Espresso.pressBack()
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("com.vendor.radio"))

        // Search ignores case: upper-case input still matches com.music.alpha and filters beta
        // out. With one row left, the only toggleable node is alpha's switch.
        rule.onNode(hasSetTextAction()).performTextInput("ALPHA")
        rule.waitUntil(10_000) { !shown("com.music.beta") }
        rule.onNode(isToggleable()).assertIsOff().performClick().assertIsOn()
        assertEquals(setOf("com.music.beta", "com.music.alpha"), UniversalBindingStore.getBoundPackages(app))
        // The latest binding broadcast carries the whole bound set as a list, ordered alpha then
        // beta even though beta was bound first.
        val synced = shadowOf(app as Application).broadcastIntents
            .last { it.action == "io.github.valdano.lyricon.universal.provider.ACTION_UPDATE_PLAYER_BINDINGS" }
        assertEquals(listOf("com.music.alpha", "com.music.beta"), synced.getStringArrayListExtra("extra_bound_packages"))
        // Switching off removes only alpha and keeps the earlier binding.
        rule.onNode(isToggleable()).performClick().assertIsOff()
        assertEquals(setOf("com.music.beta"), UniversalBindingStore.getBoundPackages(app))

        // Clicking the row starts an activity in that package.
        rule.onNodeWithText("com.music.alpha").performClick()
        assertEquals("com.music.alpha", shadowOf(app as Application).nextStartedActivity.component?.packageName)
    }
}
