/*
 * Keeps the bound player packages as a string set in the settings preferences. Each save also
 * broadcasts them as a sorted list, so the engine receives the set just stored. syncToSystem can
 * also be called on its own to resend a set without storing it.
 */
package io.github.valdano.lyricon.universal.provider

import android.content.Context
import android.content.Intent

/**
 * The player packages bound as lyric sources; every change is pushed to the engine.
 */
object UniversalBindingStore {
    private const val KEY_BOUND = "bound_players"

    fun getBoundPackages(context: Context): Set<String> =
        prefs(context).getStringSet(KEY_BOUND, null)?.toSet().orEmpty()

    fun saveBoundPackages(context: Context, packages: Set<String>) {
        prefs(context).edit().putStringSet(KEY_BOUND, packages.toSet()).apply()
        syncToSystem(context, packages)
    }

    fun syncToSystem(context: Context, packages: Set<String>) {
        // Sorting means the same set always gives the same list order in the extra.
        context.sendBroadcast(Intent("io.github.valdano.lyricon.universal.provider.ACTION_UPDATE_PLAYER_BINDINGS").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).apply {
            putStringArrayListExtra("extra_bound_packages", ArrayList(packages.sorted()))
        })
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(UniversalSettingsConstants.PREFS_NAME, Context.MODE_PRIVATE)
}
