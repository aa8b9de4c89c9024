package com.dralanix.uniwebview

/**
 * Stateless, so one shared object reloads for every container.
 */
internal object ReloadAction: (UniWebViewContainer) -> Unit {
    override fun invoke(it: UniWebViewContainer) {
        it.webView.reload()
    }
}
