/*
 * Keeps one domain and, when invoked with a container, has its web view drop that SSL exception
 * domain.
 */
package com.dralanix.uniwebview

internal class RemoveSslExceptionDomainAction(private val domain: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.removeSslExceptionDomain(domain)
    }
}
