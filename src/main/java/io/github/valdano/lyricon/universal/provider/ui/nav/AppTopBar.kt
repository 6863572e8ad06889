/*
 * Wraps the Material 3 top app bar in the app design's typography and colors. The title slot
 * stacks the optional subtitle under the title in the label style. The container is transparent,
 * so whatever the screen draws behind it shows through. The back button appears only when a
 * callback is given, and the screen's actions fill the action row, tinted onSurface.
 */
package io.github.valdano.lyricon.universal.provider.ui.nav

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import io.github.valdano.lyricon.universal.provider.R
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign

/**
 * Transparent top bar: the title with an optional subtitle, a back button when onBack is given,
 * and the screen's actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    subtitle: String?,
    onBack: (() -> Unit)?,
    actions: @Composable RowScope.() -> Unit,
) {
    val design = LocalAppDesign.current
    TopAppBar(
        title = {
            Column {
                Text(title, style = design.typography.title)
                // A null subtitle leaves the title alone, but an empty string still adds an empty
                // second line.
                if (subtitle != null) Text(subtitle, style = design.typography.label)
            }
        },
        navigationIcon = {
            if (onBack != null) {
                // Without onBack, the navigation slot stays empty and the title moves to the
                // start.
                IconButton(onClick = onBack) {
                    // The content description comes from a string resource, so screen readers
                    // announce the button in the app's language.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back), tint = design.colors.onSurface)
                }
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent, actionIconContentColor = design.colors.onSurface),
    )
}
