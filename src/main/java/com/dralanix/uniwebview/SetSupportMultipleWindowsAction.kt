/*
 * Always turns on multiple-window support; onCreateWindow then handles the new windows.
 */
package com.dralanix.uniwebview

/**
 * A singleton with no argument, so it can only turn multiple windows on.
 */
internal object SetSupportMultipleWindowsAction : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.setSupportMultipleWindows(true)
    }
}
