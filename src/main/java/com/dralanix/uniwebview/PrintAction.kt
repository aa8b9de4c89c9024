/*
 * Single stateless instance that asks the container's web view to print its content.
 */
package com.dralanix.uniwebview

internal object PrintAction: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.print()
    }
}
