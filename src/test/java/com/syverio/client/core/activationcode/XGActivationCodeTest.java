/*
 * Drives the activation-code request against a local HTTP server under Robolectric. request()
 * points the SDK config's auth URL at the server. The test then pumps the main looper until the
 * code dialog appears, and checks the posted form, the dialog's panels and what the listener
 * received. Each test instance owns a fresh server, which stop() shuts after the test. waitFor is
 * also used by other test classes to run the main looper until a condition holds. The listener's
 * queue keeps outcomes in order, so a null poll proves that nothing more was reported.
 */
package com.syverio.client.core.activationcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.utils.RUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class XGActivationCodeTest {
    private static final String NETWORK_ERROR = "网络异常，请检查网络";
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and its own
     * record of received requests.
     */
    private final StandInServer server = StandInServer.start();
    /**
     * setup() takes the activity through create, start and resume, so the dialog has a live window
     * to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** What the listener was told, in order. */
    static class Outcome implements XGActivationCodeListener {
        /**
         * Unbounded and thread-safe, so callbacks from any thread add without blocking and the
         * test can poll with or without a timeout.
         */
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override
        public void ActivatedSuccess() {
            results.add("success");
        }

        @Override
        public void ActivatedFail(String error) {
            results.add("fail:" + error);
        }
    }

    public XGActivationCodeTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until value gives something other than null or false. */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // At most 1000 rounds with a 20 ms sleep each, so it gives up after about 20 seconds plus
        // the looper work.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs posted UI work, such as showing the dialog, before the supplier is
            // checked.
            ShadowLooper.idleMainLooper();
            T result = value.get();
            // Boolean.FALSE counts as not ready, so boolean conditions use the same helper: a
            // lambda giving false keeps the loop going, and true is returned.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private View view(Dialog dialog, String id) {
        // The id is resolved from its resource name through RUtil against the activity, not from a
        // generated constant.
        return dialog.findViewById(RUtil.getId(activity, id));
    }

    private Outcome request(String authUrl, String authInfo) throws Exception {
        XGInfo.init(activity);
        // The empty-string case in everyOtherAnswerFails goes through here too and must fail
        // without sending anything.
        XGInfo.getConfig().put("xgAuthUrl", authUrl);
        Outcome outcome = new Outcome();
        // The outcome arrives later on the listener, except in the empty-URL case, which is why
        // callers either wait or poll.
        XGActivationCode.getInstance().requestXGActivationCode(activity, authInfo, outcome);
        return outcome;
    }

    @Test
    public void refusedRequestAsksForACodeAndShowsWhyItIsRefused() throws Exception {
        Outcome outcome = request(server.url("/syverio"), "{\"uid\":\"42\"}");
        // The dialog showing up is the sign that the server refused the request and asked for a
        // code.
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        String body = server.received("/syverio/activation/code/request").get(0).bodyText();
        // The form body is URL-encoded, so the JSON authInfo {"uid":"42"} appears as
        // %7B%22uid%22%3A%2242%22%7D. The deviceId must be 36 characters of hex digits and dashes.
        assertTrue(body, body.matches("uid=42&authInfo=%7B%22uid%22%3A%2242%22%7D&deviceId=[-0-9a-f]{36}&channelVersion=1.0.0&appId=1001&packageName=vng.com.gtsdk"));

        // With the input empty, the click only shows the toast asking for a code, and nothing
        // reaches the exchange endpoint.
        view(dialog, "bt_active").performClick();
        assertEquals("请先输入激活码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/syverio/activation/code/exchange").isEmpty());

        ((EditText) view(dialog, "et_activation_input")).setText("ABC-123");
        view(dialog, "bt_active").performClick();
        // The server's refusal text goes into the error panel, and the input panel is hidden while
        // it shows.
        waitFor(() -> view(dialog, "rl_error_tips").getVisibility() == View.VISIBLE);
        assertEquals("activation code ABC-123 is not valid", ((TextView) view(dialog, "tv_error_msg")).getText().toString());
        assertEquals(View.GONE, view(dialog, "rl_input").getVisibility());

        // bt_back swaps the panels back without closing the dialog or telling the listener
        // anything.
        view(dialog, "bt_back").performClick();
        assertEquals(View.VISIBLE, view(dialog, "rl_input").getVisibility());
        assertEquals(View.GONE, view(dialog, "rl_error_tips").getVisibility());

        // Exiting closes the dialog and reports one failure with an empty message. The null poll
        // after it shows that nothing else was reported.
        view(dialog, "bt_exit").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("fail:", outcome.results.poll());
        assertNull(outcome.results.poll());
    }

    @Test
    public void everyOtherAnswerFails() throws Exception {
        // another refusal code, with its message: the authInfo has no uid
        assertEquals("fail:missing uid", request(server.url("/syverio"), "{}").results.poll(20, TimeUnit.SECONDS));
        // A refusal that carries a message shows it in an alert dialog as well as passing it to
        // the listener.
        assertEquals("missing uid", shadowOf(waitFor(ShadowAlertDialog::getLatestAlertDialog)).getMessage());
        // a reply that is not 200: the network toast, then the failure
        assertEquals("fail:" + NETWORK_ERROR, request(server.url("/syverio/none"), "{\"uid\":\"1\"}").results.poll(20, TimeUnit.SECONDS));
        // The toast is posted to the main looper, so the looper is idled before the toast text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        // a 200 reply that is not the activation server's JSON
        assertTrue(request(server.url(""), "{\"uid\":\"1\"}").results.poll(20, TimeUnit.SECONDS).startsWith("fail:"));
        // no auth URL: nothing is sent, and activation fails
        int sent = server.received("/").size();
        // With an empty auth URL the listener is told at once, so poll() without a timeout already
        // finds the message.
        assertEquals("fail:激活服务器地址为空", request("", "{\"uid\":\"1\"}").results.poll());
        // The received count is unchanged, so no request reached the server.
        assertEquals(sent, server.received("/").size());
    }
}
