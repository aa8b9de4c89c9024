/*
 * Loads the given URL in the container's web view.
 */
package com.dralanix.uniwebview

class LoadAction(private val url: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.loadUrl(url)
    }
}
