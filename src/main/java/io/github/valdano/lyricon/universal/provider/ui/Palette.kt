/*
 * Lists fifteen palette constants, whose ordinals follow declaration order.
 */
package io.github.valdano.lyricon.universal.provider.ui

enum class Palette { AURORA, EMBER, TIDE, ORCHID, GLACIER, INK, SEPIA, SAGE, COBALT, RUST, ACID, CYBER, VOLT, PLASMA, MATRIX }
