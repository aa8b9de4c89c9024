/*
 * Tests GTSDK.INIT and what follows it: the permission screen and its answers, the logs and
 * latency report sent to the test server, rebuilding a lost SDK instance, and moving a stored
 * account during an update. INIT starts PermissionActivity, which initAsking builds. askAgain
 * builds it again through PermissionActivity.setup, and answer feeds a result through Activity's
 * own dispatch method so the activity receives it as a platform answer. Outcomes reach calls
 * through SdkTest's initListener.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;
import vng.com.gtsdk.VersionControl.VersionControlAdapter;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.helper.BaseVersionControl;
import vng.com.gtsdk.core.helper.NativeKeys;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

public class GTSDKTest extends SdkTest {
    private PermissionActivity initAsking(String... permissions) {
        GTSDK.INIT(game, new ArrayList<>(Arrays.asList(permissions)), initListener());
        // The activity is built from the intent INIT started, so this must run right after INIT.
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** The permission screen again, as INIT starts it (a second INIT in one run does nothing). */
    private PermissionActivity askAgain(String... permissions) {
        PermissionActivity.setup(new ArrayList<>(Arrays.asList(permissions)), initListener());
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    /** The user's answer to the last permission request, delivered as Android delivers it. */
    private static void answer(PermissionActivity activity, int... grants) {
        // The names come from the activity's last request, so grants must match that request in
        // count and order, one per name.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants);
        // dispatchRequestPermissionsResult is private in Activity, so it is called by reflection
        // with the request code PermissionActivity asked with.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS), ClassParameter.from(Intent.class, answer));
    }

    @Test
    public void initExplainsAsksAndCompletes() throws Exception {
        PermissionActivity activity = initAsking(Manifest.permission.CAMERA);
        clickInDialog("Allow");
        // The request lists two more permissions before CAMERA, so three grants answer it.
        assertEquals(Arrays.asList("s1016", "s1017", Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // 0 is PackageManager.PERMISSION_GRANTED, so all three are granted and the listener
        // reports complete.
        answer(activity, 0, 0, 0);
        assertEquals(Arrays.asList("complete"), calls);
        assertTrue(activity.isFinishing());

        // Drains every activity INIT started, so the null check after the second INIT sees only
        // what that call started.
        while (shadowOf(game).getNextStartedActivity() != null) {
        }
        GTSDK first = GTSDK.shared;
        GTSDK.INIT(game, new ArrayList<>(), initListener());
        // A second INIT keeps the same GTSDK.shared instance and starts nothing.
        assertTrue(GTSDK.shared == first);
        assertNull(shadowOf(game).getNextStartedActivity());

        await(() -> !server.received("/s70").isEmpty());
        Map<String, String> log = server.received("/s70").get(0).params();
        assertEquals(game.getPackageName(), log.get("s64"));
        assertEquals(GTSDK.getVersion(), log.get("s60"));
        // The regex keeps the text between the last :" and the final quote, which is the whole
        // value while the body holds one key.
        assertEquals("demogame", server.received("/s39s50").get(0).bodyText().replaceAll(".*:\"(.*)\".*", "$1"));
    }

    @Test
    public void initReportsLatency() throws Exception {
        init();
        await(() -> !server.received("/s39s43").isEmpty());
        assertEquals("demogame", new JSONObject(server.received("/s39s50").get(0).bodyText()).getString("s52"));
        // Reads back from the test server what the latency report sent, with the key from
        // NativeKeys as the request property, then takes the first report.
        URLConnection kept = new URL(server.url("/s39s43?s45=demogame")).openConnection();
        kept.setRequestProperty("s44", NativeKeys.getLatencyKey());
        JSONObject report = new JSONObject(new String(kept.getInputStream().readAllBytes())).getJSONArray("reports").getJSONObject(0);
        // the ping command is a hidden string: the host was not reached
        assertFalse(new JSONObject(report.getString("s49")).getBoolean("s127"));
    }

    @Test
    public void aLostSdkIsRebuiltWithOneLifecycleListener() {
        init();
        // Counts the process lifecycle observers first. reInitSDK must not add a second one, so
        // the count is unchanged after the rebuild.
        int observers = ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount();
        // the SDK instance was lost: a login call rebuilds it
        GTSDK.shared = null;
        Utils.reInitSDK(game);
        assertEquals(observers, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
    }

    @Test
    public void updateMovesAProtectedAccount() {
        init();
        // Seeds the preferences with a user entry and its IS_PROTECTED flag set to true, then runs
        // update_1_0_0 on them.
        game.getSharedPreferences("s942", Context.MODE_PRIVATE).edit()
                .putString("GG_VN", "{\"UserID\":\"u7\",\"SessionID\":\"s\",\"OauthCode\":\"o\"}")
                .putString("GG_VN.IS_PROTECTED", "true").commit();
        // as VersionControl's update method runs it
        ReflectionHelpers.callInstanceMethod(BaseVersionControl.create(VersionControlAdapter.class.getName()), "update_1_0_0",
                ClassParameter.from(Context.class, game));
        // After the update, the account is stored under UserInfo.keyWithType(3) and its text
        // contains the user id u7.
        assertTrue(Utils.loadString(UserInfo.keyWithType(3)).contains("u7s454"));
        assertTrue(Utils.loadString(UserInfo.keyWithType(3)).contains("s462s463s465"));
    }

    @Test
    public void refusedPermissions() throws Exception {
        initAsking(Manifest.permission.CAMERA);
        // Deny on the explanation dialog fails INIT with CODE_PERMISSION_DENY before any system
        // request is made.
        clickInDialog("Deny");
        assertEquals("fail " + GTSDK.CODE_PERMISSION_DENY + " s332", calls.remove(0));

        PermissionActivity activity = askAgain(Manifest.permission.CAMERA);
        clickInDialog("Allow");
        // With rationale on for the first permission, a denial offers RETRY, which requests all
        // three again. A second denial followed by Deny fails with another message than the first
        // refusal.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("s1016", true);
        answer(activity, PackageManager.PERMISSION_DENIED, 0, 0);
        clickInDialog("RETRY");
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        answer(activity, PackageManager.PERMISSION_DENIED, 0, 0);
        clickInDialog("Deny");
        assertEquals("fail " + GTSDK.CODE_PERMISSION_DENY + " s353", calls.remove(0));

        // refused for good, and the device doesn't define it: settings can't help
        activity = askAgain(Manifest.permission.CAMERA);
        clickInDialog("Allow");
        // Denying the last permission without rationale counts as refused for good. With no
        // PermissionInfo for CAMERA, the activity fails at once and finishes instead of offering
        // settings.
        answer(activity, 0, 0, PackageManager.PERMISSION_DENIED);
        assertEquals("fail " + GTSDK.CODE_PERMISSION_DENY + " s308", calls.remove(0));
        assertTrue(activity.isFinishing());

        // refused for good: the settings dialog names the permission, as the platform describes it
        PermissionInfo camera = new PermissionInfo();
        camera.name = Manifest.permission.CAMERA;
        camera.nonLocalizedDescription = "take pictures";
        // Registering CAMERA's PermissionInfo lets the settings dialog show its description.
        shadowOf(game.getPackageManager()).addPermissionInfo(camera);
        activity = askAgain(Manifest.permission.CAMERA);
        clickInDialog("Allow");
        answer(activity, 0, 0, PackageManager.PERMISSION_DENIED);
        assertTrue(latestDialogText().contains("take pictures"));
        clickInDialog("Open Settings");
        // the settings action is a hidden string (its placeholder here)
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("s394", settings.getAction());
        assertEquals("s395:" + game.getPackageName(), settings.getData().toString());
        // Opening settings reports nothing to the listener.
        assertTrue(calls.isEmpty());

        activity = askAgain(Manifest.permission.CAMERA);
        clickInDialog("Allow");
        answer(activity, 0, 0, PackageManager.PERMISSION_DENIED);
        // Cancel on the settings dialog fails the same way as a refusal with no PermissionInfo.
        clickInDialog("Cancel");
        assertEquals("fail " + GTSDK.CODE_PERMISSION_DENY + " s308", calls.remove(0));
        assertTrue(activity.isFinishing());
    }
}
