/*
 * Returns the Boolean from the web view's canGoBackWithPopupWebView check for the given container.
 */
package com.dralanix.uniwebview

object CanGoBackAction: (UniWebViewContainer) -> Boolean {
    override fun invoke(container: UniWebViewContainer): Boolean {
        return container.webView.canGoBackWithPopupWebView()
    }
}
