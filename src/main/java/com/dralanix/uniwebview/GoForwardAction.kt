/*
 * Navigates the container's web view forward through its generalGoForward method.
 */
package com.dralanix.uniwebview

object GoForwardAction : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.generalGoForward()
    }
}
