/*
 * Evaluates a JavaScript string in the container's web view under the given identifier.
 */
package com.dralanix.uniwebview

class EvaluateJavaScriptAction(private val jsString: String, private val identifier: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.evaluateJavaScript(jsString, identifier)
    }
}
