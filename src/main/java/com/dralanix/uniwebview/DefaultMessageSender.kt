/*
 * Forwards each result to Unity by object name and method, sending the payload's jsonString as the
 * message.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

/**
 * Sends to the Unity object named like the web view; the payload goes as its JSON string.
 */
class DefaultMessageSender : MessageSender {
    override fun sendMessage(name: String, method: String, payload: UniWebViewResultPayload) {
        UnityPlayer.UnitySendMessage(name, method, payload.jsonString)
    }
}
