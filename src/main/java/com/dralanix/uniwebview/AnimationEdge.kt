/*
 * Maps integer codes to animation edges; valueOf turns any unknown code, such as 7, into NONE.
 */
package com.dralanix.uniwebview

enum class AnimationEdge(private val value: Int) {
    NONE(0),
    TOP(1),
    LEFT(2),
    BOTTOM(3),
    RIGHT(4);

    fun getValue(): Int = value
    companion object {
        fun valueOf(value: Int): AnimationEdge =
                AnimationEdge.values().find { it.value == value } ?: NONE
    }
}
