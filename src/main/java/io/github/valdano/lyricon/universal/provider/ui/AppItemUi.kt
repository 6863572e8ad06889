package io.github.valdano.lyricon.universal.provider.ui

/**
 * One launchable app of one user profile; userLabel is blank when the profile is unknown.
 */
data class AppItemUi(
    val label: String,
    val packageName: String,
    val isSystemApp: Boolean,
    val userLabel: String = "",
    val isCurrentUser: Boolean = true,
)
