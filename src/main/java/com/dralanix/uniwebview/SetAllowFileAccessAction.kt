package com.dralanix.uniwebview

internal class SetAllowFileAccessAction(private val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(it: UniWebViewContainer) {
        // Applies to this container's web view settings only, not globally.
        it.webView.settings.allowFileAccess = flag
    }
}
