package com.dralanix.uniwebview

internal class SetDefaultFontSizeAction(private val size: Int): (UniWebViewContainer) -> Unit {
    override fun invoke(it: UniWebViewContainer) {
        // Size is forwarded without validation; any range check is the web view's.
        it.webView.setDefaultFontSize(size)
    }
}
