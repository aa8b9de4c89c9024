/*
 * Returns the user agent string of the container's web view.
 */
package com.dralanix.uniwebview

object GetUserAgentAction: (UniWebViewContainer) -> String {
    override fun invoke(container: UniWebViewContainer): String {
        return container.webView.userAgent
    }
}
