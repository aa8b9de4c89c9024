/*
 * Keeps one domain and, when invoked with a container, has its web view remove that
 * permission-trust domain.
 */
package com.dralanix.uniwebview

internal class RemovePermissionTrustDomainAction(private val domain: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.removePermissionTrustDomain(domain)
    }
}
