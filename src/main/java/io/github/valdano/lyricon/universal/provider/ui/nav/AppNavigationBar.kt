/*
 * Renders a bottom bar with four fixed destinations and reports each tap to onSelect, leaving the
 * selected screen to the caller. It reads the AppDesign supplied through LocalAppDesign. That
 * design decides whether the container is translucent and which hairline colour is drawn along the
 * bar's top edge.
 */
package io.github.valdano.lyricon.universal.provider.ui.nav

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.valdano.lyricon.universal.provider.R
import io.github.valdano.lyricon.universal.provider.ui.Screen
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign

/**
 * Reusable Material 3 bottom navigation bar.
 *
 * Glass mode: surface at reduced alpha.
 * Normal mode: opaque surface.
 * A thin top hairline is drawn in both modes.
 */
@Composable
fun AppNavigationBar(
    current: Screen,
    onSelect: (Screen) -> Unit,
) {
    val design = LocalAppDesign.current
    // The order of these pairs sets the left-to-right order of the items.
    val items = listOf(
        Screen.HOME to Icons.Filled.Home,
        Screen.PLAYERS to Icons.Filled.PlayCircle,
        Screen.SEARCH to Icons.Filled.Search,
        Screen.SETTINGS to Icons.Filled.Settings,
    )

    // This is recomputed on every composition: glass on and dark gives surface at alpha 0.62,
    // glass on and light gives 0.68, and glass off keeps surface unchanged.
    val containerColor = if (design.glassEnabled)
        design.colors.surface.copy(alpha = if (design.dark) 0.62f else 0.68f)
    else
        design.colors.surface

    // Cached until the design changes: dark gives white at 14% alpha, light gives black at 6%.
    val topBorderColor = remember(design) {
        if (design.dark) Color.White.copy(alpha = 0.14f) else Color.Black.copy(alpha = 0.06f)
    }

    // The hairline runs from x 0 to the full width at y 0, with 1dp converted to pixels for the
    // current density. Zero tonal elevation keeps the container at exactly containerColor.
    NavigationBar(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // Thin top hairline — consistent across Glass and normal modes.
                drawLine(
                    color = topBorderColor,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx(),
                )
            },
        containerColor = containerColor,
        tonalElevation = 0.dp,
    ) {
        // Any screen that is not HOME, PLAYERS or SEARCH takes the settings label, which in this
        // list is only SETTINGS.
        items.forEach { (screen, icon) ->
            val label = when (screen) {
                Screen.HOME -> stringResource(R.string.nav_home)
                Screen.PLAYERS -> stringResource(R.string.nav_players)
                Screen.SEARCH -> stringResource(R.string.nav_search)
                else -> stringResource(R.string.nav_settings)
            }
            // An item shows as selected only when current equals its screen, so a current screen
            // outside the list leaves none selected.
            NavigationBarItem(
                selected = current == screen,
                onClick = { onSelect(screen) },
                icon = { Icon(icon, label) },
                label = { Text(label) },
            )
        }
    }
}
