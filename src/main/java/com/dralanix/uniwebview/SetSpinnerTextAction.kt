/*
 * Sets the text the container's loading dialog shows while a page loads.
 */
package com.dralanix.uniwebview

/**
 * The text is forwarded as given; an empty string is not filtered.
 */
internal class SetSpinnerTextAction(
    private val text: String
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setLoadingText(text)
    }
}
