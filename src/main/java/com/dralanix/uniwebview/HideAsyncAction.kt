/*
 * Makes the same show(false, ...) call as HideAction but discards show's result, so the caller
 * gets no Boolean back.
 */
package com.dralanix.uniwebview

class HideAsyncAction(private val fade: Boolean, private val edge: Int, private val duration: Float, private val identifier: String) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.show(false, fade, edge, duration, identifier)
    }

}
