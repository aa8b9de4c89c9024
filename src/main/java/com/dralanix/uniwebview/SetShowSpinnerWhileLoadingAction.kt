/*
 * Turns the container's loading dialog on or off for later page loads.
 */
package com.dralanix.uniwebview

/**
 * Forwards to the container's loading dialog switch, not the web view.
 */
internal class SetShowSpinnerWhileLoadingAction(
    private val show: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setShowLoadingDialogWhileLoading(show)
    }
}
