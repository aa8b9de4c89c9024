/*
 * Keeps one scheme and, when invoked with a container, has that container's web view remove it.
 */
package com.dralanix.uniwebview

internal class RemoveUrlSchemeAction(private val scheme: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.removeUrlScheme(scheme)
    }
}
