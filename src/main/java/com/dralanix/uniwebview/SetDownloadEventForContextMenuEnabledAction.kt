/*
 * Forwards the enabled flag to the container's web view setting that sends download events for its
 * context menu.
 */
package com.dralanix.uniwebview

internal class SetDownloadEventForContextMenuEnabledAction(private val enabled: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setSendDownloadEventForContextMenu(enabled)
    }
}
