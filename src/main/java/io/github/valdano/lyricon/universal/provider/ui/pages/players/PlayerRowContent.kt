/*
 * Draws one row of the player list: the app icon or a placeholder, the app label with a package
 * subtitle, and a switch showing whether the package is in the bound set. The icon state starts
 * out null and is filled asynchronously by a PlayerIconLoader launched from a LaunchedEffect. The
 * switch reads the shared bound set and writes it back through a PlayerToggle, so anything reading
 * that state recomposes after a toggle.
 */
package io.github.valdano.lyricon.universal.provider.ui.pages.players

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.github.valdano.lyricon.universal.provider.ui.AppItemUi
import io.github.valdano.lyricon.universal.provider.ui.controller.PlayerBindingController
import io.github.valdano.lyricon.universal.provider.ui.design.AppDesign
import io.github.valdano.lyricon.universal.provider.ui.design.AppDimens

internal class PlayerRowContent(
    private val app: AppItemUi,
    private val context: Context,
    private val design: AppDesign,
    private val controller: PlayerBindingController,
    private val bound: MutableState<Set<String>>
) {
    @Composable
    fun ColumnScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Keyed on the package name, so a row reused for another app starts again from null
            // and shows the placeholder rather than the previous app's icon.
            val icon = remember(app.packageName) { mutableStateOf<Bitmap?>(null) }
            // Converts 36dp to whole pixels for the current screen, e.g. 108 px at density 3.0, so
            // the loaded bitmap matches the drawn size.
            val iconPx = with(LocalDensity.current) { 36.dp.roundToPx() }
            val iconLoader = remember(icon, context, app, iconPx) { PlayerIconLoader(context, app, iconPx, icon) }
            // Restarts only when the package changes, and leaving composition cancels a load that
            // is still pending.
            LaunchedEffect(app.packageName) { iconLoader.load() }
            // Fall back to a generic player icon until the app icon has loaded
            icon.value?.let { bmp ->
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = app.label,
                    modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp))
                )
            } ?: Icon(
                Icons.Filled.PlayCircle,
                contentDescription = null,
                modifier = Modifier.size(AppDimens.iconMedium),
                tint = design.colors.primary
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text all remaining width, so long labels are ellipsized instead
            // of pushing the switch off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = app.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The user label and the package are joined by a middle dot, e.g. "Work ·
                // com.example.player". A blank or whitespace-only user label shows just the
                // package.
                Text(
                    text = if (app.userLabel.isBlank()) app.packageName else app.userLabel + " · " + app.packageName,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = design.typography.caption
                )
            }
            // Recomputed from the shared set on each recomposition, so the switch also follows
            // changes made elsewhere.
            val checked = bound.value.contains(app.packageName)
            // PlayerToggle is itself the (Boolean) -> Unit callback, and remembering it keeps one
            // instance across recompositions.
            val toggle = remember(controller, app) { PlayerToggle(controller, app, bound) }
            Switch(checked = checked, onCheckedChange = toggle)
        }
    }
}
