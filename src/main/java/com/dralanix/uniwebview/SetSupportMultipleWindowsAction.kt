package com.dralanix.uniwebview

/**
 * A singleton with no argument, so it can only turn multiple windows on.
 */
internal object SetSupportMultipleWindowsAction : (UniWebViewContainer) -> Unit {
    override fun invoke(it: UniWebViewContainer) {
        it.webView.settings.setSupportMultipleWindows(true)
    }
}
