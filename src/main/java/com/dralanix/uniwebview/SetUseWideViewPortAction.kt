/*
 * Sets useWideViewPort on this container's web view, so pages can use their viewport tag.
 */
package com.dralanix.uniwebview

/**
 * Sets the wide viewport setting on this container's web view only.
 */
internal class SetUseWideViewPortAction(
    private val flag: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.useWideViewPort = flag
    }
}
