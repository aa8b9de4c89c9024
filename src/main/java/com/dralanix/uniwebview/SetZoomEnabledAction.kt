/*
 * Shows or hides the WebView's built-in zoom controls, which also turns pinch zoom on or off.
 */
package com.dralanix.uniwebview

/**
 * Maps zoom enabling onto WebSettings.builtInZoomControls alone.
 */
internal class SetZoomEnabledAction(
    private val flag: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.builtInZoomControls = flag
    }
}
