/*
 * Moves the container to the x and y given, in whatever units the container uses.
 */
package com.dralanix.uniwebview

/**
 * Coordinates are passed through as given, with no clamping or conversion here.
 */
internal class SetPositionAction(
    private val x: Int,
    private val y: Int
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setPosition(x, y)
    }
}
