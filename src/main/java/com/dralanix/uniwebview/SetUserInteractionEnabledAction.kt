/*
 * Turns touch input on or off for the whole container.
 */
package com.dralanix.uniwebview

/**
 * Toggles interaction on the container rather than on its web view.
 */
internal class SetUserInteractionEnabledAction(
    private val flag: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setUserInteractionEnabled(flag)
    }
}
