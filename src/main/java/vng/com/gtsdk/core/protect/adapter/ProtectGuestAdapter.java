/*
 * Sends the request that links the current guest user ID to an email and password. The password is
 * sent only as its Utils.md5 digest. The game ID, user ID, email, digest and timestamp go into the
 * post parameters and, in that order, into AI.sign.
 */
package vng.com.gtsdk.core.protect.adapter;

import runtime.strings.StringLookup;

import java.util.HashMap;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class ProtectGuestAdapter {

    public void mappingGuest(final String email, final String password, final RequestListener listener) {
        String userID = UserInfo.currentUser().userId;
        String md5Pwd = Utils.md5(password);
        String timeStamp = Utils.getTimeStamp();
        String gameID = GTSDK.shared.gameInfo.gameID;
        String sign = AI.sign(new String[]{gameID, userID, email, md5Pwd, timeStamp});

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(StringLookup.get(309), md5Pwd);
        params.put(StringLookup.get(310), email);
        params.put(StringLookup.get(311), userID);
        params.put(StringLookup.get(312), timeStamp);
        params.put(StringLookup.get(313), sign);
        params.put(StringLookup.get(314), gameID);
        params.put(StringLookup.get(316), AI.prt(StringLookup.get(315)));

        String url = Utils.getUserURL() + StringLookup.get(317);
        // No response handling happens here: the caller's listener receives the raw reply or the
        // failure.
        Request.post(url, params, listener);
    }
}
