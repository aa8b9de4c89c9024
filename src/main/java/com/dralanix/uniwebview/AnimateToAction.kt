/*
 * Passes the target frame, duration, delay and identifier to the container's animateTo and returns
 * its Boolean result.
 */
package com.dralanix.uniwebview

class AnimateToAction(private val x: Int, private val y: Int,
                      private val width: Int, private val height: Int, private val duration: Float,
                      private val delay: Float, private val identifier: String) : (UniWebViewContainer) -> Boolean {
    override fun invoke(container: UniWebViewContainer): Boolean {
        return container.animateTo(x, y, width, height, duration, delay, identifier)
    }

}
