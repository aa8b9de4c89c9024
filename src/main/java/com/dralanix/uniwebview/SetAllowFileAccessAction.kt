/*
 * Writes the stored flag to the file-access option of this container's web view settings only.
 */
package com.dralanix.uniwebview

internal class SetAllowFileAccessAction(private val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.allowFileAccess = flag
    }
}
