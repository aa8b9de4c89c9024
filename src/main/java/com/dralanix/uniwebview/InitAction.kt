/*
 * Creates a container for Unity's current activity with the given name and a DefaultMessageSender.
 * It adds the container first and then sets its frame from x, y, width and height.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

class InitAction(private val name: String, private val x: Int, private val y: Int,
                 private val width: Int, private val height: Int) : () -> Unit {
    override fun invoke() {
        val activity = UnityPlayer.currentActivity
        val container = UniWebViewContainer(
            activity,
            name,
            DefaultMessageSender()
        )
        container.add()
        container.setFrame(x, y, width, height)
    }

}
