/*
 * Adds a helper that stacks one or more text fields vertically inside a padded frame and sets that
 * frame as an alert dialog's custom view, plus a conversion from density-independent units to
 * pixels.
 */
package com.dralanix.uniwebview

import android.app.AlertDialog
import android.content.res.Resources
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * Multiplies by the screen density and truncates, so on a density of 2.0 the value 8f becomes 16.
 */
val Float.toPx: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun AlertDialog.Builder.setEditText(vararg editTexts: EditText): AlertDialog.Builder {
    val container = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        editTexts.forEach(this::addView)
    }

    val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
        topMargin = (16f / 2).toPx
        leftMargin = 48
        rightMargin = 48
    }
    container.layoutParams = params
    val frameLayout = FrameLayout(context).apply {
        addView(container)
    }
    setView(frameLayout)

    return this
}
