/*
 * Handles two broadcast actions, each by calling goAsync, running the work on the single
 * UniversalAppIo thread and finishing the pending result in a finally block, so the broadcast is
 * released even when the work throws. A snapshot update writes the JSON extra to
 * UniversalSnapshotStore and records its parsed form in lyric history. A bindings sync request
 * pushes the stored bound packages to the system. Other actions are ignored.
 */
package io.github.valdano.lyricon.universal.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 接收歌词快照更新与播放器绑定同步请求，并在 [UniversalAppIo] 后台线程中处理。
 */
class SnapshotReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "io.github.valdano.lyricon.universal.provider.ACTION_SNAPSHOT_UPDATE" -> {
                val json = intent.getStringExtra("extra_snapshot")
                val app = context.applicationContext
                val pending = goAsync()
                UniversalAppIo.execute {
                    try {
                        // The write and the history record sit in separate runCatching blocks, so
                        // a failure in one does not skip the other, and a missing extra skips
                        // both.
                        runCatching { json?.let(UniversalSnapshotStore::write) }
                        json?.let {
                            runCatching {
                                UniversalLyricHistory.record(app, UniversalSnapshotUi.parse(it))
                            }
                        }
                    } finally {
                        pending.finish()
                    }
                }
            }
            "io.github.valdano.lyricon.universal.provider.ACTION_REQUEST_PLAYER_BINDINGS_SYNC" -> {
                val app = context.applicationContext
                val pending = goAsync()
                UniversalAppIo.execute {
                    try {
                        runCatching {
                            UniversalBindingStore.syncToSystem(
                                app,
                                UniversalBindingStore.getBoundPackages(app)
                            )
                        }
                    } finally {
                        pending.finish()
                    }
                }
            }
        }
    }
}
