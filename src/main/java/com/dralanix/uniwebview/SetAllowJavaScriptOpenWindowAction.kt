/*
 * Applies the JavaScript open-window flag globally rather than to any one container.
 */
package com.dralanix.uniwebview

internal class SetAllowJavaScriptOpenWindowAction(private val flag: Boolean): () -> Unit {
    override fun invoke() {
        UniWebView.GlobalSetting.setAllowJavaScriptOpenWindow(flag)
    }
}
