/*
 * Writes the flag to the web view's allowFileAccessFromFileURLs setting, affecting only this one
 * container.
 */
package com.dralanix.uniwebview

internal class SetAllowFileAccessFromFileURLsAction(private val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.allowFileAccessFromFileURLs = flag
    }
}
