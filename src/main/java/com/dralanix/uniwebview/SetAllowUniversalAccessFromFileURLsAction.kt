/*
 * Applies the universal file-URL access flag through the global setting, for no single container.
 */
package com.dralanix.uniwebview

internal class SetAllowUniversalAccessFromFileURLsAction(private val flag: Boolean): () -> Unit {
    override fun invoke() {
        UniWebView.GlobalSetting.setAllowUniversalAccessFromFileURLs(flag)
    }
}
