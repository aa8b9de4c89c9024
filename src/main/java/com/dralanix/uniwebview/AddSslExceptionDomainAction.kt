/*
 * Registers the given domain as an SSL exception domain on the container's web view.
 */
package com.dralanix.uniwebview

class AddSslExceptionDomainAction(private val domain: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.addSslExceptionDomain(domain)
    }
}
