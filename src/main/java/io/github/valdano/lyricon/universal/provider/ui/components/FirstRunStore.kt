/*
 * Keeps one boolean in private shared preferences: shouldShow is true until markShown stores the
 * flag, then false.
 */
package io.github.valdano.lyricon.universal.provider.ui.components

import android.content.Context

/** 首次启动弹窗的"看过就不再显示"状态持久化. */
object FirstRunStore {
    private const val PREFS = "lyricon_first_run"
    private const val KEY_ABOUT = "about_shown"

    /**
     * A missing key reads as false, so fresh installs show it.
     */
    fun shouldShow(context: Context): Boolean =
        !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ABOUT, false)

    fun markShown(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ABOUT, true)
            .apply()
    }
}
