package com.dralanix.uniwebview

/**
 * Like CompanionShowAction but drops show's Boolean result and returns Unit.
 */
internal class CompanionShowAsyncAction(
    private val fade: Boolean,
    private val edge: Int,
    private val duration: Float,
    private val identifier: String
) : (UniWebViewContainer) -> Unit {
    override fun invoke(
        it: UniWebViewContainer
    ) {
        it.show(true, fade, edge, duration, identifier)
    }
}
