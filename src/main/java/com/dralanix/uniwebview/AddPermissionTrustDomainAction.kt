/*
 * Adds the given domain as a permission trust domain on the container's web view.
 */
package com.dralanix.uniwebview

class AddPermissionTrustDomainAction(private val domain: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.addPermissionTrustDomain(domain)
    }
}
