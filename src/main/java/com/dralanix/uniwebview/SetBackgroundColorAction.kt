/*
 * Passes all four color components, alpha included, to the container itself rather than to its web
 * view to set the background.
 */
package com.dralanix.uniwebview

internal class SetBackgroundColorAction(private val red: Float, private val green: Float, private val blue: Float, private val alpha: Float): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setBackgroundColor(red, green, blue, alpha)
    }
}
