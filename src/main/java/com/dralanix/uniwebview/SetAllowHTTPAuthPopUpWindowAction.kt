/*
 * Passes the flag to the container's web view to allow or block HTTP auth pop-ups.
 */
package com.dralanix.uniwebview

internal class SetAllowHTTPAuthPopUpWindowAction(private val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setAllowHTTPAuthPopUpWindow(flag)
    }
}
