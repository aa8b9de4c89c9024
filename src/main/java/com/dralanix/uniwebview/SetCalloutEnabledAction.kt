/*
 * Forwards the stored callout flag unchanged to the web view of the given container.
 */
package com.dralanix.uniwebview

internal class SetCalloutEnabledAction(private val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setCalloutEnabled(flag)
    }
}
