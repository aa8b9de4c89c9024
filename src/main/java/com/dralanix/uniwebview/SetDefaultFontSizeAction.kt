/*
 * Forwards the stored size unchanged to the container's web view as its default font size.
 */
package com.dralanix.uniwebview

internal class SetDefaultFontSizeAction(private val size: Int): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setDefaultFontSize(size)
    }
}
