/*
 * Changes only this web view's loadWithOverviewMode, which zooms out to fit page width.
 */
package com.dralanix.uniwebview

/**
 * Sets overview mode on this container's web view settings only.
 */
internal class SetLoadWithOverviewModeAction(
    private val flag: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.loadWithOverviewMode = flag
    }
}
