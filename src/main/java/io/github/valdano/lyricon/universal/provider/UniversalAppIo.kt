/*
 * A single daemon thread at background priority runs tasks in submission order, and execute and
 * the coroutine dispatcher share its queue.
 */
package io.github.valdano.lyricon.universal.provider

import android.os.Process
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

object UniversalAppIo {
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(
            {
                // Set inside the new thread because setThreadPriority applies to the calling
                // thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                runnable.run()
            },
            "UniversalAppIo"
        ).apply { isDaemon = true }
    }

    val dispatcher = executor.asCoroutineDispatcher()

    fun execute(task: () -> Unit) {
        executor.execute { task() }
    }
}
