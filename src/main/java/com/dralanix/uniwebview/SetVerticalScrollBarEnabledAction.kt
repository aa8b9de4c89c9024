/*
 * Turns the vertical scroll bar of the container's web view on or off when invoked.
 */
package com.dralanix.uniwebview

/**
 * Counterpart of the horizontal action; changes only the vertical scroll bar.
 */
internal class SetVerticalScrollBarEnabledAction(
    private val flag: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.isVerticalScrollBarEnabled = flag
    }
}
