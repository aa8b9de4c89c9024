package com.dralanix.uniwebview

internal class SetAllowFileAccessFromFileURLsAction(private val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(it: UniWebViewContainer) {
        // Per-view setting, unlike the global universal-access flag in
        // SetAllowUniversalAccessFromFileURLsAction.
        it.webView.settings.allowFileAccessFromFileURLs = flag
    }
}
