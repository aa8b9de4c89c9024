/*
 * Shows a web page at a given URL in the layout's WebView, with a close image that reports
 * completion to the listener. The constructor stores the listener and URL before initUI runs,
 * because initUI loads that URL at once. The page client keeps links inside the WebView and
 * replaces the page on host lookup failures. The nested chrome client sends the page's
 * file-selection requests to an activity through startActivityForResult. It parks the page's
 * callback in public static fields, so whoever receives the activity result can deliver the chosen
 * files. Two request codes tell the multi-file path from the single-file ones.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

import strings.encoded.StringLookup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;

public class UserNotificationViewController extends ViewController {

    /**
     * May stay null; the close handler checks for null before calling it.
     */
    private UserNotificationListener mUserNotificationListener = null;
    private String mUrl = "";

    public UserNotificationViewController(int layout, String url, UserNotificationListener listener) {
        // initUI reads the inherited view field, so it runs only after super(layout).
        super(layout);

        this.mUserNotificationListener = listener;
        this.mUrl = url;
        this.initUI();
    }

    public UserNotificationListener getUserNotificationListener() {
        return mUserNotificationListener;
    }

    @Override
    protected void setupLocalizable() {

    }

    protected void initUI() {
        // view is the inherited root of the layout passed to the constructor; R.id.webview must
        // exist in it.
        WebView webview = view.findViewById(R.id.webview);

        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webview.loadUrl(this.mUrl);
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setAllowFileAccess(true);

        webview.setWebViewClient(new WebViewClient() {

            // State of this client instance only; a new client starts again from zero.
            int count = 0;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Counts each page start reported for this WebView, including loads started by
                // redirects and by loadData.
                count ++;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The numeric error code is used as the log tag.
                Log.e(String.valueOf(errorCode), description);
                // On a host lookup failure the page is replaced with inline content. Other errors
                // keep the default handling.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    view.loadData(StringLookup.getString(4), StringLookup.getString(5), null);
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Any certificate error stops the load, so the page is never shown over the
                // failing connection.
                handler.cancel();
            }
        });

        // Makes the WebView fill its parent whatever size the layout file gave it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webview.setLayoutParams(params);
        webview.requestLayout();

        ImageView imgClose = view.findViewById(R.id.close);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close image does not hide the screen itself. It only notifies the listener,
                // and with no listener a tap does nothing.
                if (mUserNotificationListener!= null)
                    mUserNotificationListener.onComplete();
            }
        });
    }

    /**
     * The close handler reads the field at click time, so a replacement takes effect on the next
     * tap.
     */
    public void setUserNotificationListener(UserNotificationListener listener) {
        this.mUserNotificationListener = listener;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //-----------------------------------------------------------------------------------------#
    // WebChromeClient
    //-----------------------------------------------------------------------------------------#
    class MyWebChromeClient extends WebChromeClient {

        /**
         * Handles multi-file selection. It first answers any pending callback with null so that
         * earlier request ends. It then stores the new callback and launches the page's chooser
         * intent with its type overridden. The method returns true only when an activity was
         * started. On ActivityNotFoundException it clears the callback and returns false, which
         * tells the WebView that no chooser is showing.
         */
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            boolean isAccepted = false;

            Intent intent = fileChooserParams.createIntent();
            intent.setType(StringLookup.getString(948));

            try {

                Utils.getActivity().startActivityForResult(intent, REQUEST_SELECT_FILE);
                isAccepted = true;

            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
            }

            return isAccepted;
        }

        /**
         * Single-file path: stores the callback in mUploadMessage and opens a system chooser under
         * FILECHOOSER_RESULTCODE, so the result can be told apart from REQUEST_SELECT_FILE.
         */
        protected void openFileChooser(ValueCallback<Uri> uploadFile) {
            mUploadMessage = uploadFile;

            Intent intent = new Intent(StringLookup.getString(949));
            intent.addCategory(StringLookup.getString(950));
            intent.setType(StringLookup.getString(951));

            Utils.getActivity().startActivityForResult(
                    Intent.createChooser(intent, StringLookup.getString(952)),
                    FILECHOOSER_RESULTCODE);
        }

        /**
         * Works like the one-argument form, storing a raw ValueCallback in the same single-file
         * field.
         */
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;

            Intent i = new Intent(StringLookup.getString(953));
            i.addCategory(StringLookup.getString(954));
            i.setType(StringLookup.getString(955));

            Utils.getActivity().startActivityForResult(
                    Intent.createChooser(i, StringLookup.getString(956)),
                    FILECHOOSER_RESULTCODE);
        }

        /**
         * Works like the other single-file forms and shares their field and request code.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;

            Intent intent = new Intent(StringLookup.getString(957));
            intent.addCategory(StringLookup.getString(958));
            intent.setType(StringLookup.getString(959));

            Utils.getActivity().startActivityForResult(
                    Intent.createChooser(intent, StringLookup.getString(960)),
                    FILECHOOSER_RESULTCODE);
        }

    }
    //////////////////////////////////////////////////////////////////////////////////////////

    // An instance of ValueCallback #
    public static ValueCallback<Uri> mUploadMessage;

    // An instance of ValueCallback for multiple files
    public static ValueCallback<Uri[]> uploadMessage;

    // To identify the request while file upload #
    public static final int FILECHOOSER_RESULTCODE = 1349;
    /**
     * Results for the multi-file callback arrive under this code; results for mUploadMessage
     * arrive under FILECHOOSER_RESULTCODE.
     */
    public final static int REQUEST_SELECT_FILE = 9930;
}
