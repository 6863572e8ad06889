/*
 * Serves as a switch's change callback. It passes the package, the current bound set and the
 * requested state to the controller, then stores whatever set the controller returns.
 */
package io.github.valdano.lyricon.universal.provider.ui.pages.players

import androidx.compose.runtime.MutableState
import io.github.valdano.lyricon.universal.provider.ui.AppItemUi
import io.github.valdano.lyricon.universal.provider.ui.controller.PlayerBindingController

internal class PlayerToggle(
    private val controller: PlayerBindingController,
    private val app: AppItemUi,
    private val bound: MutableState<Set<String>>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        bound.value = controller.toggle(app.packageName, bound.value, enabled)
    }
}
