/*
 * Each entry point builds an action value and hands it to one of three helpers: run() for
 * container calls with no result, runSync() for those that return one, and plain runOnUiThread()
 * for calls that need no container, such as prepare, init, the global WebView settings and the
 * Custom Tab calls. Because lookup happens inside the UI-thread block, a container made by an init
 * call queued earlier is already registered when later calls run. Results travel back through a
 * Ref.ObjectRef holder released by a CountDownLatch, and for an unknown name the typed calls fall
 * back to false, 0f or null.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * What Unity calls by name: one call per action. Each runs on the UI thread, in the game's order, and
 * finds the container by name there; an unknown name does nothing. A call that returns a value waits for it.
 */
object UniWebViewInterface {
    private fun runOnUiThread(task: () -> Unit) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread and otherwise
        // posts it to the main queue, which keeps queued calls in order.
        UnityPlayer.currentActivity.runOnUiThread(task)
    }

    private fun run(name: String, action: (UniWebViewContainer) -> Unit) {
        // The lookup is made when the task runs, not when it is queued, so a container added or
        // removed by an earlier queued call is seen.
        runOnUiThread { ContainerManager.instance.getUniWebViewContainer(name)?.let(action) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> runSync(runner: () -> T): T {
        // The holder carries the result from the UI thread back to the caller; writes made before
        // countDown are visible after await returns, so it needs no other locking.
        val value = Ref.ObjectRef<Any?>()
        val latch = CountDownLatch(1)
        runOnUiThread(RunSyncTask(value, runner, latch))
        // Blocks the calling thread until the latch is counted down on the UI thread.
        latch.await()
        // The cast is unchecked because the holder is typed Any?, letting one helper serve every
        // result type.
        return value.element as T
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> runSync(name: String, action: (UniWebViewContainer) -> T): T? {
        val value = Ref.ObjectRef<Any?>()
        val latch = CountDownLatch(1)
        val task = RunSyncContainerTask(value, action, latch)
        runOnUiThread {
            val container = ContainerManager.instance.getUniWebViewContainer(name)
            // For an unknown name the latch is released with the holder still null; otherwise
            // releasing it is left to the task, which also gets the holder.
            if (container == null) latch.countDown() else task(container)
        }
        latch.await()
        return value.element as T?
    }

    @JvmStatic fun prepare() = runOnUiThread(PrepareAction)
    /**
     * Posted without lookup, since no container by that name need exist yet.
     */
    @JvmStatic fun init(name: String, x: Int, y: Int, width: Int, height: Int) = runOnUiThread(InitAction(name, x, y, width, height))
    @JvmStatic fun destroy(name: String) = run(name, DestroyAction)
    @JvmStatic fun load(name: String, url: String) = run(name, LoadAction(url))
    @JvmStatic fun loadHtmlString(name: String, html: String, baseUrl: String) = run(name, LoadHtmlStringAction(html, baseUrl))
    @JvmStatic fun reload(name: String) = run(name, ReloadAction)
    @JvmStatic fun stop(name: String) = run(name, StopAction)
    @JvmStatic fun goBack(name: String) = run(name, GoBackAction)
    @JvmStatic fun goForward(name: String) = run(name, GoForwardAction)
    /**
     * Waits for the UI thread; an unknown name gives false rather than null.
     */
    @JvmStatic fun canGoBack(name: String): Boolean = runSync(name, CanGoBackAction) ?: false
    @JvmStatic fun canGoForward(name: String): Boolean = runSync(name, CanGoForwardAction) ?: false
    /**
     * Null for an unknown name, as no default is applied here.
     */
    @JvmStatic fun getUrl(name: String): String? = runSync(name, GetUrlAction)
    @JvmStatic fun evaluateJavaScript(name: String, jsString: String, identifier: String) = run(name, EvaluateJavaScriptAction(jsString, identifier))
    @JvmStatic fun addJavaScript(name: String, jsString: String, identifier: String) = run(name, AddJavaScriptAction(jsString, identifier))
    @JvmStatic fun setFrame(name: String, x: Int, y: Int, width: Int, height: Int) = run(name, SetFrameAction(x, y, width, height))
    @JvmStatic fun setPosition(name: String, x: Int, y: Int) = run(name, SetPositionAction(x, y))
    @JvmStatic fun setSize(name: String, width: Int, height: Int) = run(name, SetSizeAction(width, height))
    /**
     * Waits, so the game learns at once whether the call went through, with false also for an
     * unknown name; showAsync posts the same work without waiting and returns nothing.
     */
    @JvmStatic fun show(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String): Boolean =
        runSync(name, ShowAction(fade, edge, duration, identifier)) ?: false
    @JvmStatic fun showAsync(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String) =
        run(name, ShowAsyncAction(fade, edge, duration, identifier))
    @JvmStatic fun hide(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String): Boolean =
        runSync(name, HideAction(fade, edge, duration, identifier)) ?: false
    @JvmStatic fun hideAsync(name: String, fade: Boolean, edge: Int, duration: Float, identifier: String) =
        run(name, HideAsyncAction(fade, edge, duration, identifier))
    /**
     * Blocks like show(); an unknown name gives false.
     */
    @JvmStatic fun animateTo(name: String, x: Int, y: Int, width: Int, height: Int, duration: Float, delay: Float, identifier: String): Boolean =
        runSync(name, AnimateToAction(x, y, width, height, duration, delay, identifier)) ?: false
    @JvmStatic fun setWebViewAlpha(name: String, alpha: Float) = run(name, SetWebViewAlphaAction(alpha))
    /**
     * An unknown name reads as 0f, the same value as a fully transparent view.
     */
    @JvmStatic fun getWebViewAlpha(name: String): Float = runSync(name, GetWebViewAlphaAction) ?: 0f
    @JvmStatic fun setBackgroundColor(name: String, red: Float, green: Float, blue: Float, alpha: Float) =
        run(name, SetBackgroundColorAction(red, green, blue, alpha))
    @JvmStatic fun setUserAgent(name: String, userAgent: String) = run(name, SetUserAgentAction(userAgent))
    @JvmStatic fun getUserAgent(name: String): String? = runSync(name, GetUserAgentAction)
    @JvmStatic fun setZoomEnabled(name: String, flag: Boolean) = run(name, SetZoomEnabledAction(flag))
    @JvmStatic fun setTextZoom(name: String, textZoom: Int) = run(name, SetTextZoomAction(textZoom))
    @JvmStatic fun setHorizontalScrollBarEnabled(name: String, flag: Boolean) = run(name, SetHorizontalScrollBarEnabledAction(flag))
    @JvmStatic fun setVerticalScrollBarEnabled(name: String, flag: Boolean) = run(name, SetVerticalScrollBarEnabledAction(flag))
    @JvmStatic fun setUseWideViewPort(name: String, flag: Boolean) = run(name, SetUseWideViewPortAction(flag))
    @JvmStatic fun setLoadWithOverviewMode(name: String, flag: Boolean) = run(name, SetLoadWithOverviewModeAction(flag))
    /**
     * These settings take no name and skip lookup, so they run even when no container exists.
     */
    @JvmStatic fun setJavaScriptEnabled(flag: Boolean) = runOnUiThread(SetJavaScriptEnabledAction(flag))
    @JvmStatic fun setAllowAutoPlay(flag: Boolean) = runOnUiThread(SetAllowAutoPlayAction(flag))
    @JvmStatic fun setAllowJavaScriptOpenWindow(flag: Boolean) = runOnUiThread(SetAllowJavaScriptOpenWindowAction(flag))
    @JvmStatic fun setAllowUniversalAccessFromFileURLs(flag: Boolean) = runOnUiThread(SetAllowUniversalAccessFromFileURLsAction(flag))
    @JvmStatic fun setEnableKeyboardAvoidance(flag: Boolean) = runOnUiThread(SetEnableKeyboardAvoidanceAction(flag))
    @JvmStatic fun setWebContentsDebuggingEnabled(flag: Boolean) = runOnUiThread(SetWebContentsDebuggingEnabledAction(flag))
    @JvmStatic fun setAllowFileAccess(name: String, flag: Boolean) = run(name, SetAllowFileAccessAction(flag))
    @JvmStatic fun setAllowFileAccessFromFileURLs(name: String, flag: Boolean) = run(name, SetAllowFileAccessFromFileURLsAction(flag))
    @JvmStatic fun setDefaultFontSize(name: String, size: Int) = run(name, SetDefaultFontSizeAction(size))
    @JvmStatic fun setBouncesEnabled(name: String, flag: Boolean) = run(name, SetBouncesEnabledAction(flag))
    @JvmStatic fun setCalloutEnabled(name: String, flag: Boolean) = run(name, SetCalloutEnabledAction(flag))
    @JvmStatic fun setSupportMultipleWindows(name: String) = run(name, SetSupportMultipleWindowsAction)
    @JvmStatic fun setOpenLinksInExternalBrowser(name: String, flag: Boolean) = run(name, SetOpenLinksInExternalBrowserAction(flag))
    @JvmStatic fun scrollTo(name: String, x: Int, y: Int, animated: Boolean) = run(name, ScrollToAction(x, y, animated))
    @JvmStatic fun addUrlScheme(name: String, scheme: String) = run(name, AddUrlSchemeAction(scheme))
    @JvmStatic fun removeUrlScheme(name: String, scheme: String) = run(name, RemoveUrlSchemeAction(scheme))
    @JvmStatic fun addSslExceptionDomain(name: String, domain: String) = run(name, AddSslExceptionDomainAction(domain))
    @JvmStatic fun removeSslExceptionDomain(name: String, domain: String) = run(name, RemoveSslExceptionDomainAction(domain))
    @JvmStatic fun addPermissionTrustDomain(name: String, domain: String) = run(name, AddPermissionTrustDomainAction(domain))
    @JvmStatic fun removePermissionTrustDomain(name: String, domain: String) = run(name, RemovePermissionTrustDomainAction(domain))
    @JvmStatic fun setHeaderField(name: String, key: String, value: String) = run(name, SetHeaderFieldAction(key, value))
    @JvmStatic fun setAllowHTTPAuthPopUpWindow(name: String, flag: Boolean) = run(name, SetAllowHTTPAuthPopUpWindowAction(flag))
    /**
     * Needs no container; the entry is keyed by host and realm.
     */
    @JvmStatic fun clearHttpAuthUsernamePassword(host: String, realm: String) = runOnUiThread(ClearHttpAuthUsernamePasswordAction(host, realm))
    @JvmStatic fun captureSnapshot(name: String, fileName: String) = run(name, CaptureSnapshotAction(fileName))
    @JvmStatic fun print(name: String) = run(name, PrintAction)
    @JvmStatic fun cleanCache(name: String) = run(name, CleanCacheAction)
    @JvmStatic fun setDownloadEventForContextMenuEnabled(name: String, enabled: Boolean) = run(name, SetDownloadEventForContextMenuEnabledAction(enabled))
    @JvmStatic fun setShowSpinnerWhileLoading(name: String, show: Boolean) = run(name, SetShowSpinnerWhileLoadingAction(show))
    @JvmStatic fun setSpinnerText(name: String, text: String) = run(name, SetSpinnerTextAction(text))
    @JvmStatic fun setTransparencyClickingThroughEnabled(name: String, flag: Boolean) = run(name, SetTransparencyClickingThroughEnabledAction(flag))
    @JvmStatic fun setUserInteractionEnabled(name: String, flag: Boolean) = run(name, SetUserInteractionEnabledAction(flag))
    /**
     * Uses the nameless runSync, so no default replaces the result.
     */
    @JvmStatic fun isSafeBrowsingSupported(): Boolean = runSync(IsSafeBrowsingSupportedAction)
    /**
     * Passes the name to the action instead of looking up a container, so it works with no web
     * view of that name.
     */
    @JvmStatic fun safeBrowsingInit(name: String, url: String) = runOnUiThread(SafeBrowsingInitAction(name, url))
    @JvmStatic fun safeBrowsingSetToolbarColor(name: String, red: Float, green: Float, blue: Float) =
        runOnUiThread(SafeBrowsingSetToolbarColorAction(name, red, green, blue))
    /**
     * Also skips container lookup and hands the name straight to the action.
     */
    @JvmStatic fun safeBrowsingShow(name: String) = runOnUiThread(SafeBrowsingShowAction(name))
}
