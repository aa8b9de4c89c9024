/*
 * Stops the page the container's web view is loading; nothing else changes.
 */
package com.dralanix.uniwebview

/**
 * Only stops the current load; nothing else on the container changes.
 */
internal object StopAction : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.stopLoading()
    }
}
