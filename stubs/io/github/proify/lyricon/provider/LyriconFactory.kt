// Stand-in for the lyric display's provider SDK, which no registry here serves.
// Only the members this project calls.
package io.github.proify.lyricon.provider

import android.content.Context

object LyriconFactory {
    /**
     * Builds a provider that publishes for [playerPackage] to the display hosted in
     * [centralPackage]. The nullable slots are not used by this stand-in.
     */
    fun createProvider(
        context: Context,
        providerPackage: String,
        playerPackage: String,
        logo: Any?,
        metadata: Any?,
        processName: String,
        extras: Any?,
        centralPackage: String,
    ): LyriconProvider = LyriconProvider(context, providerPackage, playerPackage, processName, centralPackage)
}
