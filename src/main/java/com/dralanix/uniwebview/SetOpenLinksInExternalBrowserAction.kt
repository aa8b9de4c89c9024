/*
 * Sets the web view's flag that shouldOverrideUrlLoading reads for http and https links.
 */
package com.dralanix.uniwebview

/**
 * Passes the flag straight to the container's web view, unchanged.
 */
internal class SetOpenLinksInExternalBrowserAction(
    private val flag: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setOpenLinksInExternalBrowser(flag)
    }
}
