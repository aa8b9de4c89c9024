package com.dralanix.uniwebview

internal class SetDownloadEventForContextMenuEnabledAction(private val enabled: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(it: UniWebViewContainer) {
        // Scoped to one container; other web views keep their own setting.
        it.webView.setSendDownloadEventForContextMenu(enabled)
    }
}
