/*
 * Shows the container, passing true as the first argument along with the fade, edge, duration and
 * identifier given, and returns show's result to the caller.
 */
package com.dralanix.uniwebview

/**
 * Same call as the async variant, but the caller gets show's Boolean result.
 */
internal class ShowAction(
    private val fade: Boolean,
    private val edge: Int,
    private val duration: Float,
    private val identifier: String
) : (UniWebViewContainer) -> Boolean {
    override fun invoke(
        container: UniWebViewContainer
    ): Boolean {
        return container.show(true, fade, edge, duration, identifier)
    }
}
