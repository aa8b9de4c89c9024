/*
 * Writes debug lines to the Android log under the one tag UniWebView through a shared instance.
 */
package com.dralanix.uniwebview

import android.util.Log

/**
 * The plug-in's log, under one tag.
 */
class Logger {
    companion object {
        val instance = Logger()
        private const val TAG = "UniWebView"
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
