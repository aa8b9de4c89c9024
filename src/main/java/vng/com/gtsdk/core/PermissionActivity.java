/*
 * Runs the runtime-permission flow for the SDK. setup() must store the extra permissions and the
 * listener statically before the activity starts. onCreate asks for two fixed permissions plus the
 * extras, showing an explanation dialog before the system request. Results are then read in order:
 * a denial whose rationale can no longer be shown leads to an app-settings prompt, and another
 * denial leads to a retry dialog. Only when no entry stops the loop does the listener complete.
 * Returning from settings re-runs the whole check through onResume. Without setup() in this
 * process, the user is told to reopen the app and the process is killed.
 */
package vng.com.gtsdk.core;

import strings.encoded.StringLookup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.view.ExplanationPermissionDialog;
import vng.com.gtsdk.core.view.GTDialog;

public class PermissionActivity extends FragmentActivity {
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9;
    private static final int REQUEST_PERMISSION_SETTING = 0x99;
    /**
     * Null means setup() was not called in this process, which processCheckPermission treats as
     * unrecoverable.
     */
    private static ArrayList<String> permissions;
    private static GTSDK.GTSDKListener listener;
    /**
     * Set just before opening app settings, so onResume re-runs the check only on return from
     * settings and not on the first resume after onCreate.
     */
    private boolean isback = false;
    ExplanationPermissionDialog dialogDeny;
    ExplanationPermissionDialog dialogExplain;

    public static void setup(ArrayList<String> permissionList, GTSDK.GTSDKListener inListener) {
        permissions = permissionList;
        listener = inListener;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActivity(this);
        processCheckPermission();

    }

    private void processCheckPermission() {
        if (permissions != null) {

            // The two fixed permissions come first, then the extras; a permission listed twice is
            // checked and requested twice.
            ArrayList<String> permissionList = new ArrayList<>();

            permissionList.add(StringLookup.get(1016));
            permissionList.add(StringLookup.get(1017));
            if (permissions != null) {
                permissionList.addAll(permissions);
            }

            final ArrayList<String> requestPemissions = new ArrayList<>();

            // Only permissions not yet granted are requested; for example, if both fixed ones are
            // granted and one of three extras is missing, the request array has one entry.
            for (String permit : permissionList) {
                int result = ContextCompat.checkSelfPermission(this, permit);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    requestPemissions.add(permit);
                }
            }

            // When everything is already granted, the listener completes without any dialog.
            if (requestPemissions.size() == 0) {
                listener.onComplete();
                this.finish();
            } else {
                dialogExplain = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                    @Override
                    public void onCancel() {
                        listener.onFail(GTSDK.CODE_PERMISSION_DENY, StringLookup.get(332));
                        dialogExplain = null;
                        PermissionActivity.this.finish();
                    }

                    @Override
                    public void onComplete() {
                        // The explanation dialog is closed before the system permission dialog
                        // appears; the answer arrives in onRequestPermissionsResult.
                        dialogExplain.dismiss();
                        ActivityCompat.requestPermissions(PermissionActivity.this,
                                requestPemissions.toArray(new String[0]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }

                });
                String appName = Utils.getString(R.string.app_name);
                String title = Utils.getString(R.string.title_header_explaination_permission);
                String message = Utils.getString(R.string.mess_explain_permission_context, appName);

                String deny = Utils.getString(R.string.button_deny_permission);
                String accept = Utils.getString(R.string.button_accept_permission);
                dialogExplain.show();
                dialogExplain.setup(title, message, accept, deny);
            }
        } else {
            // Pressing OK kills the whole process instead of just finishing this activity.
            Utils.showAlert(Utils.getString(R.string.title_annouce), getString(R.string.mess_killapp_openagain, Utils.getString(R.string.app_name)), Utils.getString(R.string.button_ok), new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    Process.killProcess(Process.myPid());
                }
            });
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String separator = StringLookup.get(1019);
        Utils.printLog(TextUtils.join(separator, permissions));
        String[] resultTexts = new String[grantResults.length];
        for (int i = 0; i < grantResults.length; i++) {
            resultTexts[i] = String.valueOf(grantResults[i]);
        }
        Utils.printLog(TextUtils.join(separator, resultTexts));
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // The first denied permission decides the outcome, and later entries are not examined.
            // If the request was interrupted, the arrays are empty and it ends as a denial.
            if (permissions.length == 0) {
                listener.onFail(GTSDK.CODE_PERMISSION_DENY, StringLookup.get(353));
                this.finish();
                return;
            }
            // grantResults is indexed in step with permissions, one result per requested
            // permission.
            for (int i = 0, len = permissions.length; i < len; i++) {
                int permissionResult = grantResults[i];

                switch (permissionResult) {
                    case  PackageManager.PERMISSION_GRANTED:
                        Utils.printLog(permissions[i] + StringLookup.get(1020));
                        break;
                    default:
                        //Check show allow permission
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            showGoToSettings(permissions[i]);
                            return;
                        }

                        // The retry dialog is shown for the first plain denial, and the method
                        // returns without completing.
                        if (permissionResult == PackageManager.PERMISSION_DENIED) {
                            dialogDeny = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                                @Override
                                public void onCancel() {
                                    listener.onFail(GTSDK.CODE_PERMISSION_DENY, StringLookup.get(353));
                                    PermissionActivity.this.finish();
                                }

                                @Override
                                public void onComplete() {
                                    dialogDeny.dismiss();
                                    // Retry re-requests the full array from this callback,
                                    // including entries already granted.
                                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }

                            });
                            String title = Utils.getString(R.string.title_header_permission_denied);
                            String message = Utils.getString(R.string.mess_permission_context);
                            String deny = Utils.getString(R.string.button_deny_permission);
                            String retry = Utils.getString(R.string.button_retry).toUpperCase();
                            dialogDeny.show();
                            dialogDeny.setup(title, message, retry, deny);
                            return;

                        }
                        break;
                }

            }

            // Reached only when the loop finds no denial that returns early, in the usual case
            // when every entry is granted.
            listener.onComplete();
            this.finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isback) {
            processCheckPermission();
            isback = false;
        }
    }

    /**
     * Explains a permission that can no longer be requested and offers app settings or cancel;
     * either cancel or an unknown permission ends as a denial.
     */
    private void showGoToSettings(String permission) {
        String permissionDetails = StringLookup.get(1018);
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            // If the permission is unknown, settings can't grant it: the request ends as a denial,
            // with no dialog.
            String permissionDetail = (pm.getPermissionInfo(permission, 0).loadDescription(pm)).toString();
            permissionDetails += permissionDetail;
            // The formatted string gets permissionDetails as an argument, and the same text is
            // also appended after it.
            String message = Utils.getString(R.string.gt_mess_open_setting_info, permissionDetails) + permissionDetails;
            Utils.showAlert(Utils.getString(R.string.title_annouce), message, Utils.getString(R.string.gt_mess_go_to_setting), new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    // Flagged before leaving, so the onResume that follows the return from
                    // settings runs processCheckPermission again.
                    isback = true;
                    Intent intent = new Intent(StringLookup.get(394));
                    String packageName = getPackageName();
                    intent.setData(Uri.fromParts(StringLookup.get(395), packageName, null));
                    // NO_HISTORY drops the settings screen from the back stack once the user
                    // leaves it, and EXCLUDE_FROM_RECENTS keeps it out of recents.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // This class does not handle REQUEST_PERMISSION_SETTING; the recheck depends
                    // only on onResume and isback.
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                }
            }, Utils.getString(R.string.button_cancel), new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    // Finishes before notifying, the same order as the catch branch below.
                    PermissionActivity.this.finish();
                    listener.onFail(GTSDK.CODE_PERMISSION_DENY, StringLookup.get(308));
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            PermissionActivity.this.finish();
            listener.onFail(GTSDK.CODE_PERMISSION_DENY, StringLookup.get(308));
            return;
        }
    }

}
