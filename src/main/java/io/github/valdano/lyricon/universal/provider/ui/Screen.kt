/*
 * Names five screens as enum constants, in declaration order.
 */
package io.github.valdano.lyricon.universal.provider.ui

enum class Screen { HOME, PLAYERS, SEARCH, SETTINGS, PRIORITY }
