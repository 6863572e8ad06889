/*
 * Three ascending compile-time Int constants for motion durations, from fast to slow.
 */
package io.github.valdano.lyricon.universal.provider.ui.design

object Motion {
    const val fast = 180
    const val normal = 240
    const val slow = 320
}
