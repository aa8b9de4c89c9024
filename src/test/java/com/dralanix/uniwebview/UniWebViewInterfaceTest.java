/*
 * Drives the static entry class under Robolectric against a real activity, checking that each call
 * reaches a named web view container and that results come back to the game. Before every test,
 * init builds the "web" container at 10,20 with size 300x200 and looks its web view up through the
 * container manager by that name. sent reads messages to the game back from log lines tagged
 * Unity, each holding a name, a method and a payload separated by spaces. The nested shadows
 * record platform calls that Robolectric otherwise drops, and each is switched on only for the
 * tests that name it in @Config.
 */
package com.dralanix.uniwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.browser.customtabs.CustomTabsIntent;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebSettings;
import org.robolectric.shadows.ShadowWebView;

/** Each job through the entry class that Unity calls, on a web view named "web". */
@RunWith(RobolectricTestRunner.class)
public class UniWebViewInterfaceTest {
    /**
     * setup takes the activity through creation to resumed, so its content view exists before init
     * attaches a container to it.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    /**
     * JUnit makes a new instance per test, so init sets these again for every test.
     */
    private UniWebView webView;
    private ShadowWebView shadow;

    /** Robolectric's web view records no debugging switch and no stop. */
    @Implements(WebView.class)
    public static class ShadowRecordingWebView extends ShadowWebView {
        /**
         * Static because setWebContentsDebuggingEnabled is a static method with no instance to
         * record on.
         */
        static boolean debugging;
        boolean stopped;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        protected void stopLoading() {
            stopped = true;
        }
    }

    /** Robolectric's printing is off; this records the job asked for. */
    @Implements(PrintManager.class)
    public static class ShadowRecordingPrintManager {
        /**
         * Only the name of the last requested job is kept; the test reads nothing from the
         * returned job.
         */
        static String job;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = printJobName;
            return null;
        }
    }

    /** Robolectric's web view database keeps nothing; this one keeps the HTTP auth entries. */
    @Implements(WebViewDatabase.class)
    public static class ShadowAuthDatabase {
        /**
         * Keyed by host and realm joined with a slash. For example, host example.com and realm
         * game give the key example.com/game, and the value is the username followed by the
         * password.
         */
        static final Map<String, String[]> saved = new HashMap<>();

        @Implementation
        protected static WebViewDatabase getInstance(Context context) {
            // Every call returns a new anonymous database, but all of them share the static map,
            // so an entry saved through one is found by the next.
            return new WebViewDatabase() {
                public boolean hasUsernamePassword() { return false; }
                public void clearUsernamePassword() {}
                public boolean hasHttpAuthUsernamePassword() { return !saved.isEmpty(); }
                public void clearHttpAuthUsernamePassword() { saved.clear(); }
                public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
                    saved.put(host + "/" + realm, new String[] { username, password });
                }
                public String[] getHttpAuthUsernamePassword(String host, String realm) { return saved.get(host + "/" + realm); }
                public boolean hasFormData() { return false; }
                public void clearFormData() {}
            };
        }
    }

    @Before
    public void init() {
        // Set before init, which builds the container inside the current activity, as
        // createsAndDestroysAWebView checks through the content view.
        UnityPlayer.currentActivity = activity;
        // Gives x 10, y 20, width 300 and height 200, which assertFrame later reads back as
        // margins and size.
        UniWebViewInterface.init("web", 10, 20, 300, 200);
        // The manager is one shared instance reached through the Kotlin companion, and the
        // container is found by the same name given to init.
        webView = ContainerManager.Companion.getInstance().getUniWebViewContainer("web").getWebView();
        shadow = shadowOf(webView);
    }

    /** The payload of the last message that the game object got under this method, or null. */
    private static UniWebViewResultPayload sent(String name, String method) {
        UniWebViewResultPayload payload = null;
        // The trailing space keeps a method from matching a longer method name that starts with
        // it, and it leaves only the payload after the cut.
        String prefix = name + " " + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The loop never stops early, so the last matching message wins. For example, two
            // PageErrorReceived lines give the payload of the second.
            if (item.msg.startsWith(prefix)) payload = new UniWebViewResultPayload(item.msg.substring(prefix.length()));
        }
        // Null when nothing was sent under that name and method, which the context menu test
        // relies on before the download event is switched on.
        return payload;
    }

    private static UniWebViewResultPayload sent(String method) {
        return sent("web", method);
    }

    private static void assertFrame(View view, int x, int y, int width, int height) {
        // The container's parent is the activity's content frame, so its params are FrameLayout
        // params and the margins hold the position.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Comparing whole arrays reports all four values at once when any of them differs.
        assertArrayEquals(new int[] { x, y, width, height }, new int[] { params.leftMargin, params.topMargin, params.width, params.height });
    }

    @Test
    public void createsAndDestroysAWebView() {
        View layout = (View) webView.getParent();
        // The web view sits inside a layout, and that layout is a direct child of the content
        // view.
        assertSame(activity.findViewById(android.R.id.content), layout.getParent());
        assertFrame(layout, 10, 20, 300, 200);
        UniWebViewInterface.destroy("web");
        // After destroy, the name is gone from the manager, the layout is detached and the web
        // view itself was destroyed.
        assertNull(ContainerManager.Companion.getInstance().getUniWebViewContainer("web"));
        assertNull(layout.getParent());
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void loadsUrlsWithTheHeaderFieldsAndHtmlStrings() {
        // Makes the shadow fire the started and finished client callbacks on the next load; these
        // produce the PageStarted and PageFinished messages checked below.
        shadow.performSuccessfulPageLoadClientCallbacks();
        UniWebViewInterface.setHeaderField("web", "X-Game", "1");
        UniWebViewInterface.load("web", "https://example.com/");
        // Lets the posted load run on the main looper before anything is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.com/", shadow.getLastLoadedUrl());
        assertEquals("1", shadow.getLastAdditionalHttpHeaders().get("X-Game"));
        assertEquals("https://example.com/", sent("PageStarted").getData());
        assertEquals("200", sent("PageFinished").getResultCode());
        UniWebViewInterface.loadHtmlString("web", "<p>hi</p>", "https://example.com/base");
        assertEquals("<p>hi</p>", shadow.getLastLoadDataWithBaseURL().data);
        assertEquals("https://example.com/base", shadow.getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void spinnerShowsWhileAPageLoadsAndErrorsGoToTheGame() {
        UniWebViewInterface.setShowSpinnerWhileLoading("web", true);
        UniWebViewInterface.setSpinnerText("web", "Wait");
        WebViewClient client = webView.getWebViewClient();
        // The client callbacks are called by hand here. With the spinner flag set, onPageStarted
        // shows a progress dialog carrying the spinner text.
        client.onPageStarted(webView, "https://example.com/", null);
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals("Wait", shadowOf(spinner).getMessage());
        // Error code -2 and its description reach the game unchanged as result code and data, and
        // the error also dismisses the spinner.
        client.onReceivedError(webView, -2, "no host", "https://example.com/");
        assertFalse(spinner.isShowing());
        assertEquals("-2", sent("PageErrorReceived").getResultCode());
        assertEquals("no host", sent("PageErrorReceived").getData());
    }

    @Test
    @Config(shadows = ShadowRecordingWebView.class)
    public void goesBackAndForwardReloadsStopsAndTellsTheUrl() {
        // Two entries leave the view on b with a behind it, so going back is possible and going
        // forward is not.
        shadow.pushEntryToHistory("https://example.com/a");
        shadow.pushEntryToHistory("https://example.com/b");
        assertTrue(UniWebViewInterface.canGoBack("web"));
        assertFalse(UniWebViewInterface.canGoForward("web"));
        UniWebViewInterface.goBack("web");
        assertEquals("https://example.com/a", UniWebViewInterface.getUrl("web"));
        assertTrue(UniWebViewInterface.canGoForward("web"));
        UniWebViewInterface.goForward("web");
        assertEquals("https://example.com/b", UniWebViewInterface.getUrl("web"));
        UniWebViewInterface.reload("web");
        // A count of 1 shows that the reload reached the web view exactly once.
        assertEquals(1, shadow.getReloadInvocations());
        UniWebViewInterface.stop("web");
        // This cast holds only because this test's @Config makes shadowOf return the recording
        // shadow.
        assertTrue(((ShadowRecordingWebView) shadow).stopped);
    }

    @Test
    public void aPageWindowOpensOverTheWebViewUntilGoingBack() {
        // Turns on multiple-window support so that the chrome client can open a child window in
        // the next steps.
        UniWebViewInterface.setSupportMultipleWindows("web");
        assertTrue(webView.getSettings().supportMultipleWindows());
        // The transport carries the new window's web view back through a message aimed at the main
        // looper.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // A true return means a child window was made, and the next check shows it is added inside
        // the parent web view.
        assertTrue(webView.getWebChromeClient().onCreateWindow(webView, false, true, message));
        assertSame(webView, transport.getWebView().getParent());
        assertTrue(UniWebViewInterface.canGoBack("web"));
        // Going back closes the child window first; afterwards no back step remains and the web
        // view has no children.
        UniWebViewInterface.goBack("web");
        assertFalse(UniWebViewInterface.canGoBack("web"));
        assertEquals(0, webView.getChildCount());
    }

    @Test
    public void scriptResultsGoToTheGameUnderTheirIdentifier() {
        // The script text reaches the web view unchanged, while the identifier sum only tags the
        // result sent to the game.
        UniWebViewInterface.evaluateJavaScript("web", "'a<' + 'b'", "sum");
        assertEquals("'a<' + 'b'", shadow.getLastEvaluatedJavascript());
        // The callback receives a JSON string literal, and the game gets it unquoted with the
        // escape resolved, as the next checks show with a<b.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"a\\u003Cb\"");
        assertEquals("sum", sent("EvaluateJavaScriptFinished").getIdentifier());
        assertEquals("a<b", sent("EvaluateJavaScriptFinished").getData());
        UniWebViewInterface.addJavaScript("web", "function f() {}", "f");
        assertEquals("function f() {}", shadow.getLastEvaluatedJavascript());
        // Even a null result reports completion under its identifier f.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("f", sent("AddJavaScriptFinished").getIdentifier());
    }

    @Test
    public void placesScrollsFadesAndColoursTheContainer() {
        View layout = (View) webView.getParent();
        // These calls move the container layout rather than the web view, so the frame is read
        // from the parent.
        UniWebViewInterface.setFrame("web", 1, 2, 30, 40);
        assertFrame(layout, 1, 2, 30, 40);
        UniWebViewInterface.setPosition("web", 5, 6);
        // setPosition and setSize each change only their own part of the frame, so x 5 and y 6
        // survive the resize to 70x80.
        UniWebViewInterface.setSize("web", 70, 80);
        assertFrame(layout, 5, 6, 70, 80);
        // The false flag turns animation off, so scrollY is already 25 on return.
        UniWebViewInterface.scrollTo("web", 0, 25, false);
        assertEquals(25, webView.getScrollY());
        UniWebViewInterface.setWebViewAlpha("web", 0.5f);
        assertEquals(0.5f, UniWebViewInterface.getWebViewAlpha("web"), 0f);
        assertEquals(0.5f, layout.getAlpha(), 0f);
        // Colour parts are floats from 0 to 1, so red 1, green 0, blue 0 and alpha 1 give opaque
        // Color.RED.
        UniWebViewInterface.setBackgroundColor("web", 1f, 0f, 0f, 1f);
        assertEquals(Color.RED, ((ColorDrawable) layout.getBackground()).getColor());
    }

    @Test
    public void showsHidesAndAnimatesThenTellsTheGame() {
        View layout = (View) webView.getParent();
        // Runs the work posted by init; once it has run, the container is still invisible until it
        // is shown.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertTrue(UniWebViewInterface.show("web", true, AnimationEdge.TOP.getValue(), 0.3f, "in"));
        // The first show returns true, and a second show made while the first is still running
        // returns false.
        assertFalse(UniWebViewInterface.show("web", true, 0, 0.3f, "again"));
        // With fade and the top edge, the container starts fully transparent and 220 up, which is
        // its height 200 plus its top margin 20, placing it just above the top edge.
        assertEquals(0f, layout.getAlpha(), 0f);
        assertEquals(-220f, layout.getTranslationY(), 0f);
        // One second of looper time outlasts the 0.3 second transition, after which the finish
        // message is sent with its identifier.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(1f, layout.getAlpha(), 0f);
        assertEquals(0f, layout.getTranslationY(), 0f);
        assertEquals("in", sent("ShowTransitionFinished").getIdentifier());
        // Hides without fade toward the right edge, and once hidden the horizontal offset is back
        // at 0.
        UniWebViewInterface.hideAsync("web", false, AnimationEdge.RIGHT.getValue(), 0.3f, "out");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertEquals(0f, layout.getTranslationX(), 0f);
        assertEquals("out", sent("HideTransitionFinished").getIdentifier());
        // Both timing arguments end well inside the second that is idled next, after which the
        // frame is the target one.
        assertTrue(UniWebViewInterface.animateTo("web", 50, 60, 100, 120, 0.3f, 0.1f, "move"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFrame(layout, 50, 60, 100, 120);
        assertEquals("move", sent("AnimateToFinished").getIdentifier());
    }

    @Test
    public void callsFromTheGamesThreadRightAfterInitReachTheNewWebView() throws Exception {
        // Counted down once init and load have returned on the worker thread, so the main thread
        // starts pumping only after those calls are made.
        CountDownLatch posted = new CountDownLatch(1);
        // A plain thread stands in for the game's thread here.
        FutureTask<Boolean> game = new FutureTask<>(() -> {
            UniWebViewInterface.init("game", 0, 0, 100, 100);
            UniWebViewInterface.load("game", "https://example.com/game");
            posted.countDown();
            // show waits on the main thread, so the main thread below keeps idling its looper
            // until this task is done; without that pumping the task would never finish.
            return UniWebViewInterface.show("game", false, 0, 0f, "shown");
        });
        new Thread(game).start();
        posted.await();
        while (!game.isDone()) ShadowLooper.idleMainLooper();
        assertTrue(game.get());
        WebView view = ContainerManager.Companion.getInstance().getUniWebViewContainer("game").getWebView();
        // The load issued right after init on the other thread reached the newly made container.
        assertEquals("https://example.com/game", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void userAgentIsSetPerWebViewAndStartsAsThePreparedDefault() {
        // Set before prepare, which takes the default user agent at that point.
        ShadowWebSettings.setDefaultUserAgent("Prepared/1.0");
        UniWebViewInterface.prepare();
        UniWebViewInterface.init("next", 0, 0, 10, 10);
        // A web view created after prepare starts with the prepared agent.
        assertEquals("Prepared/1.0", UniWebViewInterface.getUserAgent("next"));
        UniWebViewInterface.setUserAgent("web", "Game/2.0");
        assertEquals("Game/2.0", UniWebViewInterface.getUserAgent("web"));
    }

    @Test
    @Config(shadows = ShadowRecordingWebView.class)
    public void settingsReachTheWebView() {
        UniWebViewInterface.setZoomEnabled("web", false);
        UniWebViewInterface.setTextZoom("web", 150);
        UniWebViewInterface.setHorizontalScrollBarEnabled("web", false);
        UniWebViewInterface.setVerticalScrollBarEnabled("web", false);
        UniWebViewInterface.setUseWideViewPort("web", true);
        UniWebViewInterface.setLoadWithOverviewMode("web", true);
        UniWebViewInterface.setAllowFileAccess("web", false);
        UniWebViewInterface.setAllowFileAccessFromFileURLs("web", false);
        UniWebViewInterface.setDefaultFontSize("web", 20);
        UniWebViewInterface.setBouncesEnabled("web", false);
        // Takes no name, because this debugging switch covers all web views; the shadow's static
        // field records it.
        UniWebViewInterface.setWebContentsDebuggingEnabled(true);
        WebSettings settings = webView.getSettings();
        assertFalse(settings.getBuiltInZoomControls());
        assertEquals(150, settings.getTextZoom());
        // Both scroll bars must be off for this check to pass.
        assertFalse(webView.isHorizontalScrollBarEnabled() || webView.isVerticalScrollBarEnabled());
        assertTrue(settings.getUseWideViewPort() && settings.getLoadWithOverviewMode());
        assertFalse(settings.getAllowFileAccess() || settings.getAllowFileAccessFromFileURLs());
        assertEquals(20, settings.getDefaultFontSize());
        // Turning bounces off shows up as the web view never over-scrolling.
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
        assertTrue(ShadowRecordingWebView.debugging);
    }

    @Test
    public void globalSettingsApplyToWebViewsMadeAfterwards() {
        // Only the adjust bits of softInputMode are compared, since the mode also carries other
        // state bits.
        int adjust = WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        // At the start, the window is set to pan for the keyboard.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, activity.getWindow().getAttributes().softInputMode & adjust);
        // These setters take no name and apply only to web views created afterwards, as the before
        // and after settings show.
        UniWebViewInterface.setJavaScriptEnabled(false);
        UniWebViewInterface.setAllowAutoPlay(true);
        UniWebViewInterface.setAllowJavaScriptOpenWindow(true);
        UniWebViewInterface.setAllowUniversalAccessFromFileURLs(true);
        UniWebViewInterface.setEnableKeyboardAvoidance(false);
        UniWebViewInterface.init("next", 0, 0, 10, 10);
        WebSettings before = webView.getSettings();
        WebSettings after = ContainerManager.Companion.getInstance().getUniWebViewContainer("next").getWebView().getSettings();
        // The web view made earlier keeps JavaScript on, requires a gesture for media, keeps
        // script-opened windows off and keeps universal file access off.
        assertEquals("[true, true, false, false]", "[" + before.getJavaScriptEnabled() + ", " + before.getMediaPlaybackRequiresUserGesture()
                + ", " + before.getJavaScriptCanOpenWindowsAutomatically() + ", " + before.getAllowUniversalAccessFromFileURLs() + "]");
        // Allowing autoplay shows up as no user gesture being required for media playback.
        assertEquals("[false, false, true, true]", "[" + after.getJavaScriptEnabled() + ", " + after.getMediaPlaybackRequiresUserGesture()
                + ", " + after.getJavaScriptCanOpenWindowsAutomatically() + ", " + after.getAllowUniversalAccessFromFileURLs() + "]");
        // Turning keyboard avoidance off changes the activity window at once, without waiting for
        // a new web view.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, activity.getWindow().getAttributes().softInputMode & adjust);
        // Restores the values the other tests start from, since these settings outlive this test.
        UniWebViewInterface.setJavaScriptEnabled(true);
        UniWebViewInterface.setAllowAutoPlay(false);
        UniWebViewInterface.setAllowJavaScriptOpenWindow(false);
        UniWebViewInterface.setAllowUniversalAccessFromFileURLs(false);
        UniWebViewInterface.setEnableKeyboardAvoidance(true);
    }

    @Test
    public void linksInTheGamesSchemesGoToTheGameAndOthersToTheBrowserWhenAsked() {
        WebViewClient client = webView.getWebViewClient();
        UniWebViewInterface.addUrlScheme("web", "game");
        // A URL in a registered scheme is handled, so the call returns true and the full URL goes
        // to the game as MessageReceived data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "game://close?x=1"));
        assertEquals("game://close?x=1", sent("MessageReceived").getData());
        UniWebViewInterface.removeUrlScheme("web", "game");
        // Once the scheme is removed, such a URL is no longer handled and loads in the web view as
        // usual.
        assertFalse(client.shouldOverrideUrlLoading(webView, "game://again"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        UniWebViewInterface.setOpenLinksInExternalBrowser("web", true);
        // With external links on, an https URL is handled by starting a view intent for it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());
    }

    @Test
    public void sslErrorsAndPermissionsPassOnlyForTrustedDomains() {
        StringBuilder answers = new StringBuilder();
        // Each handler appends its answer to one string, so a single assertion checks the order of
        // all four decisions.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.append("proceed "); }
            @Override public void cancel() { answers.append("cancel "); }
        };
        PermissionRequest request = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://self.example/"); }
            @Override public String[] getResources() { return new String[] { RESOURCE_VIDEO_CAPTURE }; }
            @Override public void grant(String[] resources) { answers.append("grant "); }
            @Override public void deny() { answers.append("deny "); }
        };
        // The error's URL has the host self.example, which is what the exception domain is matched
        // against.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", new Date(), new Date()), "https://self.example/x");
        UniWebViewInterface.addSslExceptionDomain("web", "self.example");
        webView.getWebViewClient().onReceivedSslError(webView, handler, error);
        UniWebViewInterface.removeSslExceptionDomain("web", "self.example");
        webView.getWebViewClient().onReceivedSslError(webView, handler, error);
        UniWebViewInterface.addPermissionTrustDomain("web", "self.example");
        webView.getWebChromeClient().onPermissionRequest(request);
        UniWebViewInterface.removePermissionTrustDomain("web", "self.example");
        webView.getWebChromeClient().onPermissionRequest(request);
        // The SSL error proceeds while the domain is listed and is cancelled once it is removed;
        // the permission request is likewise granted and then denied.
        assertEquals("proceed cancel grant deny ", answers.toString());
    }

    @Test
    public void snapshotGoesToAFileWhosePathTheGameGets() {
        // Runs pending main-thread work before the capture.
        ShadowLooper.idleMainLooper();
        UniWebViewInterface.captureSnapshot("web", "shot.png");
        File file = new File(sent("CaptureSnapshotFinished").getData());
        // The given file name is resolved inside the app's cache directory.
        assertEquals(new File(activity.getCacheDir(), "shot.png"), file);
        // A non-empty file shows that image data was written.
        assertTrue(file.length() > 0);
    }

    @Test
    @Config(shadows = ShadowRecordingPrintManager.class)
    public void printsThePageAndCleansTheCache() {
        UniWebViewInterface.print("web");
        // The print job is named after the web view's name.
        assertEquals("web", ShadowRecordingPrintManager.job);
        UniWebViewInterface.cleanCache("web");
        // cleanCache clears the cache, including files on disk.
        assertTrue(shadow.wasClearCacheCalled() && shadow.didClearCacheIncludeDiskFiles());
    }

    @Test
    @Config(shadows = ShadowAuthDatabase.class)
    public void httpAuthAsksOnceThenUsesWhatWasGivenUntilCleared() {
        StringBuilder answers = new StringBuilder();
        HttpAuthHandler handler = new HttpAuthHandler() {
            // Returning true allows stored credentials to be used for the request.
            @Override public boolean useHttpAuthUsernamePassword() { return true; }
            @Override public void proceed(String username, String password) { answers.append(username + ":" + password + " "); }
            @Override public void cancel() { answers.append("cancel "); }
        };
        WebViewClient client = webView.getWebViewClient();
        // No entry is saved yet, so this request brings up a dialog asking for credentials.
        client.onReceivedHttpAuthRequest(webView, handler, "example.com", "game");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds a group whose first two children are the username and password
        // fields.
        ViewGroup fields = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("ann");
        ((EditText) fields.getChildAt(1)).setText("secret");
        // Confirming proceeds with ann:secret and stores the pair for example.com/game, which the
        // second request then finds.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The entry is found this time, so the request proceeds without a dialog.
        client.onReceivedHttpAuthRequest(webView, handler, "example.com", "game");
        UniWebViewInterface.clearHttpAuthUsernamePassword("example.com", "game");
        UniWebViewInterface.setAllowHTTPAuthPopUpWindow("web", false);
        // With the entry cleared and the pop-up turned off, nothing can answer the request, so it
        // is cancelled.
        client.onReceivedHttpAuthRequest(webView, handler, "example.com", "game");
        assertEquals("ann:secret ann:secret cancel ", answers.toString());
    }

    @Test
    public void contextMenuDownloadsAnImageAndTellsTheGameWhenAsked() {
        // The hit test reports an image, which the context menu offers to download.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://example.com/cat.png"));
        UniWebViewInterface.setCalloutEnabled("web", false);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        webView.createContextMenu(menu);
        // With callouts off, no items are added to the menu.
        assertEquals(0, menu.size());
        UniWebViewInterface.setCalloutEnabled("web", true);
        webView.createContextMenu(menu);
        menu.performItemAction(menu.getItem(0), 0);
        // The download request is still made, but no message reaches the game while the event is
        // off.
        assertNull(sent("FileDownloadStarted"));
        UniWebViewInterface.setDownloadEventForContextMenuEnabled("web", true);
        menu.performItemAction(menu.getItem(0), 0);
        // The data is the file name from the last part of the image URL's path.
        assertEquals("cat.png", sent("FileDownloadStarted").getData());
        // Both menu actions reached the download manager, even though only the second one told the
        // game.
        assertEquals(2, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void touchesPassToTheGameWhenInteractionIsOffOrThroughTransparency() {
        ViewGroup layout = (ViewGroup) webView.getParent();
        // This listener takes every touch, so dispatchTouchEvent returns true whenever the touch
        // reaches it.
        layout.setOnTouchListener((view, event) -> true);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertTrue(layout.dispatchTouchEvent(touch));
        UniWebViewInterface.setUserInteractionEnabled("web", false);
        // With interaction off, the layout does not take the touch and leaves it to the game.
        assertFalse(layout.dispatchTouchEvent(touch));
        UniWebViewInterface.setUserInteractionEnabled("web", true);
        UniWebViewInterface.setTransparencyClickingThroughEnabled("web", true);
        // Passing touches through needs both the flag and a transparent background, which alpha 0
        // gives here.
        UniWebViewInterface.setBackgroundColor("web", 0f, 0f, 0f, 0f);
        assertFalse(layout.dispatchTouchEvent(touch));
        UniWebViewInterface.setTransparencyClickingThroughEnabled("web", false);
        // With the flag off, even a transparent container takes the touch.
        assertTrue(layout.dispatchTouchEvent(touch));
    }

    @Test
    public void safeBrowsingOpensACustomTabAndTellsTheGameWhenBack() {
        // With no browser installed, support is reported as false.
        assertFalse(UniWebViewInterface.isSafeBrowsingSupported());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        // Registers a browser that handles plain http view intents.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "com.example.browser";
        // The same package is also registered as a custom tabs service; only with both in place is
        // support reported.
        Intent tabsService = new Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.example.browser");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(tabsService, tabs);
        assertTrue(UniWebViewInterface.isSafeBrowsingSupported());

        UniWebViewInterface.safeBrowsingInit("safe", "https://example.com/");
        // Red 1, green 0, blue 0 give a toolbar colour equal to Color.RED in the tab intent.
        UniWebViewInterface.safeBrowsingSetToolbarColor("safe", 1f, 0f, 0f);
        UniWebViewInterface.safeBrowsingShow("safe");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/", tab.getDataString());
        assertEquals(Color.RED, tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        // Pausing and resuming the activity stands for returning from the tab; afterwards the game
        // gets the URL and the manager drops the entry.
        controller.pause().resume();
        assertEquals("https://example.com/", sent("safe", "SafeBrowsingFinished").getData());
        assertNull(SafeBrowsingManager.Companion.getInstance().getUniWebViewSafeBrowsing("safe"));
    }

    @Test
    public void anUnknownNameDoesNothing() {
        // Calls on an unknown name do nothing and return false or null; they neither touch the
        // existing web view nor start an activity.
        UniWebViewInterface.load("nobody", "https://example.com/");
        UniWebViewInterface.safeBrowsingShow("nobody");
        assertFalse(UniWebViewInterface.canGoBack("nobody"));
        assertFalse(UniWebViewInterface.show("nobody", true, 0, 0.3f, "x"));
        assertNull(UniWebViewInterface.getUrl("nobody"));
        assertNull(shadow.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
