/*
 * Removes the given container by calling its remove method and returns nothing.
 */
package com.dralanix.uniwebview

object DestroyAction: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.remove()
    }
}
