/*
 * Shows the safe-browsing instance found under the name, or does nothing when the lookup returns
 * null.
 */
package com.dralanix.uniwebview

internal class SafeBrowsingShowAction(private val name: String): () -> Unit {
    override fun invoke() {
        val safeBrowsing = SafeBrowsingManager.instance.getUniWebViewSafeBrowsing(name) ?: return
        safeBrowsing.show()
    }
}
