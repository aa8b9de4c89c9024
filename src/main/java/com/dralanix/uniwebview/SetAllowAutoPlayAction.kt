/*
 * Applies the auto-play flag through the global setting, not to a single container.
 */
package com.dralanix.uniwebview

internal class SetAllowAutoPlayAction(private val flag: Boolean): () -> Unit {
    override fun invoke() {
        UniWebView.GlobalSetting.setAllowAutoPlay(flag)
    }
}
