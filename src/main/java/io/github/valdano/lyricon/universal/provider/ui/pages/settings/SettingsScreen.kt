/*
 * Renders the settings page as one scrolling list of cards that read from and write back to two
 * controllers. Theme state and settings state are collected from the controllers' flows, so each
 * change they publish recomposes the page. Every theme control builds a changed copy of the
 * current theme state and passes it to ThemeController.update. Lyric toggles go through
 * SettingsController.setToggle, and the AI fields go through updateAi and saveAi. Cache clearing,
 * the priority page and the language switch are left to the caller's callbacks, and the private
 * composables at the end supply the shared row and card layouts.
 */
package io.github.valdano.lyricon.universal.provider.ui.pages.settings

import android.content.Intent
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import io.github.valdano.lyricon.universal.provider.BuildConfig
import io.github.valdano.lyricon.universal.provider.CustomBackgroundActivity
import io.github.valdano.lyricon.universal.provider.R
import io.github.valdano.lyricon.universal.provider.ui.CustomBackgroundStore
import io.github.valdano.lyricon.universal.provider.ui.GlassEffect
import io.github.valdano.lyricon.universal.provider.ui.LanguageStore
import io.github.valdano.lyricon.universal.provider.ui.ThemeMode
import io.github.valdano.lyricon.universal.provider.ui.UiTheme
import io.github.valdano.lyricon.universal.provider.ui.palettesFor
import io.github.valdano.lyricon.universal.provider.ui.specOf
import io.github.valdano.lyricon.universal.provider.ui.components.AboutDialog
import io.github.valdano.lyricon.universal.provider.ui.controller.SettingsController
import io.github.valdano.lyricon.universal.provider.ui.controller.SettingsToggle
import io.github.valdano.lyricon.universal.provider.ui.controller.SettingsUiState
import io.github.valdano.lyricon.universal.provider.ui.controller.ThemeController
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign
import io.github.valdano.lyricon.universal.provider.ui.design.AppDimens
import io.github.valdano.lyricon.universal.provider.ui.glass.GlassSurface

/** Settings page with theme, lyric processing, AI, local data and language groups. */
@Composable
fun SettingsScreen(
    settingsController: SettingsController,
    themeController: ThemeController,
    cached: Int,
    onClearCache: () -> Unit,
    onPriority: () -> Unit,
    onLanguage: (String) -> Unit
) {
    val context = LocalContext.current
    val design = LocalAppDesign.current
    // collectAsState subscribes for the life of this composition, so every new state the
    // controller publishes recomposes the page with fresh values.
    val settings by settingsController.state.collectAsState()
    val theme by themeController.state.collectAsState()
    // Kept only in this composition, not in a controller; the About card sets it and the dialog's
    // dismiss callback clears it.
    var showAbout by remember { mutableStateOf(false) }
    // getValue throws NoSuchElementException for a missing key, so every UiTheme constant needs a
    // label here or the theme row fails while rendering.
    val themeLabels = mapOf(
        UiTheme.GLASS to stringResource(R.string.ui_glass),
        UiTheme.PAPER to stringResource(R.string.ui_paper),
        UiTheme.NEON to stringResource(R.string.ui_neon)
    )
    // Same rule as themeLabels: each ThemeMode constant looked up in the mode row must have an
    // entry.
    val modeLabels = mapOf(
        ThemeMode.SYSTEM to stringResource(R.string.theme_system),
        ThemeMode.LIGHT to stringResource(R.string.theme_light),
        ThemeMode.DARK to stringResource(R.string.theme_dark)
    )
    // PaddingValues takes start, top, end and bottom in that order, so the horizontal edges use
    // the page padding and the bottom gets 28dp of extra room under the last card.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            AppDimens.pagePadding,
            4.dp,
            AppDimens.pagePadding,
            28.dp
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            SettingsGroup(stringResource(R.string.theme_section)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Every option gets weight(1f), so the row is split evenly among however many
                    // UiTheme values exist; three values each take a third.
                    UiTheme.values().forEach { uiTheme ->
                        Choice(
                            text = themeLabels.getValue(uiTheme),
                            selected = theme.uiTheme == uiTheme,
                            modifier = Modifier.weight(1f)
                        ) {
                            // Switching theme also resets the palette to the first one palettesFor
                            // gives for the new theme, instead of carrying over a palette chosen
                            // under the old theme.
                            themeController.update(
                                theme.copy(
                                    uiTheme = uiTheme,
                                    palette = palettesFor(uiTheme).first()
                                )
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier.padding(
                        vertical = 8.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Only the palettes of the current theme are shown, so this row changes as
                    // soon as the theme choice above updates the state.
                    palettesFor(theme.uiTheme).forEach { palette ->
                        val spec = specOf(palette)
                        // Each swatch is a 34dp circle filled with a gradient from the palette's
                        // dark primary to its light primary colour.
                        Box(
                            Modifier
                                .size(34.dp)
                                .clip(CircleShape)
                                .background(
                                    Brush.linearGradient(
                                        listOf(
                                            spec.primaryDark,
                                            spec.primaryLight
                                        )
                                    )
                                )
                                .border(
                                    if (theme.palette == palette) {
                                        // The selected swatch gets a 2dp border in the primary
                                        // colour; the others get a 1dp border in the outline
                                        // colour.
                                        2.dp
                                    } else {
                                        1.dp
                                    },
                                    if (theme.palette == palette) {
                                        design.colors.primary
                                    } else {
                                        design.colors.outline
                                    },
                                    CircleShape
                                )
                                .clickable {
                                    // copy changes only the palette, so the theme, mode, effect
                                    // and background stay as they are.
                                    themeController.update(
                                        theme.copy(palette = palette)
                                    )
                                }
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The selected mode is found by comparing with theme.mode, so exactly one
                    // option is filled when the state holds a valid mode.
                    ThemeMode.values().forEach { mode ->
                        Choice(
                            text = modeLabels.getValue(mode),
                            selected = theme.mode == mode,
                            modifier = Modifier.weight(1f)
                        ) {
                            themeController.update(theme.copy(mode = mode))
                        }
                    }
                }
                // The switch is on only when the effect is TRANSLUCENT, so any other effect value
                // shows it off; turning it on writes TRANSLUCENT and turning it off writes OFF.
                ToggleRow(
                    stringResource(R.string.glass_material),
                    theme.effect == GlassEffect.TRANSLUCENT
                ) {
                    themeController.update(
                        theme.copy(
                            effect = if (it) {
                                GlassEffect.TRANSLUCENT
                            } else {
                                GlassEffect.OFF
                            }
                        )
                    )
                }
                // Custom background
                Row(
                    Modifier.padding(top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // A null content description marks the icon as decorative, since the text
                    // beside it describes the action.
                    Icon(
                        Icons.Filled.Image,
                        null,
                        tint = design.colors.onSurfaceVariant
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.theme_custom_bg_desc),
                        Modifier.weight(1f),
                        style = design.typography.caption
                    )
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when LocalContext does
                    // not resolve to an Activity.
                    TextButton(onClick = {
                        context.startActivity(
                            Intent(context, CustomBackgroundActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }) {
                        Text(stringResource(R.string.theme_custom_bg_pick))
                    }
                    // The clear button appears only while a custom background is set in the theme
                    // state.
                    if (theme.customBackground != null) {
                        // Two steps are needed: the store is cleared first, then the theme state's
                        // reference is set to null so the button hides and the page stops showing
                        // the background.
                        TextButton(onClick = {
                            CustomBackgroundStore.clear()
                            themeController.update(
                                theme.copy(customBackground = null)
                            )
                        }) {
                            Text(stringResource(R.string.theme_custom_bg_clear))
                        }
                    }
                }
            }
        }
        item {
            SettingsGroup(stringResource(R.string.section_lyric_processing)) {
                // Each switch shows its field from the settings state and sends the new value with
                // the matching SettingsToggle key; the switch moves only once the controller
                // publishes the changed state.
                ToggleRow(
                    stringResource(R.string.settings_network_title),
                    settings.network
                ) { settingsController.setToggle(SettingsToggle.NETWORK, it) }
                HorizontalDivider()
                ToggleRow(
                    stringResource(R.string.inject_translation),
                    settings.translation
                ) { settingsController.setToggle(SettingsToggle.TRANSLATION, it) }
                HorizontalDivider()
                ToggleRow(
                    stringResource(R.string.prefer_word_timing),
                    settings.wordTiming
                ) {
                    settingsController.setToggle(SettingsToggle.WORD_TIMING, it)
                }
                // Hiding the fallback switch does not change settings.clockFallback, so the value
                // it held is kept and shown again when word timing is turned back on.
                AnimatedVisibility(
                    settings.wordTiming,
                    enter = fadeIn() + expandVertically(),
                    exit = fadeOut() + shrinkVertically()
                ) {
                    Column {
                        HorizontalDivider()
                        ToggleRow(
                            stringResource(R.string.clock_line_fallback),
                            settings.clockFallback
                        ) {
                            settingsController.setToggle(SettingsToggle.CLOCK_FALLBACK, it)
                        }
                    }
                }
                HorizontalDivider()
                ToggleRow(
                    stringResource(R.string.settings_section_debug),
                    settings.debug
                ) { settingsController.setToggle(SettingsToggle.DEBUG, it) }
            }
        }
        item {
            SettingsGroup(stringResource(R.string.settings_section_ai)) {
                // The receiver lambda lets callers write copy(...) straight against the current
                // SettingsUiState, and the controller applies it to its own state; saving is a
                // separate step.
                fun updateAi(update: SettingsUiState.() -> SettingsUiState) {
                    settingsController.updateAi { it.update() }
                }
                // Turning AI off only hides the fields below; the endpoint, key, model and target
                // stay in the state.
                ToggleRow(
                    stringResource(R.string.settings_ai_enable),
                    settings.aiEnabled
                ) { updateAi { copy(aiEnabled = it) } }
                AnimatedVisibility(
                    settings.aiEnabled,
                    enter = fadeIn() + expandVertically(),
                    exit = fadeOut() + shrinkVertically()
                ) {
                    Column {
                        TextFieldRow(
                            stringResource(R.string.settings_ai_endpoint),
                            settings.aiEndpoint
                        ) { updateAi { copy(aiEndpoint = it) } }
                        // The third argument masks the key on screen; the text passed to updateAi
                        // is unchanged.
                        TextFieldRow(
                            stringResource(R.string.settings_ai_key),
                            settings.aiKey,
                            true
                        ) { updateAi { copy(aiKey = it) } }
                        TextFieldRow(
                            stringResource(R.string.settings_ai_model),
                            settings.aiModel
                        ) { updateAi { copy(aiModel = it) } }
                        TextFieldRow(
                            stringResource(R.string.settings_ai_target),
                            settings.aiTarget
                        ) { updateAi { copy(aiTarget = it) } }
                        // Field edits only update state through updateAi; this button is what
                        // commits them through saveAi.
                        Button(
                            {
                                // saveAi returns false when it refuses to save, and the only
                                // feedback is this short toast; a true result shows nothing.
                                if (!settingsController.saveAi()) {
                                    Toast.makeText(
                                        context,
                                        context.getString(
                                            R.string.settings_ai_missing
                                        ),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            },
                            Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp)
                        ) {
                            Text(stringResource(R.string.settings_ai_save))
                        }
                    }
                }
            }
        }
        item {
            SettingsGroup(stringResource(R.string.section_local_data)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            stringResource(R.string.lyric_cache),
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // cached is passed as a format argument, so the string resource decides
                        // how the count is worded.
                        Text(
                            stringResource(R.string.cached_songs, cached),
                            style = design.typography.caption
                        )
                    }
                    // The count is shown in the button label too, and the actual clearing is done
                    // by the caller's onClearCache, which is expected to pass a new cached value
                    // back in.
                    TextButton(onClick = onClearCache) {
                        Text(stringResource(R.string.clear_cache, cached))
                    }
                }
                HorizontalDivider()
                LinkRow(
                    stringResource(R.string.priority_title),
                    onClick = onPriority
                )
            }
        }
        item {
            SettingsGroup(stringResource(R.string.action_language)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The language is passed as a fixed code, ZH here and EN below. onLanguage
                    // decides what to do with it.
                    Button(
                        onClick = { onLanguage(LanguageStore.ZH) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(16.dp)
                    ) { Text(stringResource(R.string.language_zh)) }
                    Button(
                        onClick = { onLanguage(LanguageStore.EN) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(16.dp)
                    ) { Text(stringResource(R.string.language_en)) }
                }
            }
        }
        item {
            // Tapping anywhere on the card opens the About dialog through showAbout.
            GlassSurface(Modifier.clickable { showAbout = true }) {
                Text(
                    stringResource(R.string.about_title),
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    stringResource(R.string.settings_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE),
                    style = design.typography.caption
                )
            }
        }
    }
    // Placed after the LazyColumn, not inside an item, so the dialog does not depend on its card
    // being on screen; the lambda is the dismiss path that resets showAbout.
    AboutDialog(showAbout) { showAbout = false }
}

/** A titled card that groups related settings. */
@Composable
private fun SettingsGroup(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The title sits outside the card with 4dp of start padding, and the content lambda is handed
    // to GlassSurface unchanged, so its children lay out in that surface's column.
    val design = LocalAppDesign.current
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, style = design.typography.label, modifier = Modifier.padding(start = 4.dp))
        GlassSurface(content = content)
    }
}

/** One option of a segmented choice; the selected one is filled with the primary colour. */
@Composable
private fun Choice(text: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val design = LocalAppDesign.current
    // The caller's modifier comes first, so a weight set by the row applies to the whole rounded
    // box, clip and click area included.
    Box(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) design.colors.primary else design.colors.surface.copy(alpha = 0.4f))
            .border(1.dp, if (selected) design.colors.primary else design.colors.outline, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp, horizontal = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        // The text colour follows selection so it contrasts with the fill: onPrimary on the
        // primary fill, onSurface otherwise.
        Text(
            text,
            color = if (selected) design.colors.onPrimary else design.colors.onSurface,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/**
 * Renders a title with a switch at the row's end; the row holds no state, so the switch shows
 * whatever checked the caller passes, and onChange receives the requested new value.
 */
@Composable
private fun ToggleRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title take all width the switch does not use, keeping every switch
        // aligned at the right edge.
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/** A labelled text field; [hidden] masks the text, as for an API key. */
@Composable
private fun TextFieldRow(label: String, value: String, hidden: Boolean = false, onChange: (String) -> Unit) {
    // singleLine keeps each field one line high; the password transformation only changes what is
    // drawn, and onChange still receives the typed text.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
        shape = RoundedCornerShape(14.dp)
    )
}

/**
 * Renders a full-width row that runs onClick when tapped, with a chevron at the end marking it as
 * a link to another page.
 */
@Composable
private fun LinkRow(title: String, onClick: () -> Unit) {
    // clickable comes before padding, so the 12dp of vertical padding is inside the touch area as
    // well.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The chevron has no content description, leaving the title as the only text read for the
        // row.
        Icon(Icons.Filled.ChevronRight, null, tint = LocalAppDesign.current.colors.onSurfaceVariant)
    }
}
