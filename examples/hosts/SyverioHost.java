/*
 * Drives the channel SDK's activation code dialog, its local order store, its data reporting and
 * NetworkDelay inside a Robolectric test. XGInfo's auth and data URLs are pointed at a
 * StandInServer right after XGInfo.init, so every request lands there. The await helper polls a
 * value while idling the main looper, so both UI work the SDK posts and answers from the server
 * can arrive; each step that depends on a request waits through it. Dialog views are found by
 * resource name through RUtil.getId.
 */
package hosts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.activationcode.XGActivationCode;
import com.syverio.client.core.activationcode.XGActivationCodeListener;
import com.syverio.client.core.database.DataManager;
import com.syverio.client.core.entity.XgOrderPayInfo;
import com.syverio.client.core.utils.RUtil;
import com.syverio.client.data.utils.HttpUtil;
import com.syverio.client.data.utils.MessageSender;
import com.syverio.client.data.utils.NetworkDelay;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Does the game's part for the channel SDK: creates an Activity, points the channel's settings at
 * the stand-in servers, calls each public call once and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class SyverioHost {
    /** Runs the main looper until value gives something other than null. */
    private static <T> T await(Callable<T> value) throws Exception {
        // The looper is idled before the null check, so work posted while the value was computed
        // still runs even when the first call succeeds; there is no limit, so a value that stays
        // null blocks the test.
        for (T result = value.call(); ; result = value.call()) {
            ShadowLooper.idleMainLooper();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInServer server = StandInServer.start();
        XGInfo.init(activity);
        // Set right after XGInfo.init and before the first request, so every call that reads these
        // URLs reaches the server.
        XGInfo.getConfig().put("xgAuthUrl", server.url("/syverio")).put("xgDataUrl", server.url("/syverio"));

        XGActivationCode.getInstance().requestXGActivationCode(activity, "{\"uid\":\"42\"}", new XGActivationCodeListener() {
            @Override
            public void ActivatedSuccess() {
                System.out.println("ActivatedSuccess");
            }

            @Override
            public void ActivatedFail(String error) {
                System.out.println("ActivatedFail: \"" + error + "\"");
            }
        });
        // Waits until the SDK has shown a dialog; requestXGActivationCode returns before it does.
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        System.out.println("requestXGActivationCode: the server asks for a code; the code dialog shows");
        ((EditText) dialog.findViewById(RUtil.getId(activity, "et_activation_input"))).setText("ABC-123");
        // The press sends the typed code to the server; the answer appears in the dialog's error
        // panel.
        dialog.findViewById(RUtil.getId(activity, "bt_active")).performClick();
        View errorPanel = dialog.findViewById(RUtil.getId(activity, "rl_error_tips"));
        // Polls until the error panel is visible, which is when the server's answer has been
        // shown.
        await(() -> errorPanel.getVisibility() == View.VISIBLE ? errorPanel : null);
        System.out.println("code ABC-123: " + ((TextView) dialog.findViewById(RUtil.getId(activity, "tv_error_msg"))).getText());
        dialog.findViewById(RUtil.getId(activity, "bt_exit")).performClick();

        // The store belongs to this test's new app data, so the list below holds only the order
        // inserted here and get(0) is that order.
        DataManager orders = DataManager.getInstance(activity);
        XgOrderPayInfo order = new XgOrderPayInfo();
        order.setXgTradeNo("T1");
        order.setPayInfoString("{\"amount\":1}");
        System.out.println("insertXgOrderPayInfo: " + orders.insertXgOrderPayInfo(order));
        List<XgOrderPayInfo> list = orders.getXgOrderPayInfoList();
        System.out.println("getXgOrderPayInfoList: " + list.size() + " order, " + list.get(0).getXgTradeNo() + " " + list.get(0).getPayInfoString());
        orders.deleteXgOrderPayInfo(list.get(0));
        // Counted again after the delete, so the print shows whether the row is gone.
        System.out.println("after deleteXgOrderPayInfo: " + orders.getXgOrderPayInfoList().size() + " orders");

        // The network type is read before reporting starts, so the batch head carries it.
        MessageSender.refreshNetworkType(activity);
        MessageSender.onStart(activity.getApplicationContext());
        MessageSender.send(new JSONObject().put("msgType", "login"));
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        MessageSender.onEnterGame(role);
        // A query on the batches path of the server, posted with an empty body, returns the
        // batches it has kept for app 1001.
        String kept = server.url("/syverio/bisdk/batches?appId=1001");
        // Polls the server, with a 5000 ms limit on each post, until it holds at least two
        // batches.
        JSONArray batches = await(() -> {
            JSONArray all = new JSONObject(HttpUtil.httpPost(new byte[0], kept, 5000)).getJSONArray("batches");
            return all.length() >= 2 ? all : null;
        });
        for (int i = 0; i < batches.length(); i++) {
            System.out.println("batch the data server received: " + batches.getJSONObject(i).getJSONArray("content"));
        }
        System.out.println("network in the head: " + batches.getJSONObject(0).getJSONObject("head").getString("network"));

        // Built for the loopback address; the loss is given as a percent string.
        NetworkDelay delay = new NetworkDelay("127.0.0.1");
        delay.setLostPackage("12.5%");
        System.out.println("NetworkDelay 12.5%: lost " + delay.getLostPackage() + ", passed " + delay.getIsPassed());
        server.stop();
    }
}
