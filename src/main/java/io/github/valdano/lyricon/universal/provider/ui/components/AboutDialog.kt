/*
 * Shows an alert with the about text followed by the version name and code. The button and an
 * outside dismiss both call onDismiss.
 */
package io.github.valdano.lyricon.universal.provider.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.github.valdano.lyricon.universal.provider.BuildConfig
import io.github.valdano.lyricon.universal.provider.R
import io.github.valdano.lyricon.universal.provider.ui.design.LocalAppDesign

/** 关于弹窗: 说明与版本号, 仅在 show 为 true 时显示. */
@Composable
fun AboutDialog(show: Boolean, onDismiss: () -> Unit) {
    // Nothing composes while hidden. The caller owns the show flag and has to clear it in
    // onDismiss, because the dialog never changes it.
    if (!show) return
    val design = LocalAppDesign.current
    // The message uses the design's body typography, so it follows the app theme rather than the
    // Material default.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.about_dismiss)) } },
        title = { Text(stringResource(R.string.about_title)) },
        text = {
            Text(
                stringResource(R.string.about_message) + "\n\n" +
                    stringResource(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE),
                style = design.typography.body,
            )
        },
    )
}
