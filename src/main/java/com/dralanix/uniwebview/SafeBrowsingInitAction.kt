/*
 * Builds a UniWebViewSafeBrowsing for the given name and url on Unity's current activity, with a
 * default message sender.
 */
package com.dralanix.uniwebview

import android.app.Activity
import com.unity3d.player.UnityPlayer

internal class SafeBrowsingInitAction(private val name: String, private val url: String) : () -> Unit {
    override fun invoke() {
        val activity: Activity = UnityPlayer.currentActivity
        UniWebViewSafeBrowsing(activity, name, url, DefaultMessageSender())
    }
}
