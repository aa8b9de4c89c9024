/*
 * Turns remote debugging of web contents on or off for every WebView in the app.
 */
package com.dralanix.uniwebview

import android.webkit.WebView

/**
 * Takes no container because this static call affects every WebView in the process.
 */
internal class SetWebContentsDebuggingEnabledAction(
    private val flag: Boolean
) : () -> Unit {
    override fun invoke() {
        WebView.setWebContentsDebuggingEnabled(flag)
    }
}
