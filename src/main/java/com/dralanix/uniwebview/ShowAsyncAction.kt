/*
 * Shows the container with the same arguments as ShowAction but ignores the result, for callers
 * that do not wait for it.
 */
package com.dralanix.uniwebview

/**
 * Like ShowAction but drops show's Boolean result and returns Unit.
 */
internal class ShowAsyncAction(
    private val fade: Boolean,
    private val edge: Int,
    private val duration: Float,
    private val identifier: String
) : (UniWebViewContainer) -> Unit {
    override fun invoke(
        container: UniWebViewContainer
    ) {
        container.show(true, fade, edge, duration, identifier)
    }
}
