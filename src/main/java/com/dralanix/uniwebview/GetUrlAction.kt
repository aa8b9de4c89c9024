/*
 * Returns the current URL of the container's web view, which may be null.
 */
package com.dralanix.uniwebview

object GetUrlAction: (UniWebViewContainer) -> String? {
    override fun invoke(container: UniWebViewContainer): String? {
        return container.webView.url
    }
}
