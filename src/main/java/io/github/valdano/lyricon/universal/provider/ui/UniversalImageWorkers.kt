/*
 * Provides one shared coroutine dispatcher backed by two threads for image work; they are daemon
 * threads, so they never keep the process alive on their own.
 */
package io.github.valdano.lyricon.universal.provider.ui

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Dedicated pool of two background-priority daemon threads for image work.
 */
internal object UniversalImageWorkers {
    val dispatcher: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(2, { runnable ->
        Thread({
            // Set from inside the new thread, because setThreadPriority changes the calling
            // thread's priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            runnable.run()
        }, "UniversalImageWorker").apply { isDaemon = true }
    }).asCoroutineDispatcher()
}
