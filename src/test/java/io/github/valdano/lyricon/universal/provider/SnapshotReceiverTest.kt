/*
 * Robolectric tests that send the receiver's request intents to the app's own package, run the
 * main looper so the broadcast is delivered, and then check the results. The first test checks the
 * binding broadcast that comes back; the second checks the stored snapshot and the lyric history.
 */
package io.github.valdano.lyricon.universal.provider

import android.content.Intent
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SnapshotReceiverTest {
    /**
     * Only the update action is kept, so the sync request this test sends is not counted among
     * these broadcasts.
     */
    private fun bindingBroadcasts() = shadowOf(app as android.app.Application).broadcastIntents
        .filter { it.action == "io.github.valdano.lyricon.universal.provider.ACTION_UPDATE_PLAYER_BINDINGS" }

    @Test
    fun bindingSyncRequestPushesTheStoredPackages() {
        UniversalBindingStore.saveBoundPackages(app, setOf("com.b.player", "com.a.player"))
        app.sendBroadcast(
            Intent("io.github.valdano.lyricon.universal.provider.ACTION_REQUEST_PLAYER_BINDINGS_SYNC").setPackage(app.packageName),
        )
        // Robolectric delivers a sent broadcast only when the main looper runs, so nothing reaches
        // the receiver before this call.
        shadowOf(Looper.getMainLooper()).idle()
        awaitTrue { bindingBroadcasts().size == 2 }
        // The packages were saved as b then a, and the last broadcast lists them as a then b.
        assertEquals(listOf("com.a.player", "com.b.player"), bindingBroadcasts().last().getStringArrayListExtra("extra_bound_packages"))
    }

    @Test
    fun snapshotWithoutTitleIsStoredWithPlaceholdersAndNoHistory() {
        app.sendBroadcast(
            Intent("io.github.valdano.lyricon.universal.provider.ACTION_SNAPSHOT_UPDATE")
                .setPackage(app.packageName).putExtra("extra_snapshot", "{\"generation\":3}"),
        )
        shadowOf(Looper.getMainLooper()).idle()
        // The receiver works on the single IO thread; a task run after it sees its result.
        runBlocking(UniversalAppIo.dispatcher) { }
        // The snapshot JSON holds only generation 3, so title, artist and package come back as
        // placeholders, and the generation comes back as the text "3".
        assertEquals(
            mapOf("title" to "(missing)", "artist" to "(missing)", "package" to "(none)", "generation" to "3"),
            UniversalSnapshotUi.parse(UniversalSnapshotStore.read()),
        )
        assertEquals(emptyList<UniversalLyricHistory.Entry>(), UniversalLyricHistory.read(app))
    }
}
