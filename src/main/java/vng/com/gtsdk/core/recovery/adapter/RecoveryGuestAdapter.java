/*
 * Posts a signed guest-recovery request for an email and password. On success it builds a new
 * Guest UserInfo from the reply, saves it and passes it to the caller. The password is sent only
 * as its Utils.md5 digest, and the signature covers the game ID, email, digest and timestamp in
 * that order. The hub shown at the start is hidden on every path of the reply callback.
 */
package vng.com.gtsdk.core.recovery.adapter;

import runtime.strings.StringLookup;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class RecoveryGuestAdapter {

    public void recovery(final String email, final String password, final LoginListener listener) {
        GTSDK.shared.showHub();
        String md5Pwd = Utils.md5(password);
        String gameID = GTSDK.shared.gameInfo.gameID;
        String time = Utils.getTimeStamp();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringLookup.get(318), md5Pwd);
        params.put(StringLookup.get(319), email);
        params.put(StringLookup.get(320), time);

        String sign = AI.sign(new String[] {gameID, email, md5Pwd, time});
        params.put(StringLookup.get(321), sign);
        params.put(StringLookup.get(322), gameID);
        params.put(StringLookup.get(324), AI.prt(StringLookup.get(323)));

        String url = Utils.getUserURL() + StringLookup.get(325);

        Request.post(url, params, new RequestListener() {
            @Override
            public void success(JSONObject json) {
                try {
                    // Any missing field here or in the nested info object throws and lands in the
                    // catch, which shows a connection error instead.
                    int returnCode = json.getInt(StringLookup.get(634));
                    if (returnCode == 1) {
                        JSONObject info = json.getJSONObject(StringLookup.get(635));
                        final String userID = info.getString(StringLookup.get(636));
                        String displayName = info.getString(StringLookup.get(637));
                        final String sessionID = info.getString(StringLookup.get(638));
                        final UserInfo userInfo = new UserInfo();
                        userInfo.type = LoginInfo.LoginType.Guest;
                        userInfo.displayName = displayName;
                        userInfo.userId = userID;
                        userInfo.sessionId = sessionID;
                        // The session time is set to now because the reply carries a fresh session
                        // ID. Email uses optString, so a missing value becomes an empty string.
                        userInfo.lastupdateSession = System.currentTimeMillis();
                        userInfo.email = info.optString(StringLookup.get(639));
                        // Recovered accounts are marked mapped, since they were found by email.
                        userInfo.map = true;
                        userInfo.store = Utils.getStore();
                        userInfo.save();

                        String message = Utils.getString(R.string.mess_recovert_successfull);
                        // The caller's listener is called, and the SDK closed, only after the user
                        // taps OK on the success alert, so listener must be non-null.
                        Utils.showAlert(message, R.string.button_ok, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                listener.onSuccess(userInfo);
                                GTSDK.shared.close();
                            }
                        });
                    } else {
                        String message = json.getString(StringLookup.get(640));
                        Utils.showAlert(message);
                    }
                    // This line is skipped when an exception is thrown above, so the catch hides
                    // the hub itself.
                    GTSDK.shared.hideHud();
                } catch (Exception e) {
                    Utils.throwException(e);
                    Utils.showAlert(Utils.getString(R.string.mess_error_connection));
                    GTSDK.shared.hideHud();
                }
            }

            @Override
            public void fail(Error error) {
                // The OK action is empty: the dialog only shows the error, and no further step is
                // taken.
                Utils.showAlert(error.getMessage(), R.string.button_ok, new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {

                    }
                });
                GTSDK.shared.hideHud();
            }
        });
    }
}
