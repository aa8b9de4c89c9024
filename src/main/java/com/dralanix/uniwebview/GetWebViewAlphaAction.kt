/*
 * Returns the alpha value of the given container.
 */
package com.dralanix.uniwebview

object GetWebViewAlphaAction : (UniWebViewContainer) -> Float {
    override fun invoke(container: UniWebViewContainer): Float {
        return container.alpha
    }
}
