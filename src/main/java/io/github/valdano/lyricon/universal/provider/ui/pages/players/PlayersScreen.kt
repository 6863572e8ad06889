/*
 * Shows a searchable, filterable list of apps that can be bound as players, with bound apps listed
 * first and outlined. On first composition it asks the controller once for the app list and the
 * bound package names, then keeps both in local Compose state. Filtering and the bound/unbound
 * split are recomputed from that state on every recomposition. Each row draws its body through
 * PlayerRowContent, which is handed the shared boundState, and a tap on the row asks the
 * controller to open that app.
 */
package io.github.valdano.lyricon.universal.provider.ui.pages.players

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.valdano.lyricon.universal.provider.R
import io.github.valdano.lyricon.universal.provider.ui.AppItemUi
import io.github.valdano.lyricon.universal.provider.ui.controller.PlayerBindingController
import io.github.valdano.lyricon.universal.provider.ui.design.AppDesign
import io.github.valdano.lyricon.universal.provider.ui.design.AppDimens
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign
import io.github.valdano.lyricon.universal.provider.ui.glass.GlassSurface

@Composable
fun PlayersScreen(controller: PlayerBindingController)
{
    val context = LocalContext.current
    val design = LocalAppDesign.current
    var apps by remember { mutableStateOf<List<AppItemUi>>(emptyList()) }
    // Kept as a State holder rather than only a delegate, so the same object can be handed to
    // every row's content while `bound` reads and writes through it.
    val boundState = remember { mutableStateOf<Set<String>>(emptySet()) }
    var bound by boundState
    var query by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var showSystem by remember { mutableStateOf(false) }
    // Defaults hide system apps and show only the current user's apps, so the first list can be
    // shorter than what load returned.
    var primaryUserOnly by remember { mutableStateOf(true) }
    var showMenu by remember { mutableStateOf(false) }
    // Keyed on Unit, so load runs once while the screen stays in composition; apps and bound are
    // only set after it returns, and loading stays true until then.
    LaunchedEffect(Unit) {
        val data = controller.load()

        apps = data.apps
        bound = data.bound
        loading = false
    }
    // All three conditions must hold. A blank query, spaces included, lets every app through;
    // otherwise a case-insensitive substring of the label or the package name is enough, so "mus"
    // matches a label "Music" or a package ending in "music".
    val filtered = apps.filter { app ->
        (!primaryUserOnly || app.isCurrentUser) &&
                (showSystem || !app.isSystemApp) &&
                (query.isBlank() ||
                        app.label.contains(query, ignoreCase = true) ||
                        app.packageName.contains(query, ignoreCase = true)
                        )
    }
    // Bound apps are listed before the others
    // Partition keeps the original order within each half. Binding is matched by package name
    // only, so every user's copy of a bound package lands in the bound half.
    val (boundPart, unboundPart) = filtered.partition { bound.contains(it.packageName) }

    // The row's switch writes through PlayerToggle into boundState, so the partition above
    // follows at once; a tap elsewhere on the row runs onClick.
    @Composable
    fun AppRow(item: AppItemUi, design: AppDesign, bound: Boolean, onClick: () -> Unit) {
        // Remembered per item and design, so a new content object is built only when the row's app
        // or the design changes, not on every recomposition.
        val content = remember(item, design) { PlayerRowContent(item, context, design, controller, boundState) }
        GlassSurface(
            modifier = Modifier
                .clickable(onClick = onClick)
                .then(if (bound) Modifier.border(1.5.dp, design.colors.primary, RoundedCornerShape(AppDimens.cardRadius)) else Modifier),
        ) {
            // Content is called with the content object as its receiver, which `with` supplies.
            with(content) { Content() }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = AppDimens.pagePadding,
            top = 4.dp,
            end = AppDimens.pagePadding,
            bottom = 24.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(AppDimens.itemSpacing),
    ) {
        // First list item: a right-aligned overflow button whose dropdown holds the filter
        // toggles.
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(
                        onClick = { showMenu = true },
                    ) {
                        Icon(
                            imageVector = Icons.Filled.MoreVert,
                            contentDescription = "Filter options",
                        )
                    }
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false },
                    ) {
                        // Tapping an entry flips its flag but leaves showMenu true, so the menu
                        // stays open for more toggles until it is dismissed.
                        FilterMenuItem(
                            title = stringResource(R.string.filter_system_apps),
                            selected = showSystem,
                            onClick = { showSystem = !showSystem },
                        )
                        FilterMenuItem(
                            title = stringResource(R.string.filter_primary_user),
                            selected = primaryUserOnly,
                            onClick = { primaryUserOnly = !primaryUserOnly },
                        )
                    }
                }
            }
        }

        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text(stringResource(R.string.action_search)) },
                placeholder = { Text(stringResource(R.string.search_apps_hint)) },
                shape = RoundedCornerShape(18.dp),
            )
        }

        // While loading, a single text item follows the header and the search field in place of
        // the rows.
        if (loading) {
            item {
                Text(
                    text = stringResource(R.string.loading_apps),
                )
            }
        } else {
            // The two halves are read as one list: indexes below boundPart.size come from the
            // bound half, and the rest are shifted down into the unbound half. With 2 bound and 5
            // unbound apps, count is 7 and index 3 reads unboundPart[1].
            items(
                count = boundPart.size + unboundPart.size,
                key = { index ->
                    val app = if (index < boundPart.size) {
                        boundPart[index]
                    } else {
                        unboundPart[index - boundPart.size]
                    }
                    "${app.packageName}|${app.userLabel}"
                },
            ) { index ->
                val app = if (index < boundPart.size) {
                    boundPart[index]
                } else {
                    unboundPart[index - boundPart.size]
                }
                // The bound flag is read from the current set on each composition, so the outline
                // follows changes to boundState.
                AppRow(
                    item = app,
                    design = design,
                    bound = app.packageName in bound,
                    onClick = {
                        controller.openActivity(context, app.packageName)
                    },
                )
            }
        }
    }
}

@Composable
private fun FilterMenuItem(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The check icon appears only for a selected filter and has no description because the item's
    // text already names it.
    DropdownMenuItem(
        text = { Text(title) },
        onClick = onClick,
        trailingIcon = {
            if (selected) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                )
            }
        },
    )
}
