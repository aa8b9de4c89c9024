/*
 * Single stateless instance that reloads the web view held by the given container.
 */
package com.dralanix.uniwebview

internal object ReloadAction: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.reload()
    }
}
