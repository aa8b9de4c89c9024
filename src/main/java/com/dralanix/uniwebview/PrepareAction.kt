/*
 * Reads the platform default user agent through WebSettings for Unity's current activity and
 * passes it to UniWebView.setDefaultUserAgent.
 */
package com.dralanix.uniwebview

import android.webkit.WebSettings
import com.unity3d.player.UnityPlayer

object PrepareAction: () -> Unit {
    override fun invoke() {
        UniWebView.setDefaultUserAgent(WebSettings.getDefaultUserAgent(UnityPlayer.currentActivity))
    }
}
