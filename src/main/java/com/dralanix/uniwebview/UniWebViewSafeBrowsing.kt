/*
 * Launches a Custom Tab for one URL and reports when the game's activity comes back to the front.
 * The constructor registers the instance with SafeBrowsingManager, setToolbarColor() may then set
 * a colour, and show() hooks the application's lifecycle callbacks before launching. When the
 * game's activity resumes after the pause the tab caused, the callback removes itself and the
 * registration and sends the URL back.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens a URL in the browser's Custom Tab, registered under its name until the tab is closed;
 * then it tells the game, which sees its activity again.
 */
class UniWebViewSafeBrowsing(private val activity: Activity, private val name: String, private val url: String, private val messageSender: MessageSender) {
    companion object {
        /**
         * True when a browser that offers Custom Tabs is there.
         */
        fun isSafeBrowsingSupported(context: Context): Boolean = CustomTabsClient.getPackageName(context, null) != null
    }

    /**
     * Null keeps the browser's default toolbar colour; rgb makes it fully opaque, with 1.0 giving
     * 255 per channel.
     */
    private var toolbarColor: Int? = null

    init {
        SafeBrowsingManager.instance.set(this, name)
    }

    fun setToolbarColor(red: Float, green: Float, blue: Float) {
        toolbarColor = Color.rgb((red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt())
    }

    fun show() {
        val builder = CustomTabsIntent.Builder()
        toolbarColor?.let { builder.setToolbarColor(it) }
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // A resume counts only after a pause of the game's activity, which the tab's launch
            // causes.
            private var left = false

            override fun onActivityPaused(paused: Activity) {
                if (paused == activity) left = true
            }

            override fun onActivityResumed(resumed: Activity) {
                if (resumed != activity || !left) return
                // Unregistered first, so each show() sends one message.
                activity.application.unregisterActivityLifecycleCallbacks(this)
                SafeBrowsingManager.instance.remove(name)
                messageSender.sendMessage(name, "SafeBrowsingFinished", UniWebViewResultPayload("", "0", url))
            }

            override fun onActivityCreated(created: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(started: Activity) {}
            override fun onActivityStopped(stopped: Activity) {}
            override fun onActivitySaveInstanceState(saved: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(destroyed: Activity) {}
        })
        // Launched after the callbacks are registered, so the pause it triggers is caught.
        builder.build().launchUrl(activity, Uri.parse(url))
    }
}
