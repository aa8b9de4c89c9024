/*
 * Sets the alpha of the whole container, from 0 transparent to 1 opaque.
 */
package com.dralanix.uniwebview

/**
 * Alpha is set on the whole container, not just the web view.
 */
internal class SetWebViewAlphaAction(
    private val alpha: Float
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.alpha = alpha
    }
}
