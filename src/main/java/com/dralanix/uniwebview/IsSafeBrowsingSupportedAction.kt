/*
 * Reports whether safe browsing is supported, checked against Unity's current activity. No
 * container is needed.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

object IsSafeBrowsingSupportedAction: () -> Boolean {
    override fun invoke(): Boolean {
        return UniWebViewSafeBrowsing.isSafeBrowsingSupported(UnityPlayer.currentActivity)
    }
}
