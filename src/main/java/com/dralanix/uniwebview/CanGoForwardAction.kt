/*
 * Returns the Boolean from the web view's canGoForwardWithPopupWebView check for the given
 * container.
 */
package com.dralanix.uniwebview

object CanGoForwardAction: (UniWebViewContainer) -> Boolean {
    override fun invoke(container: UniWebViewContainer): Boolean {
        return container.webView.canGoForwardWithPopupWebView()
    }
}
