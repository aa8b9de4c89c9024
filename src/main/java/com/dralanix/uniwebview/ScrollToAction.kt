/*
 * Scrolls the container's web view to the stored x and y, animated or not according to the flag.
 */
package com.dralanix.uniwebview

internal class ScrollToAction(private val x: Int, private val y: Int, private val animated: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.scrollTo(x, y, animated)
    }
}
