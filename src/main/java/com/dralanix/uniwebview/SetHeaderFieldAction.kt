/*
 * Hands one header key and its value to the container's web view through its setHeader call.
 */
package com.dralanix.uniwebview

internal class SetHeaderFieldAction(private val key: String, private val value: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setHeader(key, value)
    }
}
