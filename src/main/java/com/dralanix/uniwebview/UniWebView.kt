/*
 * UniWebView is a WebView that reports to the game through a MessageSender under the name it was
 * built with. Each new instance takes GlobalSetting's current values and the default user agent in
 * init, then installs Client and ChromeClient, which read this view's own state: URL schemes, SSL
 * exception and permission trust domains, headers and flags. Page start and finish go to
 * loadingObserver along with the last main-frame HTTP status. A new window a page opens becomes
 * popupWebView, laid over this view, and going back closes it once it has no history of its own.
 */
package com.dralanix.uniwebview

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Environment
import android.os.Message
import android.print.PrintManager
import android.text.InputType
import android.view.ContextMenu
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import android.widget.EditText

/**
 * A web view that reports to the game under its name: script results, links in the game's URL
 * schemes, downloads from its context menu; its pages' loading goes to the loading observer.
 */
class UniWebView(context: Context, private val name: String, private val messageSender: MessageSender) : WebView(context) {
    companion object {
        private var defaultUserAgent: String? = null

        /**
         * Web views made afterwards start with this user agent.
         */
        fun setDefaultUserAgent(userAgent: String) {
            defaultUserAgent = userAgent
        }

        /**
         * Forgets the user name and password given for this host and realm.
         */
        fun clearHttpAuthUsernamePassword(activity: Activity, host: String, realm: String) {
            // Storing null for both values removes the saved pair, so the next auth request for
            // this host and realm finds no username and asks again or cancels.
            WebViewDatabase.getInstance(activity).setHttpAuthUsernamePassword(host, realm, null, null)
        }
    }

    /**
     * Settings that every web view made afterwards starts with.
     */
    object GlobalSetting {
        /**
         * Defaults: script on, autoplay off, no windows opened by script, no universal file
         * access, keyboard avoidance on. applyTo runs only from init, so a change reaches only web
         * views made after it.
         */
        private var javaScriptEnabled = true
        private var allowAutoPlay = false
        private var allowJavaScriptOpenWindow = false
        private var allowUniversalAccessFromFileURLs = false
        private var enableKeyboardAvoidance = true

        fun setJavaScriptEnabled(flag: Boolean) {
            javaScriptEnabled = flag
        }

        fun setAllowAutoPlay(flag: Boolean) {
            allowAutoPlay = flag
        }

        fun setAllowJavaScriptOpenWindow(flag: Boolean) {
            allowJavaScriptOpenWindow = flag
        }

        fun setAllowUniversalAccessFromFileURLs(flag: Boolean) {
            allowUniversalAccessFromFileURLs = flag
        }

        fun setEnableKeyboardAvoidance(flag: Boolean) {
            enableKeyboardAvoidance = flag
        }

        /**
         * allowAutoPlay is inverted because WebSettings asks the opposite question: whether
         * playback needs a user gesture.
         */
        internal fun applyTo(webView: UniWebView) {
            webView.settings.javaScriptEnabled = javaScriptEnabled
            webView.settings.mediaPlaybackRequiresUserGesture = !allowAutoPlay
            webView.settings.javaScriptCanOpenWindowsAutomatically = allowJavaScriptOpenWindow
            webView.settings.allowUniversalAccessFromFileURLs = allowUniversalAccessFromFileURLs
            // Avoiding the keyboard pans the window so that the focused field stays above it.
            (webView.context as? Activity)?.window?.setSoftInputMode(if (enableKeyboardAvoidance)
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
    }

    /**
     * Set from outside; while null, page start, finish and errors are not reported anywhere.
     */
    internal var loadingObserver: UniWebViewLoadingObserver? = null
    /**
     * Sent with every loadUrl; setting a key again replaces its value.
     */
    private val headers = HashMap<String, String>()
    /**
     * Schemes whose links go to the game as MessageReceived instead of loading.
     */
    private val urlSchemes = HashSet<String>()
    private val sslExceptionDomains = HashSet<String>()
    private val permissionTrustDomains = HashSet<String>()
    private var openLinksInExternalBrowser = false
    private var allowHTTPAuthPopUpWindow = true
    private var calloutEnabled = true
    private var sendDownloadEventForContextMenu = false
    /**
     * Non-null while a window opened by a page is shown over this view; closePopup clears it.
     */
    private var popupWebView: UniWebView? = null
    /**
     * Reset to 200 when a page starts and replaced by a main-frame HTTP error, so a page answered
     * with 404 finishes with 404 and a clean page with 200.
     */
    private var httpStatusCode = 200

    val userAgent: String
        get() = settings.userAgentString

    init {
        GlobalSetting.applyTo(this)
        // Only when a default has been set; otherwise the WebView keeps its own user agent.
        defaultUserAgent?.let { settings.userAgentString = it }
        webViewClient = Client()
        webChromeClient = ChromeClient()
    }

    fun addJavaScript(jsString: String, identifier: String) {
        // The script's value is dropped; the game gets code 0 with empty data once the script has
        // run.
        evaluateJavascript(jsString) {
            messageSender.sendMessage(name, "AddJavaScriptFinished", UniWebViewResultPayload(identifier, "0", ""))
        }
    }

    /**
     * The script's value goes to the game as the payload's data, unescaped and unquoted.
     */
    fun evaluateJavaScript(jsString: String, identifier: String) {
        // The callback gets the value as JSON, so a string arrives quoted; after the two helper
        // calls, removeSurrounding drops one quote at each end only when both are present. The
        // host's "Hello" reaches the game as Hello, while a number such as 42 has no quotes and
        // goes through as is.
        evaluateJavascript(jsString) { result ->
            val data = result.removeUTFCharacters().unescapeJavaString().removeSurrounding("\"")
            messageSender.sendMessage(name, "EvaluateJavaScriptFinished", UniWebViewResultPayload(identifier, "0", data))
        }
    }

    fun addPermissionTrustDomain(domain: String) {
        permissionTrustDomains.add(domain)
    }

    fun removePermissionTrustDomain(domain: String) {
        permissionTrustDomains.remove(domain)
    }

    fun addSslExceptionDomain(domain: String) {
        sslExceptionDomains.add(domain)
    }

    fun removeSslExceptionDomain(domain: String) {
        sslExceptionDomains.remove(domain)
    }

    fun addUrlScheme(scheme: String) {
        urlSchemes.add(scheme)
    }

    fun removeUrlScheme(scheme: String) {
        urlSchemes.remove(scheme)
    }

    /**
     * An open pop-up counts as a step back: going back closes it.
     */
    fun canGoBackWithPopupWebView(): Boolean = popupWebView != null || canGoBack()

    /**
     * With a pop-up open, only the pop-up's history is asked; this view's own forward history is
     * not consulted.
     */
    fun canGoForwardWithPopupWebView(): Boolean = popupWebView?.canGoForward() ?: canGoForward()

    /**
     * Back goes through this view's history when there is no pop-up, else through the pop-up's
     * history, and closes the pop-up once it has none.
     */
    fun generalGoBack() {
        val popup = popupWebView
        when {
            popup == null -> goBack()
            popup.canGoBack() -> popup.goBack()
            else -> closePopup()
        }
    }

    fun generalGoForward() {
        val popup = popupWebView
        if (popup == null) goForward() else popup.goForward()
    }

    fun setOpenLinksInExternalBrowser(flag: Boolean) {
        openLinksInExternalBrowser = flag
    }

    fun setUserAgent(userAgent: String) {
        settings.userAgentString = userAgent
    }

    /**
     * The animated path animates scrollX and scrollY together over ObjectAnimator's default
     * duration.
     */
    fun scrollTo(x: Int, y: Int, animated: Boolean) {
        if (animated) {
            ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("scrollX", x), PropertyValuesHolder.ofInt("scrollY", y)).start()
        } else {
            scrollTo(x, y)
        }
    }

    fun setAllowHTTPAuthPopUpWindow(flag: Boolean) {
        allowHTTPAuthPopUpWindow = flag
    }

    fun setCalloutEnabled(flag: Boolean) {
        calloutEnabled = flag
    }

    fun setDefaultFontSize(size: Int) {
        settings.defaultFontSize = size
    }

    fun setSendDownloadEventForContextMenu(enabled: Boolean) {
        sendDownloadEventForContextMenu = enabled
    }

    fun setHeader(key: String, value: String) {
        headers[key] = value
    }

    /**
     * Every load sends the header fields set so far.
     */
    override fun loadUrl(url: String) {
        // Uses the overload that takes extra headers; with an empty map no extra fields are sent.
        super.loadUrl(url, headers)
    }

    fun loadHTMLString(html: String, baseUrl: String) {
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
    }

    fun print() {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // The print job and its document are both named after this web view's name.
        printManager.print(name, createPrintDocumentAdapter(name), null)
    }

    /**
     * A long press on an image offers to download it, unless the callout is off.
     */
    override fun onCreateContextMenu(menu: ContextMenu) {
        super.onCreateContextMenu(menu)
        // hitTestResult describes what was long-pressed; for the two image types, extra holds the
        // image's URL.
        val result = hitTestResult
        val url = result.extra
        if (!calloutEnabled || url == null || (result.type != HitTestResult.IMAGE_TYPE && result.type != HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) return
        menu.add("Download").setOnMenuItemClickListener {
            // With no disposition or MIME type, guessFileName takes the name from the URL, so a
            // URL ending in cat.png saves as cat.png.
            download(DownloadTask(url, URLUtil.guessFileName(url, null, null), sendDownloadEventForContextMenu))
            true
        }
    }

    private fun download(task: DownloadTask) {
        // The file goes into this app's external files directory under Downloads.
        val request = DownloadManager.Request(Uri.parse(task.url))
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, task.fileName)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        // FileDownloadStarted is sent only when setSendDownloadEventForContextMenu turned it on;
        // the data is the file name.
        if (task.shouldSendEvent) {
            messageSender.sendMessage(name, "FileDownloadStarted", UniWebViewResultPayload("", "0", task.fileName))
        }
    }

    private fun closePopup() {
        // The pop-up is removed from this view before it is destroyed; the reference is cleared
        // even when no pop-up was open.
        popupWebView?.let {
            removeView(it)
            it.destroy()
        }
        popupWebView = null
    }

    private inner class Client : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            // Reset here because onReceivedHttpError only ever lowers it from 200 to an error
            // code, never back.
            httpStatusCode = 200
            loadingObserver?.onPageStarted(view, url)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            loadingObserver?.onPageFinished(view, url, httpStatusCode)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            // Only the main document counts; a failed image or script leaves the status at 200.
            if (request.isForMainFrame) httpStatusCode = errorResponse.statusCode
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            loadingObserver?.onReceivedError(view, failingUrl, errorCode, description)
        }

        /**
         * A link in one of the game's URL schemes goes to the game instead of loading.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            // Checked before the external browser rule, so a scheme the game registered wins even
            // when it is http. A URL with no scheme has a null scheme and matches neither rule.
            // Returning true stops the WebView from loading the link.
            if (urlSchemes.contains(uri.scheme)) {
                messageSender.sendMessage(name, "MessageReceived", UniWebViewResultPayload("", "0", url))
                return true
            }
            if (openLinksInExternalBrowser && (uri.scheme == "http" || uri.scheme == "https")) {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return true
            }
            // false lets the WebView load the URL itself.
            return false
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Proceeds only when the failing URL's host is exactly in the exception set, so a
            // subdomain is not covered by its parent; every other SSL error cancels the load.
            if (sslExceptionDomains.contains(Uri.parse(error.url).host)) handler.proceed() else handler.cancel()
        }

        /**
         * Uses what was given before for this host and realm; else asks in a dialog, when allowed.
         */
        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            val database = WebViewDatabase.getInstance(context)
            val saved = database.getHttpAuthUsernamePassword(host, realm)
            // Saved credentials are used only when the handler allows reuse and a username is
            // stored for this host and realm.
            if (handler.useHttpAuthUsernamePassword() && saved?.get(0) != null) {
                handler.proceed(saved[0], saved[1])
            } else if (allowHTTPAuthPopUpWindow) {
                val username = EditText(context).apply { hint = "Username" }
                val password = EditText(context).apply {
                    hint = "Password"
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
                // The dialog cannot be dismissed without a button, so the handler always gets
                // either proceed or cancel; OK also saves the pair, so the next request for this
                // host and realm uses it without asking.
                AlertDialog.Builder(context).setTitle(host).setEditText(username, password)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        database.setHttpAuthUsernamePassword(host, realm, username.text.toString(), password.text.toString())
                        handler.proceed(username.text.toString(), password.text.toString())
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> handler.cancel() }
                    .setCancelable(false)
                    .show()
            } else {
                // With no saved pair and pop-ups turned off, the request is refused.
                handler.cancel()
            }
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        /**
         * A page's new window opens over this web view, until it closes or the game goes back.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            // The pop-up shares the name and sender, so its messages reach the game under the same
            // name as this view.
            val popup = UniWebView(context, name, messageSender)
            // Laid over this view at full size, so it covers the page until closed.
            addView(popup, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            popupWebView = popup
            (resultMsg.obj as WebViewTransport).webView = popup
            // Sending the message hands the new view to the WebView, which loads the window's page
            // into it; returning true says the window was created.
            resultMsg.sendToTarget()
            return true
        }

        /**
         * The closing window's parent is the UniWebView that added it, which then closes its
         * pop-up; a window with any other parent is left as it is.
         */
        override fun onCloseWindow(window: WebView) {
            (window.parent as? UniWebView)?.closePopup()
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            // When the origin's host is trusted every requested resource is granted at once;
            // otherwise the whole request is denied.
            if (permissionTrustDomains.contains(request.origin.host)) request.grant(request.resources) else request.deny()
        }
    }
}
