/*
 * Resizes the container to the width and height given, with no checks here.
 */
package com.dralanix.uniwebview

/**
 * Width and height go to the container as given, without validation.
 */
internal class SetSizeAction(
    private val width: Int,
    private val height: Int
) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setSize(width, height)
    }
}
