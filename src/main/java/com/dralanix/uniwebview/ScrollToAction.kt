package com.dralanix.uniwebview

internal class ScrollToAction(private val x: Int, private val y: Int, private val animated: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(it: UniWebViewContainer) {
        // Coordinates pass through unchanged, with no clamping or unit conversion here.
        it.webView.scrollTo(x, y, animated)
    }
}
