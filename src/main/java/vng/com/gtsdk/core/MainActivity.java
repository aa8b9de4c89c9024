/*
 * A full-screen host activity that the SDK's view controllers draw into. show() starts it once and
 * reports readiness through a static status callback, or calls back at once if an instance already
 * exists. The static currentActivity tracks the live instance from onCreate to onDestroy, and
 * onDestroy also fires the SDK's finish callback once. Activity results are passed in turn to the
 * payment, social and login managers and then to the web file chooser. A loading hub view is taken
 * out of the layout at creation and put back or removed on the main thread by showHub and hideHub,
 * with isShowHub preventing double adds.
 */
package vng.com.gtsdk.core;

import strings.encoded.StringLookup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;

public class MainActivity extends FragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy; show() uses it to decide between launching a new
     * instance and calling back at once.
     */
    public static MainActivity currentActivity = null;
    RelativeLayout hub;
    TextView lblHubTitle;
    /**
     * Tracks whether the hub is meant to be attached to mainView; it changes at call time, ahead
     * of the posted view change.
     */
    boolean isShowHub = false;
    RelativeLayout mainView;

    public interface MainActivityStatus {
        void onReady();
    }



    /**
     * Holds the status from the latest show() call made while no instance existed, until the new
     * instance's onCreate runs it; onDestroy clears it so a stale callback is not reused.
     */
    private static MainActivityStatus activityStatus = null;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources of this activity, including the layout inflated in onCreate, load through the
        // context that LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        Utils.setActivity(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.gt_main_activity);
        mainView = findViewById(R.id.mainView);
        hub = findViewById(R.id.hub);
        // The title label is looked up while the hub is still in the layout so the reference stays
        // valid after the hub is detached below.
        lblHubTitle = hub.findViewById(R.id.lblTitle);
        // The hub starts hidden by being detached rather than made invisible; showHub re-adds the
        // same view object.
        mainView.removeView(hub);
        // Runs only after mainView is assigned, so the callback can already call addView.
        if (activityStatus != null) {
            activityStatus.onReady();
        }
        // The SDK instance was lost (e.g. process restart): close and rebuild it
        if (GTSDK.shared == null) {
            this.finish();
            GTSDK.shared = new GTSDK();
            GTSDK.shared.reInitMember(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is consumed here and super is not called, so the activity is never closed
        // by back; only a controller with allowBackButton set gets dismissed.
        ViewController currentController = GTSDK.shared.currentViewController();
        if (currentController != null && currentController.allowBackButton) {
            GTSDK.shared.dismissController();
        }
    }

    /**
     * With no live instance, the status is stored and the activity started, and onReady comes from
     * the new instance's onCreate; otherwise onReady runs at once on the caller's thread. status
     * must not be null in that second case.
     */
    public static void show(Context context, MainActivityStatus status) {
        if (currentActivity == null) {
            activityStatus = status;
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        } else {
            status.onReady();
        }
    }


    public void addView(View view, RelativeLayout.LayoutParams layoutParams) {
        mainView.addView(view, layoutParams);
    }

    public void removeView(View view) {
        mainView.removeView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to each manager regardless of requestCode; the webview handler runs
        // last.
        GTPaymentManager.shared.onActivityResult(requestCode, resultCode, data);
        Utils.printLog(StringLookup.get(1083) + requestCode + StringLookup.get(1084) + resultCode);
        GTSocialManager.shared.onActivityResult(requestCode, resultCode, data);
        GTLoginManager.shared.onActivityResult(requestCode, resultCode, data);

        handleWebviewOnActivityResult(requestCode, resultCode, data);

    }

    /**
     * Answers a pending web file chooser. On API 21+ the multi-Uri callback is answered for
     * REQUEST_SELECT_FILE. Older versions use the single-Uri callback for FILECHOOSER_RESULTCODE. A
     * cancel sends null rather than skipping the call, and each callback is cleared after one
     * delivery.
     */
    private void handleWebviewOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] results = null;
                if (requestCode == UserNotificationViewController.REQUEST_SELECT_FILE) {
                    if (null == UserNotificationViewController.uploadMessage)
                        return;
                    results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);

                    UserNotificationViewController.uploadMessage.onReceiveValue(results);
                    UserNotificationViewController.uploadMessage = null;
                }
            } else {
                if (requestCode == UserNotificationViewController.FILECHOOSER_RESULTCODE) {
                    if (null == UserNotificationViewController.mUploadMessage)
                        return;

                    Uri result;
                    if (data == null || resultCode != RESULT_OK) {
                        result = null;
                    } else {
                        result = data.getData();
                    }

                    UserNotificationViewController.mUploadMessage.onReceiveValue(result);
                    UserNotificationViewController.mUploadMessage = null;
                } else {
                    Utils.printLog(StringLookup.get(1081));
                }
            }
        } catch (Exception ex) {
            Utils.printLog(StringLookup.get(1082) + ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentActivity = null;
        activityStatus = null;
        // GTSDK.shared must be non-null here; the callback is cleared after firing so it runs for
        // one destruction only.
        if (GTSDK.shared.mFinishActivityCallback != null) {
            GTSDK.shared.mFinishActivityCallback.onSuccess();
            GTSDK.shared.mFinishActivityCallback = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GTSocialManager.shared.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GTSocialManager.shared.onStop();
    }

    public void hideHub() {
        // The flag keeps the hub from being added twice, because adding a view that already has a
        // parent throws. It is set before the change is posted, so a second call that comes before
        // the posted change runs sees it.
        if (isShowHub == true) {
            isShowHub = false;
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mainView.removeView(hub);
                }
            });
        }
    }

    public void showHub() {
        if (isShowHub == false) {
            isShowHub = true;
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The same label serves both overloads, so visibility is reset on every show:
                    // hidden here, visible when a message is given.
                    lblHubTitle.setVisibility(View.GONE);
                    mainView.addView(hub);
                }
            });
        }
    }

    public void showHub(final String message) {
        if (isShowHub == false) {
            isShowHub = true;
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    lblHubTitle.setVisibility(View.VISIBLE);
                    lblHubTitle.setText(message);
                    mainView.addView(hub);
                }
            });
        }
    }
}
