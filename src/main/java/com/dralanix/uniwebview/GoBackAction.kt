/*
 * Navigates the container's web view back through its generalGoBack method.
 */
package com.dralanix.uniwebview

object GoBackAction : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.generalGoBack()
    }
}
