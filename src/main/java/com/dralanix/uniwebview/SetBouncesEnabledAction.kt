/*
 * Maps the flag onto the web view's over-scroll mode: true gives OVER_SCROLL_ALWAYS and false
 * gives OVER_SCROLL_NEVER, so OVER_SCROLL_IF_CONTENT_SCROLLS is never set here.
 */
package com.dralanix.uniwebview

import android.view.View

internal class SetBouncesEnabledAction(private val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.overScrollMode = if (flag) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
    }
}
