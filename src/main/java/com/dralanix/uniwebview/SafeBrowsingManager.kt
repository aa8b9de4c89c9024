/*
 * Keeps one shared registry of safe browsing objects keyed by name; set overwrites an existing
 * entry with the same name, and get returns null for names never added or already removed.
 */
package com.dralanix.uniwebview

import java.util.HashMap

class SafeBrowsingManager {
    companion object {
        val instance = SafeBrowsingManager()
    }
    private val safeBrowsings = HashMap<String, UniWebViewSafeBrowsing>()

    fun getUniWebViewSafeBrowsing(name: String) = safeBrowsings[name]
    fun remove(name: String) {
        Logger.instance.debug("Removing safe browsing from manager: $name")
        safeBrowsings.remove(name)
    }

    fun set(browsing: UniWebViewSafeBrowsing, name: String) {
        Logger.instance.debug("Adding safe browsing to manager: $name")
        safeBrowsings[name] = browsing
    }
}
