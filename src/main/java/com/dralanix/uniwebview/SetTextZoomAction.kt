/*
 * Sets the text zoom in percent, so 150 shows text at one and a half times.
 */
package com.dralanix.uniwebview

/**
 * Passed unchecked to WebSettings.textZoom, a percentage where 100 is normal size.
 */
internal class SetTextZoomAction(
    private val textZoom: Int
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.textZoom = textZoom
    }
}
