/*
 * Clears the cache of the container's web view by passing true to clearCache.
 */
package com.dralanix.uniwebview

object CleanCacheAction: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.clearCache(true)
    }
}
