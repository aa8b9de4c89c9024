package com.dralanix.uniwebview

internal class SetFrameAction(private val x: Int, private val y: Int, private val width: Int, private val height: Int): (UniWebViewContainer) -> Unit {
    override fun invoke(it: UniWebViewContainer) {
        // The frame goes to the container, not directly to its web view.
        it.setFrame(x, y, width, height)
    }
}
