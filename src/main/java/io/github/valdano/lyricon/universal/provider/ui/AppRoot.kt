/*
 * Builds the app's root Compose interface: it waits for the stored language, then wraps the
 * content in locale, theme and glass background layers and switches between five screens with
 * animated transitions. UniversalMainApp owns the shared screen state and the back-gesture
 * progress. Page maps each Screen to its page, and Screen.title supplies the top-bar text. Every
 * navigation callback handed down ends up setting that same screen state. Back navigation sends
 * Priority to Settings and every other screen to Home.
 */
package io.github.valdano.lyricon.universal.provider.ui

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import io.github.valdano.lyricon.universal.provider.R
import io.github.valdano.lyricon.universal.provider.UniversalAppIo
import io.github.valdano.lyricon.universal.provider.ui.components.AboutDialog
import io.github.valdano.lyricon.universal.provider.ui.components.FirstRunStore
import io.github.valdano.lyricon.universal.provider.ui.controller.CurrentTrack
import io.github.valdano.lyricon.universal.provider.ui.controller.PlayerBindingController
import io.github.valdano.lyricon.universal.provider.ui.controller.SearchController
import io.github.valdano.lyricon.universal.provider.ui.controller.SettingsController
import io.github.valdano.lyricon.universal.provider.ui.controller.rememberSettingsController
import io.github.valdano.lyricon.universal.provider.ui.controller.ThemeController
import io.github.valdano.lyricon.universal.provider.ui.controller.rememberThemeController
import io.github.valdano.lyricon.universal.provider.ui.design.BackgroundImageCache
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign
import io.github.valdano.lyricon.universal.provider.ui.design.rememberAppDesign
import io.github.valdano.lyricon.universal.provider.ui.glass.GlassScaffold
import io.github.valdano.lyricon.universal.provider.ui.nav.AppNavigationBar
import io.github.valdano.lyricon.universal.provider.ui.nav.AppTopBar
import io.github.valdano.lyricon.universal.provider.ui.pages.home.HomeScreen
import io.github.valdano.lyricon.universal.provider.ui.pages.players.PlayersScreen
import io.github.valdano.lyricon.universal.provider.ui.pages.priority.PriorityScreen
import io.github.valdano.lyricon.universal.provider.ui.pages.search.SearchScreen
import io.github.valdano.lyricon.universal.provider.ui.pages.settings.SettingsScreen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the keys title, artist, package and generation from snapshotMap to describe the current
 * track. The map is passed whole to the home page.
 */
@Composable
fun UniversalMainApp(
    initialScreen: Screen = Screen.HOME,
    snapshotMap: Map<String, String>,
    artworkBitmap: Bitmap?,
    cachedSongsCount: Int,
    onRefreshSnapshot: () -> Unit,
    onClearCache: () -> Unit,
    onConfirmNoLyric: () -> Unit,
) {
    val appContext = LocalContext.current.applicationContext
    val (themeController, theme) = rememberThemeController()
    val (settingsController) = rememberSettingsController()
    val appDesign = rememberAppDesign(theme)
    // Both controllers are created once per composition with the application context, so
    // recomposition reuses the same instances.
    val searchController = remember { SearchController(appContext) }
    val playerController = remember { PlayerBindingController(appContext) }
    var screen by remember { mutableStateOf(initialScreen) }
    // Holds the predictive-back gesture progress, from 0 to 1. The content layer shifts right by
    // up to 14% of its width and fades to 82% alpha. For example, progress 0.5 on a 1000 px page
    // gives translationX 70 and alpha 0.91.
    var backProgress by remember { mutableFloatStateOf(0f) }
    val customBackgroundPath = theme.customBackground
    // Starts as null, so no custom image is drawn until loading finishes. The load runs again
    // whenever the custom background path changes.
    val customBackground by produceState<ImageBitmap?>(null, customBackgroundPath) { value = BackgroundImageCache.load(appContext, theme.customBackground) }
    var currentLanguage by remember { mutableStateOf<String?>(null) }
    // Keyed on the application context, so the language is read once, off the main thread.
    LaunchedEffect(appContext) { currentLanguage = withContext(Dispatchers.IO) { LanguageStore.read(appContext) } }
    // Nothing is shown until the stored language has been loaded.
    val language = currentLanguage ?: return
    // The sentinel strings "(missing)" and "(none)" become empty strings, and a missing or
    // non-numeric generation becomes 1. For example, {title: "(missing)", artist: "A"} gives title
    // "", artist "A", package "" and generation 1.
    val track = CurrentTrack(snapshotMap["title"].orEmpty().takeUnless { it == "(missing)" }.orEmpty(), snapshotMap["artist"].orEmpty().takeUnless { it == "(missing)" }.orEmpty(), snapshotMap["package"].orEmpty().takeUnless { it == "(none)" }.orEmpty(), snapshotMap["generation"]?.toLongOrNull() ?: 1L)
    // Read once when first composed; afterwards only the dialog's dismiss callback changes it.
    var firstAbout by remember { mutableStateOf(FirstRunStore.shouldShow(appContext)) }
    // The remembered lambda reads the screen state each time it is called, so it always sees the
    // current screen even though it is created only once.
    val backToParent: () -> Unit = remember { { screen = if (screen == Screen.PRIORITY) Screen.SETTINGS else Screen.HOME } }
    // Both handlers are disabled on Home, so the system handles back there.
    BackHandler(enabled = screen != Screen.HOME) { backToParent() }
    // The gesture's progress drives the page offset. Progress is reset to 0 whether the gesture
    // completes or is cancelled, and navigation happens only after the progress flow completes.
    PredictiveBackHandler(enabled = screen != Screen.HOME) { progress -> try { progress.collect { backProgress = it.progress } } finally { backProgress = 0f }; backToParent() }

    // onLanguage updates the state first so the UI switches language at once, then persists the
    // code in the background.
    ProvideAppLocale(language) {
        val onLanguage: (String) -> Unit = { code -> currentLanguage = code; UniversalAppIo.execute { LanguageStore.write(appContext, code) } }
        UniversalM3Theme(theme) {
            GlassScaffold(appDesign, customBackground) {
                // The transparent container lets the glass background show through. Page changes
                // slide by a fifth of the width, and the direction comes from Screen ordinals: a
                // target with a higher or equal ordinal enters from the right, a lower one from
                // the left.
                Scaffold(
                    topBar = {
                        val subtitle = if (screen == Screen.HOME) stringResource(R.string.brand_subtitle) else null
                        AppTopBar(screen.title(), subtitle, if (screen == Screen.PRIORITY) backToParent else null) {
                            // The refresh action appears only on Home. Only Priority gets a
                            // top-bar back arrow, and it is also the one screen without the bottom
                            // navigation bar.
                            if (screen == Screen.HOME) IconButton(onClick = onRefreshSnapshot) { Icon(Icons.Rounded.Refresh, stringResource(R.string.action_refresh)) }
                        }
                    },
                    bottomBar = { if (screen != Screen.PRIORITY) AppNavigationBar(screen) { screen = it } },
                    containerColor = Color.Transparent,
                ) { paddingValues ->
                    AnimatedContent(
                        targetState = screen,
                        modifier = Modifier.fillMaxSize().padding(paddingValues).graphicsLayer { translationX = backProgress * size.width * 0.14f; alpha = (1f - backProgress * 0.18f) },
                        transitionSpec = { val direction = if (targetState.ordinal >= initialState.ordinal) 1 else -1; (slideInHorizontally { it / 5 * direction } + fadeIn()) togetherWith (slideOutHorizontally { -it / 5 * direction } + fadeOut()) },
                        label = "screen",
                    ) { target ->
                        Page(target, Modifier.fillMaxSize(), snapshotMap, artworkBitmap, cachedSongsCount, track, themeController, settingsController, searchController, playerController, onClearCache, onConfirmNoLyric, onLanguage) { screen = it }
                    }
                }
            }
        }
        // The dialog sits outside the theme and glass layers, so the design is provided to it
        // explicitly. Dismissing it hides it and records the first run through FirstRunStore.
        CompositionLocalProvider(LocalAppDesign provides appDesign) {
            AboutDialog(firstAbout) { firstAbout = false; FirstRunStore.markShown(appContext) }
        }
    }
}

/**
 * Wraps the selected page in a Box carrying the caller's modifier. Each page receives only the
 * controllers and callbacks it uses. Its navigation requests go through onScreen: Priority returns
 * to Settings, Search returns to Home, and Settings opens Priority.
 */
@Composable
private fun Page(
    screen: Screen,
    modifier: Modifier,
    snapshot: Map<String, String>,
    artwork: Bitmap?,
    cached: Int,
    current: CurrentTrack,
    themeController: ThemeController,
    settingsController: SettingsController,
    searchController: SearchController,
    playerController: PlayerBindingController,
    onClearCache: () -> Unit,
    onConfirmNoLyric: () -> Unit,
    onLanguage: (String) -> Unit,
    onScreen: (Screen) -> Unit,
) {
    Box(modifier) {
        when (screen) {
            Screen.PRIORITY -> PriorityScreen(settingsController) { onScreen(Screen.SETTINGS) }
            Screen.HOME -> HomeScreen(snapshot, artwork, cached)
            Screen.PLAYERS -> PlayersScreen(playerController)
            Screen.SEARCH -> SearchScreen(searchController, current, { onScreen(Screen.HOME) }, onConfirmNoLyric)
            Screen.SETTINGS -> SettingsScreen(settingsController, themeController, cached, onClearCache, { onScreen(Screen.PRIORITY) }, onLanguage)
        }
    }
}

/**
 * Resolves the top-bar title for each screen. Search and Settings reuse their navigation-bar
 * labels, while the others use dedicated title strings.
 */
@Composable
private fun Screen.title(): String = when (this) {
    Screen.HOME -> stringResource(R.string.home_title)
    Screen.PLAYERS -> stringResource(R.string.players_title)
    Screen.SEARCH -> stringResource(R.string.nav_search)
    Screen.SETTINGS -> stringResource(R.string.nav_settings)
    Screen.PRIORITY -> stringResource(R.string.priority_title)
}
