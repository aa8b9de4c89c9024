/*
 * One method that a result leaves by; UniWebView calls it with its own name as the target.
 */
package com.dralanix.uniwebview

/**
 * Carries a result from a web view back to the game, by the web view's name and a method name.
 */
interface MessageSender {
    fun sendMessage(name: String, method: String, payload: UniWebViewResultPayload)
}
