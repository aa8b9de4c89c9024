/*
 * Passes position and size to the container itself, which sets its own frame; this action does not
 * touch the web view.
 */
package com.dralanix.uniwebview

internal class SetFrameAction(private val x: Int, private val y: Int, private val width: Int, private val height: Int): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setFrame(x, y, width, height)
    }
}
