/*
 * Clears stored HTTP auth credentials for one host and realm. It takes no container and uses
 * Unity's current activity instead.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

class ClearHttpAuthUsernamePasswordAction(private val host: String, private val realm: String): () -> Unit {
    override fun invoke() {
        UniWebView.clearHttpAuthUsernamePassword(UnityPlayer.currentActivity, host, realm)
    }
}
