/*
 * Hides the container by calling show with false and the given fade, edge, duration and
 * identifier, then returns show's Boolean result.
 */
package com.dralanix.uniwebview

class HideAction(private val fade: Boolean, private val edge: Int, private val duration: Float, private val identifier: String) : (UniWebViewContainer) -> Boolean {
    override fun invoke(container: UniWebViewContainer): Boolean {
        return container.show(false, fade, edge, duration, identifier)
    }

}
