/*
 * Shows a reorderable list of lyrics sources, each with an on/off switch, and saves the enabled
 * ones in their on-screen order. On first composition it reads the stored source configuration on
 * UniversalAppIo.dispatcher. It then orders four fixed source ids so configured ones come first,
 * in their stored order, and switches on only the configured ones. A long-press drag moves a row
 * through the list state by whole row steps. Save keeps the enabled ids in list order, passes them
 * with the current settings to SourceConfigBroadcaster.savePriority, shows a toast and calls
 * onSaved.
 */
package io.github.valdano.lyricon.universal.provider.ui.pages.priority

import android.widget.Toast
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import io.github.valdano.lyricon.universal.provider.LyricsSourceConfigStore
import io.github.valdano.lyricon.universal.provider.R
import io.github.valdano.lyricon.universal.provider.UniversalAppIo
import io.github.valdano.lyricon.universal.provider.ui.controller.SettingsController
import io.github.valdano.lyricon.universal.provider.ui.controller.SourceConfigBroadcaster
import io.github.valdano.lyricon.universal.provider.ui.design.AppDimens
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign
import io.github.valdano.lyricon.universal.provider.ui.glass.GlassSurface
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

@Composable
fun PriorityScreen(
    settingsController: SettingsController,
    onSaved: () -> Unit,
) {
    val context = LocalContext.current
    val design = LocalAppDesign.current
    val settings by settingsController.state.collectAsState()
    // Source ids in display order; dragging rewrites this list and Save reads it.
    var sources by remember { mutableStateOf(emptyList<String>()) }
    // Switch state per id. Lookups compare with true, so an id missing from the map counts as off.
    var enabled by remember { mutableStateOf(emptyMap<String, Boolean>()) }
    var loaded by remember { mutableStateOf(false) }
    // Id of the row being dragged, or null; it raises that row's zIndex, shadow and offset.
    var draggingId by remember { mutableStateOf<String?>(null) }
    // Pixels the dragged row is drawn away from its slot. It shrinks by whole steps whenever the
    // row moves to a new index.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // Last measured row height; it stays 0 until a row has been laid out.
    var rowHeightPx by remember { mutableFloatStateOf(0f) }
    val density = LocalDensity.current
    // Must equal the spacedBy(6.dp) gap between rows, or the drag step drifts from the real row
    // pitch.
    val rowSpacingPx = with(density) { 6.dp.toPx() }

    // Keyed on Unit, so the stored configuration is read once each time the screen enters
    // composition.
    LaunchedEffect(Unit) {
        val configured = withContext(UniversalAppIo.dispatcher) {
            LyricsSourceConfigStore.read(context)
        }
        val all = listOf("QQ", "NETEASE", "APPLE_MUSIC", "SHARED_CACHE")
        // Unconfigured ids sort last, and the stable sort keeps their order from all. Configured
        // ["NETEASE","QQ"] gives NETEASE, QQ, APPLE_MUSIC, SHARED_CACHE. Configured ids not in all
        // are dropped.
        sources = all.sortedBy { configured.indexOf(it).let { idx -> if (idx < 0) Int.MAX_VALUE else idx } }
        enabled = all.associateWith { it in configured }
        // Save stays disabled until here, so it cannot run while sources is still empty and store
        // an empty selection.
        loaded = true
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = AppDimens.pagePadding, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.drag_to_reorder), modifier = Modifier.padding(bottom = 10.dp), style = design.typography.caption)
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            sources.forEachIndexed { index, id ->
                key(id) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 70.dp)
                            .onSizeChanged { if (it.height > 0) rowHeightPx = it.height.toFloat() }
                            .zIndex(if (draggingId == id) 1f else 0f)
                            .offset { IntOffset(0, if (draggingId == id) dragOffset.roundToInt() else 0) }
                            .shadow(if (draggingId == id) 8.dp else 0.dp, RoundedCornerShape(AppDimens.cardRadius))
                            .clip(RoundedCornerShape(AppDimens.cardRadius))
                            .pointerInput(id, rowSpacingPx) {
                                // Dragging starts only after a long press. Start, end and cancel
                                // all reset the offset, so a row snaps back into its slot on
                                // release.
                                detectDragGesturesAfterLongPress(
                                    onDragStart = {
                                        draggingId = id
                                        dragOffset = 0f
                                    },
                                    onDragEnd = {
                                        draggingId = null
                                        dragOffset = 0f
                                    },
                                    onDragCancel = {
                                        draggingId = null
                                        dragOffset = 0f
                                    },
                                ) { change, amount ->
                                    change.consume()
                                    // Falls back to 80dp if no row has been measured yet.
                                    val rowH = if (rowHeightPx > 0f) rowHeightPx else 80.dp.toPx()
                                    dragOffset += amount.y
                                    // Looked up on every event because earlier events in the same
                                    // drag may already have moved the row.
                                    val from = sources.indexOf(id)
                                    if (from < 0) return@detectDragGesturesAfterLongPress
                                    // Move the row by as many full row steps as the drag has covered
                                    val step = rowH + rowSpacingPx
                                    // toInt truncates toward zero, so the row moves only after a
                                    // full step. With a 216px step, an offset of 450 gives 2 and
                                    // an offset of -230 gives -1.
                                    val movePos = (dragOffset / step).toInt()
                                    // Clamped to the list ends; past the ends the offset keeps
                                    // growing instead of moving the row.
                                    val to = (from + movePos).coerceIn(0, sources.lastIndex)
                                    if (to != from) {
                                        // A new list is built and assigned so the state change is
                                        // observed and the rows recompose in the new order.
                                        val mutable = sources.toMutableList()
                                        val item = mutable.removeAt(from)
                                        mutable.add(to, item)
                                        sources = mutable
                                        // Removes the distance the row actually moved, keeping it
                                        // under the finger. From 1 to 3 with a 216px step, an
                                        // offset of 450 becomes 18.
                                        dragOffset -= (to - from) * step
                                    }
                                }
                            },
                    ) {
                        GlassSurface {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.MusicNote, contentDescription = null, tint = design.colors.primary)
                                Spacer(Modifier.width(10.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(sourceLabel(id))
                                    // One-based position, updated as rows are reordered.
                                    Text(
                                        stringResource(R.string.priority_position, index + 1),
                                        style = design.typography.caption,
                                    )
                                }
                                Switch(
                                    checked = enabled[id] == true,
                                    onCheckedChange = { enabled = enabled + (id to it) },
                                )
                                Spacer(Modifier.width(8.dp))
                                Icon(Icons.Filled.DragHandle, contentDescription = stringResource(R.string.drag_handle), tint = design.colors.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Only enabled ids are saved, in their current order; disabled sources are left out
        // entirely.
        Button(
            onClick = {
                val selected = sources.filter { enabled[it] == true }
                SourceConfigBroadcaster.savePriority(context, selected, settings)
                Toast.makeText(context, context.getString(R.string.toast_priority_saved), Toast.LENGTH_SHORT).show()
                onSaved()
            },
            modifier = Modifier.fillMaxWidth().height(54.dp),
            enabled = loaded,
            shape = RoundedCornerShape(18.dp),
        ) { Text(stringResource(R.string.save_order)) }
    }
}

/**
 * Maps ids to display names; any id other than the three named ones shows the shared cache label.
 */
@Composable
private fun sourceLabel(id: String): String = when (id) {
    "NETEASE" -> stringResource(R.string.source_netease)
    "QQ" -> stringResource(R.string.source_qq)
    "APPLE_MUSIC" -> stringResource(R.string.source_apple)
    else -> stringResource(R.string.source_shared_cache)
}
