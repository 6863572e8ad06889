/*
 * Lists the apps that can be launched in each user profile, builds their UI items on a background
 * dispatcher and caches the sorted result in a volatile field. Call load first: peek returns only
 * the last stored list, which is empty before any load. If the LauncherApps query fails, it falls
 * back to every installed application, without profile data.
 */
package io.github.valdano.lyricon.universal.provider.ui

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.os.Process
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

object InstalledAppCatalog {
    @Volatile
    private var cached: List<AppItemUi> = emptyList()

    fun peek(): List<AppItemUi> = cached

    suspend fun load(context: Context, force: Boolean = false): List<AppItemUi> = withContext(UniversalImageWorkers.dispatcher) {
        // An empty list never counts as cached, so a load that finds nothing queries again next
        // time.
        if (!force && cached.isNotEmpty()) return@withContext cached
        val app = context.applicationContext
        val pm = app.packageManager
        // Captured so the non-suspending mapping lambdas below can still check for cancellation.
        val loader = currentCoroutineContext()
        val launcherApps = context.getSystemService(LauncherApps::class.java)
        val apps = runCatching {
            // If the LauncherApps service is null, this throws and getOrElse takes over.
            // distinctBy keeps one entry per package and profile when an app has several launcher
            // activities.
            launcherApps!!.profiles.flatMap { profile ->
                launcherApps.getActivityList(null, profile).map { activity ->
                    loader.ensureActive()
                    val appInfo = activity.applicationInfo
                    AppItemUi(
                        label = activity.label.toString(),
                        packageName = appInfo.packageName,
                        isSystemApp = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0,
                        userLabel = profile.toString(),
                        isCurrentUser = profile == Process.myUserHandle()
                    )
                }
            }.distinctBy { "${it.packageName}|${it.userLabel}" }
        }.getOrElse {
            // LauncherApps failed; fall back to the PackageManager listing without profile info
            pm.getInstalledApplications(0).map { appInfo ->
                loader.ensureActive()
                AppItemUi(
                    label = appInfo.loadLabel(pm).toString(),
                    packageName = appInfo.packageName,
                    isSystemApp = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                )
            }
        }
        // Lowercasing makes the sort ignore case, so "apple" comes before "Banana".
        val sorted = apps.sortedBy { item -> item.label.lowercase() }
        // The sorted list is stored, so peek returns items in the same order as load.
        cached = sorted
        sorted
    }
}
