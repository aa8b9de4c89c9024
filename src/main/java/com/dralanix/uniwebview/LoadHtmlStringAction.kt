/*
 * Loads an HTML string into the container's web view with the given base URL.
 */
package com.dralanix.uniwebview

class LoadHtmlStringAction(private val html: String, private val baseUrl: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.loadHTMLString(html, baseUrl)
    }
}
