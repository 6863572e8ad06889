package io.github.valdano.lyricon.universal.provider.api

/**
 * The online sources the Search screen asks, each named by its id in the priority list.
 */
internal class LyricsSourceAggregator {
    val qqSource = OnlineLyricsSource("QQ", "qq", "QQ音乐")
    val netEaseSource = OnlineLyricsSource("NETEASE", "netease", "网易云音乐")
    val appleMusicSource = OnlineLyricsSource("APPLE_MUSIC", "apple", "Apple Music")

    companion object {
        val shared = LyricsSourceAggregator()
    }
}
