package io.github.valdano.lyricon.universal.provider

/**
 * Packages that are never music players, so they are not offered for binding.
 */
object PlayerBindingPolicy {
    private val BLOCKED = setOf(BuildConfig.APPLICATION_ID, "android", "com.android.systemui")

    fun isBlocked(packageName: String): Boolean = packageName in BLOCKED
}
