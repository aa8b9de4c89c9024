/*
 * Applies the keyboard-avoidance flag through the global setting, not to any one container.
 */
package com.dralanix.uniwebview

internal class SetEnableKeyboardAvoidanceAction(private val flag: Boolean): () -> Unit {
    override fun invoke() {
        UniWebView.GlobalSetting.setEnableKeyboardAvoidance(flag)
    }
}
