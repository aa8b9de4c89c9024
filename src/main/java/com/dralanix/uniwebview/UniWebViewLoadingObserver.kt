package com.dralanix.uniwebview

import android.webkit.WebView

/**
 * Every method has an empty default body, so implementers override only the events they need. The
 * web view and URL arguments may be null.
 */
interface UniWebViewLoadingObserver {
    /**
     * Called when the WebView starts loading some page content.
     * @param webView webView
     * @param url the url that loaded
     */
    fun onPageStarted(webView: WebView?, url: String?) {}

    /**
     * Called when the WebView finished loading the page content.
     * @param webView webView
     * @param url the url that loaded
     * @param httpStatusCode the status code that returned
     */
    fun onPageFinished(webView: WebView?, url: String?, httpStatusCode: Int) {}

    /**
     * Called when the WebView receive some error when loading some url
     * @param webView webView
     * @param url the url that loaded
     * @param errorCode error code
     * @param description error message
     */
    fun onReceivedError(webView: WebView?, url: String?, errorCode: Int, description: String?) {}
}
