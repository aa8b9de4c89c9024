/*
 * Replaces the user agent on this container's web view; later views keep theirs.
 */
package com.dralanix.uniwebview

/**
 * Goes through the web view's own setter, not settings.userAgentString directly.
 */
internal class SetUserAgentAction(
    private val userAgent: String
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setUserAgent(userAgent)
    }
}
