/*
 * Toggles whether touches pass through the container's transparent parts.
 */
package com.dralanix.uniwebview

/**
 * Handled by the container itself rather than its web view settings.
 */
internal class SetTransparencyClickingThroughEnabledAction(
    private val flag: Boolean
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setTransparencyClickingThroughEnabled(flag)
    }
}
