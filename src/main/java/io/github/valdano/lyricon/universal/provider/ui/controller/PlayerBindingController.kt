/*
 * Loads the installed apps that the binding policy does not block, together with the saved set of
 * bound packages, on the IO dispatcher, and writes toggled bindings back to the store. No state is
 * held, so callers pass their current bound set into toggle and keep the returned set.
 */
package io.github.valdano.lyricon.universal.provider.ui.controller

import android.content.Context
import android.content.Intent

import io.github.valdano.lyricon.universal.provider.PlayerBindingPolicy
import io.github.valdano.lyricon.universal.provider.UniversalAppIo
import io.github.valdano.lyricon.universal.provider.UniversalBindingStore
import io.github.valdano.lyricon.universal.provider.ui.AppItemUi
import io.github.valdano.lyricon.universal.provider.ui.InstalledAppCatalog

import kotlinx.coroutines.withContext

/** 播放器白名单绑定(已装应用 + 屏蔽过滤 + 存储读写). 无状态, 自身负责切 IO. */
class PlayerBindingController(private val context: Context) {

    data class Data(val apps: List<AppItemUi>, val bound: Set<String>)

    suspend fun load(): Data = withContext(UniversalAppIo.dispatcher) {
        val bound = UniversalBindingStore.getBoundPackages(context)
        /**
         * Only the app list is filtered, so bound can still hold blocked packages.
         */
        val apps = InstalledAppCatalog.load(context).filterNot { PlayerBindingPolicy.isBlocked(it.packageName) }
        Data(apps, bound)
    }

    /** 切换绑定并持久化, 返回新的绑定集合. */
    fun toggle(packageName: String, bound: Set<String>, enabled: Boolean): Set<String> {
        // Enabling a package already bound, or disabling one that is absent, yields an equal set,
        // which is still saved.
        val next = if (enabled) bound + packageName else bound - packageName
        // Runs on the caller's thread, not the IO dispatcher.
        UniversalBindingStore.saveBoundPackages(context, next)
        return next
    }

    /** Starts the app's launcher activity; a package without one does nothing. */
    fun openActivity(context: Context, packageName: String) {
        // Uses the context parameter, not the constructor's.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return
        // Any failure to start is swallowed; NEW_TASK lets a non-activity context launch it.
        runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}
