package com.dralanix.uniwebview

internal class SetCalloutEnabledAction(private val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(it: UniWebViewContainer) {
        // The flag is forwarded unchanged to this container's web view.
        it.webView.setCalloutEnabled(flag)
    }
}
