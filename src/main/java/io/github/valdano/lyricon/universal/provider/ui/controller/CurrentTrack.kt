package io.github.valdano.lyricon.universal.provider.ui.controller

/** 当前正在播放歌曲的最小快照, 供搜索/绑定流程使用. */
data class CurrentTrack(
    val title: String,
    val artist: String,
    val packageName: String,
    val generation: Long,
)
