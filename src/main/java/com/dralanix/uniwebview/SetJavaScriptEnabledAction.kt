/*
 * Changes GlobalSetting, so only web views created afterwards take the new JavaScript flag.
 */
package com.dralanix.uniwebview

/**
 * Takes no container because it changes a global setting, not one view.
 */
internal class SetJavaScriptEnabledAction(
    private val flag: Boolean
) : () -> Unit {
    override fun invoke() {
        UniWebView.GlobalSetting.setJavaScriptEnabled(flag)
    }
}
