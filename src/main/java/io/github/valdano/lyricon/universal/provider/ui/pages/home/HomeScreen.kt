package io.github.valdano.lyricon.universal.provider.ui.pages.home

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.valdano.lyricon.universal.provider.R
import io.github.valdano.lyricon.universal.provider.UniversalAppIo
import io.github.valdano.lyricon.universal.provider.UniversalLyricHistory
import io.github.valdano.lyricon.universal.provider.ui.design.AppDimens
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign
import io.github.valdano.lyricon.universal.provider.ui.glass.GlassSurface
import kotlinx.coroutines.withContext

/**
 * Renders the home page from three inputs: a string-keyed snapshot of the current track, an
 * optional artwork bitmap and a cached-song count. Recent history is not passed in; it is read on
 * UniversalAppIo.dispatcher and kept in local state, so the list can update after the first frame.
 */
@Composable
fun HomeScreen(snapshot: Map<String, String>, artwork: Bitmap?, cachedSongs: Int) {
    val context = LocalContext.current
    val design = LocalAppDesign.current
    // A stored value of "(missing)" counts as absent. For example, a title of "(missing)" becomes
    // "", and the hero card then shows the track placeholder instead.
    val title = snapshot["title"]?.takeIf { it != "(missing)" }.orEmpty()
    val artist = snapshot["artist"]?.takeIf { it != "(missing)" }.orEmpty()
    // Only the text after the last slash is kept, so "a/b/Provider" becomes "Provider". A value
    // with no slash is kept whole, and an absent key gives "".
    val source = snapshot["lyricSource"].orEmpty().substringAfterLast('/')
    // Any status other than the three known values falls to the fetching label. This includes an
    // absent key and an unexpected string.
    val lyricState = when (snapshot["lyricStatus"]) {
        "success" -> stringResource(R.string.lyric_status_success)
        "failed" -> stringResource(R.string.lyric_status_failed)
        "noLyric" -> stringResource(R.string.lyric_status_none)
        else -> stringResource(R.string.lyric_status_fetching)
    }
    // History starts empty, so the no-record card shows until the first load assigns a list.
    // remember keeps the value across recompositions but not when the composable leaves the
    // composition.
    var history by remember {
        mutableStateOf(emptyList<UniversalLyricHistory.Entry>())
    }

    // The effect restarts whenever the snapshot map changes by equality, and Compose cancels the
    // earlier run. Assigning to history writes Compose state, which recomposes the list with the
    // new entries.
    LaunchedEffect(snapshot) {
        withContext(UniversalAppIo.dispatcher) { history = loadHistory(context, snapshot) }
    }

    // The conversion is cached for each artwork instance, so recomposing for a new history or
    // status does not wrap the same bitmap again.
    val image = remember(artwork) { artwork?.asImageBitmap() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(AppDimens.pagePadding, 4.dp, AppDimens.pagePadding, 24.dp),
        verticalArrangement = Arrangement.spacedBy(AppDimens.itemSpacing),
    ) {
        // The hero card is 300dp tall and clipped to the cover radius. Its children stack in Box
        // order: artwork or gradient first, then the darkening scrim, then the text column on top.
        item {
            Box(
                Modifier.fillMaxWidth().height(300.dp)
                    .clip(RoundedCornerShape(AppDimens.coverRadius))
                    .background(design.colors.wallpaperA),
            ) {
                // Cropping fills the whole card without stretching, cutting off any overflow on
                // the longer axis.
                if (image != null) {
                    Image(
                        bitmap = image,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // With no artwork, a diagonal gradient from primary to wallpaperB takes the
                    // image's place, so the card never shows only the flat wallpaperA background.
                    Box(
                        Modifier.fillMaxSize().background(
                            Brush.linearGradient(
                                listOf(design.colors.primary, design.colors.wallpaperB),
                            ),
                        ),
                    )
                }
                // This scrim runs from transparent at the top to 80% black at the bottom. It is
                // drawn after the image so it darkens the area under the white text.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f)),
                        ),
                    ),
                )
                // The column sits at the bottom-start corner, the darkest part of the scrim, with
                // 20dp inset from the card edges.
                Column(
                    modifier = Modifier.align(Alignment.BottomStart).padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A blank title, including the "(missing)" case, falls back to the
                    // placeholder. The title is capped at two lines with an ellipsis.
                    Text(
                        text = title.ifBlank { stringResource(R.string.track_placeholder) },
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 34.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // The artist is limited to one line. With no overflow given, a longer name is
                    // clipped rather than ellipsized.
                    Text(
                        text = artist.ifBlank { stringResource(R.string.artist_placeholder) },
                        color = Color.White.copy(alpha = 0.82f),
                        fontSize = 16.sp,
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(8.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The clip comes before the background, so the translucent chip fill
                        // follows the 10dp rounded corners.
                        Text(
                            lyricState,
                            color = Color.White,
                            fontSize = 12.sp,
                            modifier = Modifier.clip(RoundedCornerShape(10.dp))
                                .background(Color.White.copy(alpha = 0.18f))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        )
                        // A dash stands in when the source segment is blank.
                        Text(
                            source.ifBlank { "—" },
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }
        // The two status cards share the row equally through weight(1f) each.
        item {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                GlassSurface(modifier = Modifier.weight(1f)) {
                    // This card shows fixed strings only; nothing here reads the snapshot.
                    Text(stringResource(R.string.lsp_ok), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                    Text(
                        stringResource(R.string.lyricon_sync),
                        color = design.colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                GlassSurface(modifier = Modifier.weight(1f)) {
                    // cachedSongs is passed as the format argument of the cached_songs string
                    // resource.
                    Text(
                        stringResource(R.string.cached_songs, cachedSongs),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        stringResource(R.string.lyric_cache),
                        color = design.colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        item {
            Text(stringResource(R.string.recent_cache), style = design.typography.label, modifier = Modifier.padding(start = 4.dp, top = 6.dp))
        }
        // One placeholder card replaces the rows when history is empty. That covers both a truly
        // empty record and the time before the first load finishes.
        if (history.isEmpty()) item {
            GlassSurface {
                Text(
                    stringResource(R.string.no_record),
                    color = design.colors.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        } else {
            // At most five entries are shown, in the order read returns them. take copes with
            // shorter lists.
            val recent = history.take(5)
            // The key is the title and artist joined by a NUL separator, so "ab"+"c" and "a"+"bc"
            // stay apart. LazyColumn requires every key to be unique within the list.
            items(
                recent,
                key = { entry -> "${entry.title}\u0000${entry.artist}" },
            ) { entry ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier,
                ) {
                    // The weighted column takes the leftover width, which keeps the source label
                    // pinned at the row's end.
                    Column(Modifier.weight(1f)) {
                        Text(entry.title, fontWeight = FontWeight.SemiBold)
                        Text(
                            entry.artist.ifBlank { "—" },
                            color = design.colors.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // The entry source is cut to its last path segment in the same way as the hero
                    // card's source.
                    Text(entry.source.substringAfterLast('/'), color = design.colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** The recorded history; the snapshot only keys the reload, since the receiver records it. */
private fun loadHistory(context: Context, snapshot: Map<String, String>): List<UniversalLyricHistory.Entry> =
    UniversalLyricHistory.read(context)
