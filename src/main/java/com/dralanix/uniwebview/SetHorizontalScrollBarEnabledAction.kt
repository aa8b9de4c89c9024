/*
 * Turns the horizontal scroll bar of the container's web view on or off when invoked.
 */
package com.dralanix.uniwebview

/**
 * Holds the flag until invoked with a container; touches only its web view.
 */
internal class SetHorizontalScrollBarEnabledAction(
    private val flag: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.isHorizontalScrollBarEnabled = flag
    }
}
