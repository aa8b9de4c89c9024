/*
 * Wraps a UniWebView in a FrameLayout laid over the activity's content and drives it for the game:
 * placing it by margins and size, animating it in, out and between frames, snapshotting it, and
 * turning page-load callbacks into messages sent under its name. Construction comes first, then
 * add() attaches the layout hidden and registers it. Only after that do the frame, show and
 * animation methods work, since they read the layout's params and parent. show() and animateTo()
 * share the animating flag, so only one runs at a time, and each reports its end with a message
 * carrying the caller's identifier.
 */
package com.dralanix.uniwebview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import java.io.File
import java.io.FileOutputStream

/**
 * Holds a named web view in a layout on the activity: places, shows and hides it, and tells the
 * game how its pages load.
 */
class UniWebViewContainer(private val activity: Activity, private val name: String, private val messageSender: MessageSender) : UniWebViewLoadingObserver {
    val webView = UniWebView(activity, name, messageSender)
    private var showLoadingDialog = false
    private var loadingText = "Loading..."
    /**
     * Non-null only between a page start that opened it and the next finish, error or remove().
     */
    private var loadingDialog: ProgressDialog? = null
    private var transparencyClickingThrough = false
    private var userInteractionEnabled = true
    /**
     * Set by show() and animateTo() before they start and cleared when they end; while true, both
     * refuse and return false.
     */
    private var animating = false

    /**
     * The view the activity holds; the web view fills it, and its margins and size are the
     * container's frame.
     */
    private val layout = object : FrameLayout(activity) {
        /**
         * Lets a touch through to the game when interaction is off, or when clicking through is on
         * and the touched pixel is transparent.
         */
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            // && binds tighter than ||, so with interaction off every touch passes through, and
            // with it on only a transparent pixel under click-through does. Returning false leaves
            // the event unhandled here, so the views beneath can take it.
            if (!userInteractionEnabled || transparencyClickingThrough && isTransparentAt(event.x, event.y)) return false
            return super.dispatchTouchEvent(event)
        }
    }

    /**
     * The resting opacity: showing animates to it and hiding restores it after a fade, while the
     * setter also applies it at once.
     */
    var alpha: Float = 1f
        set(value) {
            field = value
            layout.alpha = value
        }

    init {
        webView.loadingObserver = this
        // The page shows the container's background colour where it draws none.
        webView.setBackgroundColor(Color.TRANSPARENT)
        // White until setBackgroundColor() changes it; with an opaque background no drawn pixel is
        // transparent, so clicking through needs a see-through colour.
        layout.setBackgroundColor(Color.WHITE)
        layout.addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Puts the container, hidden until shown, on the activity's content and registers it.
     */
    fun add() {
        layout.visibility = View.INVISIBLE
        // Zero by zero until setFrame() or setSize(); the FrameLayout params made here are what
        // the frame setters later cast and edit.
        activity.addContentView(layout, FrameLayout.LayoutParams(0, 0))
        ContainerManager.instance.set(this, name)
    }

    fun remove() {
        // Dismissed first so the dialog does not stay on screen after its container is gone; the
        // as? cast skips removal when the layout has no parent.
        hideLoadingDialog()
        (layout.parent as? ViewGroup)?.removeView(layout)
        webView.destroy()
        ContainerManager.instance.remove(name)
    }

    fun setFrame(x: Int, y: Int, width: Int, height: Int) {
        setPosition(x, y)
        setSize(width, height)
    }

    fun setPosition(x: Int, y: Int) {
        val params = layout.layoutParams as FrameLayout.LayoutParams
        params.leftMargin = x
        params.topMargin = y
        // Assigning the params back makes the layout request a new layout pass, which editing the
        // fields alone would not.
        layout.layoutParams = params
    }

    fun setSize(width: Int, height: Int) {
        val params = layout.layoutParams as FrameLayout.LayoutParams
        params.width = width
        params.height = height
        layout.layoutParams = params
    }

    /**
     * Shows or hides the container, fading and/or sliding from the edge over duration seconds,
     * then tells the game under the identifier. False when it already is so, or still moves.
     */
    fun show(show: Boolean, fade: Boolean, edge: Int, duration: Float, identifier: String): Boolean {
        // Visibility is compared with the wanted state: showing a visible container or hiding an
        // invisible one returns false at once.
        if (animating || (layout.visibility == View.VISIBLE) == show) return false
        val animationEdge = AnimationEdge.valueOf(edge)
        // Needs add() first, since the slide offsets come from the parent's size.
        val parent = layout.parent as View
        val dx = when (animationEdge) {
            // Moves the right edge to the parent's left: left 100 and width 300 give dx -400.
            AnimationEdge.LEFT -> -(layout.left + layout.width).toFloat()
            // Moves the left edge to the parent's right: parent width 1080 and left 100 give dx
            // 980.
            AnimationEdge.RIGHT -> (parent.width - layout.left).toFloat()
            else -> 0f
        }
        val dy = when (animationEdge) {
            AnimationEdge.TOP -> -(layout.top + layout.height).toFloat()
            AnimationEdge.BOTTOM -> (parent.height - layout.top).toFloat()
            else -> 0f
        }
        // Showing starts from the offset, and from zero opacity when fading, and becomes visible
        // before the animation so it is drawn.
        if (show) {
            layout.alpha = if (fade) 0f else alpha
            layout.translationX = dx
            layout.translationY = dy
            layout.visibility = View.VISIBLE
        }
        animating = true
        // Without fade or edge the duration is 0, so the change is instant, yet the end action
        // still runs and the message is still sent.
        val moves = fade || animationEdge != AnimationEdge.NONE
        // A hide without fade keeps the resting alpha and only slides; a duration of 0.25 seconds
        // gives 250 ms.
        layout.animate()
            .alpha(if (show || !fade) alpha else 0f)
            .translationX(if (show) 0f else dx)
            .translationY(if (show) 0f else dy)
            .setDuration(if (moves) (duration * 1000).toLong() else 0)
            .withEndAction {
                animating = false
                // After hiding, translation and alpha are reset so the next show computes its
                // offsets from an unmoved layout.
                if (!show) {
                    layout.visibility = View.INVISIBLE
                    layout.alpha = alpha
                    layout.translationX = 0f
                    layout.translationY = 0f
                }
                val method = if (show) "ShowTransitionFinished" else "HideTransitionFinished"
                // Status is always "0"; the identifier lets the game match the call.
                messageSender.sendMessage(name, method, UniWebViewResultPayload(identifier, "0", ""))
            }
            .start()
        return true
    }

    /**
     * Moves the container to the frame over duration seconds after delay seconds, then tells the
     * game under the identifier. False while another animation runs.
     */
    fun animateTo(x: Int, y: Int, width: Int, height: Int, duration: Float, delay: Float, identifier: String): Boolean {
        if (animating) return false
        val params = layout.layoutParams as FrameLayout.LayoutParams
        // Start values come from the current params, so the move begins where the frame is now.
        val from = intArrayOf(params.leftMargin, params.topMargin, params.width, params.height)
        val to = intArrayOf(x, y, width, height)
        animating = true
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = (duration * 1000).toLong()
        // A delay of 0.5 seconds holds the first frame back 500 ms, and the animating flag is
        // already set during it.
        animator.startDelay = (delay * 1000).toLong()
        animator.addUpdateListener {
            // Each step interpolates and truncates: leftMargin 0 to 200 gives 100 at fraction 0.5
            // and 66 at 0.333.
            val frame = IntArray(4) { i -> from[i] + ((to[i] - from[i]) * it.animatedFraction).toInt() }
            setFrame(frame[0], frame[1], frame[2], frame[3])
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            // onAnimationEnd also fires after a cancel, so the flag clears and the message is sent
            // either way.
            override fun onAnimationEnd(animation: Animator) {
                animating = false
                messageSender.sendMessage(name, "AnimateToFinished", UniWebViewResultPayload(identifier, "0", ""))
            }
        })
        animator.start()
        return true
    }

    /**
     * Saves what the container shows, its web view on its background, as a PNG in the app's cache
     * folder and tells the game its path.
     */
    fun captureSnapshot(fileName: String) {
        // Sized to the layout's current pixels and drawn with its background, so transparent page
        // areas take the background colour.
        val bitmap = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))
        val file = File(activity.cacheDir, fileName)
        // use closes the stream; an existing file of that name is overwritten, and PNG ignores the
        // quality value.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The identifier is empty and the saved path goes in the last field.
        messageSender.sendMessage(name, "CaptureSnapshotFinished", UniWebViewResultPayload("", "0", file.absolutePath))
    }

    fun setShowLoadingDialogWhileLoading(show: Boolean) {
        showLoadingDialog = show
    }

    fun setLoadingText(text: String) {
        loadingText = text
    }

    fun setTransparencyClickingThroughEnabled(flag: Boolean) {
        transparencyClickingThrough = flag
    }

    fun setUserInteractionEnabled(flag: Boolean) {
        userInteractionEnabled = flag
    }

    fun setBackgroundColor(red: Float, green: Float, blue: Float, alpha: Float) {
        // Each channel from 0 to 1 scales to 0–255 and truncates: 0.5 gives 127.
        layout.setBackgroundColor(Color.argb((alpha * 255).toInt(), (red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt()))
    }

    override fun onPageStarted(webView: WebView?, url: String?) {
        // The null check keeps a second start from opening a second dialog; the last true lets the
        // user cancel it.
        if (showLoadingDialog && loadingDialog == null) {
            loadingDialog = ProgressDialog.show(activity, null, loadingText, true, true)
        }
        messageSender.sendMessage(name, "PageStarted", UniWebViewResultPayload("", "0", url ?: ""))
    }

    override fun onPageFinished(webView: WebView?, url: String?, httpStatusCode: Int) {
        hideLoadingDialog()
        // The HTTP status is sent as text in the field where other messages put "0".
        messageSender.sendMessage(name, "PageFinished", UniWebViewResultPayload("", "$httpStatusCode", url ?: ""))
    }

    override fun onReceivedError(webView: WebView?, url: String?, errorCode: Int, description: String?) {
        hideLoadingDialog()
        // The error code takes the status field, and the description, not the URL, the last one.
        messageSender.sendMessage(name, "PageErrorReceived", UniWebViewResultPayload("", "$errorCode", description ?: ""))
    }

    private fun hideLoadingDialog() {
        // Does nothing when no dialog is open, so finish, error and remove() may all call it.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun isTransparentAt(x: Float, y: Float): Boolean {
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Shifting by -x, -y lands the touched pixel on the bitmap's only pixel at (0, 0); the
        // whole layout, background included, is drawn onto it.
        canvas.translate(-x, -y)
        layout.draw(canvas)
        return Color.alpha(bitmap.getPixel(0, 0)) == 0
    }
}
