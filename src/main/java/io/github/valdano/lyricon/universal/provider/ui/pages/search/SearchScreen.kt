/*
 * Lets the user search lyric candidates for the current track, narrow them by source, bind one to
 * the track, or mark the track as having no lyric. The query, results, status text, busy flag and
 * chosen source are held in Compose state. Search, bind and mark-no-lyric each launch a coroutine
 * in the composition's scope. Each one runs its controller call on Dispatchers.IO, then returns to
 * the caller's context to update state, show a toast or invoke a callback. The shown list is
 * filtered from the stored candidates on every recomposition, so switching the source chip never
 * repeats a search.
 */
package io.github.valdano.lyricon.universal.provider.ui.pages.search

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.github.valdano.lyricon.universal.provider.R
import io.github.valdano.lyricon.universal.provider.api.SearchCandidate
import io.github.valdano.lyricon.universal.provider.ui.controller.CurrentTrack
import io.github.valdano.lyricon.universal.provider.ui.controller.SearchController
import io.github.valdano.lyricon.universal.provider.ui.design.AppDimens
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign
import io.github.valdano.lyricon.universal.provider.ui.glass.GlassSurface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun SearchScreen(controller: SearchController, current: CurrentTrack, onBound: () -> Unit, onNoLyric: () -> Unit) {
    val context = LocalContext.current
    val design = LocalAppDesign.current
    val scope = rememberCoroutineScope()
    // These states use remember, not rememberSaveable, so they survive recomposition but are reset
    // when the screen leaves composition or its activity is recreated.
    val query = remember { mutableStateOf("") }
    val candidates = remember { mutableStateOf<List<SearchCandidate>>(emptyList()) }
    val status = remember { mutableStateOf("") }
    val searching = remember { mutableStateOf(false) }
    // A null value means no source filter; otherwise the value is matched as a substring of each
    // candidate's source.
    val selectedSource = remember { mutableStateOf<String?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(AppDimens.pagePadding, 4.dp, AppDimens.pagePadding, 24.dp), verticalArrangement = Arrangement.spacedBy(AppDimens.itemSpacing)) {
        item {
            GlassSurface {
                OutlinedTextField(value = query.value, onValueChange = { query.value = it }, modifier = Modifier.fillMaxWidth(), placeholder = { Text(stringResource(R.string.search_songs_hint)) }, singleLine = true, shape = RoundedCornerShape(16.dp))
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // A blank query does nothing. Setting searching to true disables this button,
                    // so no second search can start until the first one's results are stored. The
                    // status then reports the result count, for example a list of 5 candidates
                    // formats search_results with 5.
                    Button(onClick = { if (query.value.isBlank()) return@Button; searching.value = true; status.value = context.getString(R.string.searching_sources); scope.launch { val result = withContext(Dispatchers.IO) { controller.search(query.value) }; candidates.value = result; status.value = context.getString(R.string.search_results, result.size); searching.value = false } }, modifier = Modifier.weight(1f), enabled = !searching.value, shape = RoundedCornerShape(14.dp)) { Text(stringResource(R.string.action_search)) }
                    // This button has no busy flag, so each tap calls markNoLyric again. The toast
                    // and onNoLyric run only after the IO call returns.
                    Button(onClick = { scope.launch { withContext(Dispatchers.IO) { controller.markNoLyric(current) }; Toast.makeText(context, context.getString(R.string.toast_no_lyric), Toast.LENGTH_SHORT).show(); onNoLyric() } }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(14.dp)) { Text(stringResource(R.string.confirm_no_lyric)) }
                }
                // While a search runs, the loading indicator takes the place of the status text.
                // Before the first search the status is blank, so nothing is shown here.
                if (searching.value) { Spacer(Modifier.height(6.dp)); LoadingIndicator(modifier = Modifier.size(20.dp), color = design.colors.primary) }
                else if (status.value.isNotBlank()) { Spacer(Modifier.height(6.dp)); Text(status.value, style = design.typography.caption) }
                Spacer(Modifier.height(10.dp))
                Text(stringResource(R.string.search_sources), style = design.typography.label)
                Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Each pair holds a display label and a filter value, and the "all" chip maps
                    // to null. A chip is selected when its value equals selectedSource.
                    listOf(stringResource(R.string.filter_all) to null, stringResource(R.string.source_qq) to "QQ", stringResource(R.string.source_netease) to "\u7f51\u6613\u4e91", stringResource(R.string.source_apple) to "Apple").forEach { (label, value) ->
                        FilterChip(selected = selectedSource.value == value, onClick = { selectedSource.value = value }, label = { Text(label) })
                    }
                }
            }
        }
        // Matching ignores case, so the filter value "QQ" also keeps a candidate whose source is
        // "qq". The non-null assertion is only reached when selectedSource is not null.
        val shown = if (selectedSource.value == null) candidates.value else candidates.value.filter { it.source.contains(selectedSource.value!!, ignoreCase = true) }
        // LazyColumn needs keys that are unique among the items, so source plus id must differ for
        // every shown candidate.
        items(shown, key = { it.source + it.id }) { candidate ->
            GlassSurface(modifier = Modifier.clickable {
                scope.launch {
                    // bind reports success as a Boolean. Only on success does the screen call
                    // onBound; on failure it just shows a toast.
                    val ok = withContext(Dispatchers.IO) { controller.bind(candidate, current) }
                    if (ok) { Toast.makeText(context, context.getString(R.string.toast_lyric_bound), Toast.LENGTH_SHORT).show(); onBound() }
                    else Toast.makeText(context, context.getString(R.string.toast_lyric_failed), Toast.LENGTH_SHORT).show()
                }
            }) {
                Text(candidate.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Artist and album are joined with a middle dot, which is shown even when either
                // field is empty.
                Text("${candidate.artist} \u00b7 ${candidate.album}", maxLines = 1, overflow = TextOverflow.Ellipsis, style = design.typography.caption)
                Text(candidate.source, color = design.colors.primary, style = design.typography.caption)
            }
        }
    }
}
