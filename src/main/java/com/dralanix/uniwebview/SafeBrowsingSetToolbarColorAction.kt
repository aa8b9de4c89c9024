/*
 * Looks up the safe-browsing instance with this name and sets its toolbar color from the three
 * components; returns quietly when no instance has that name.
 */
package com.dralanix.uniwebview

internal class SafeBrowsingSetToolbarColorAction(private val name: String, private val red: Float, private val green: Float, private val blue: Float): () -> Unit {
    override fun invoke() {
        val safeBrowsing = SafeBrowsingManager.instance.getUniWebViewSafeBrowsing(name) ?: return
        safeBrowsing.setToolbarColor(red, green, blue)
    }
}
