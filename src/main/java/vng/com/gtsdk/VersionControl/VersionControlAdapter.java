/*
 * Migrates stored accounts for the 1.0.0 schema, saving each one as a UserInfo. For each account
 * type it reads newSP first and falls back to oldSP. A type's position in listType becomes its
 * numeric type, unless the stored JSON carries a channel that remaps it. Entries from newSP also
 * take a protection flag and, when a DATA entry exists, a userId rebuilt from it.
 */
package vng.com.gtsdk.VersionControl;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.BaseVersionControl;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

public class VersionControlAdapter extends BaseVersionControl {
    @Override
    protected void update_1_0_0(Context mContext) {
        // The base migration runs first, then protectAccount and saveNewestLogin, all before any
        // account is rewritten here.
        super.update_1_0_0(mContext);
        protectAccount();
        // Array position is the numeric type passed to parseUser_1_0_0, so order matters: "FB_VN"
        // is 1 and "GU_VN" is 5.
        String listType[] = new String[]{"Unknown", "FB_VN", "ZL_VN", "GG_VN", "ZM_VN", "GU_VN"};
        String IS_PROTECT = ".IS_PROTECTED";

        saveNewestLogin(listType);
        for (int i = 0; i < listType.length; i++) {
            String type = listType[i];
            String newData = newSP.getString(type, null);
            UserInfo u;
            // A missing entry, an entry of exactly "1", or one that fails to parse all fall
            // through to the old store for the same type.
            if (newData != null && !newData.equals("1") && (u = parseUser_1_0_0(newData, i)) != null) {
                // The protection flag, stored under the type's key with the suffix, is set to true
                // only for the exact text "true". Anything else clears it.
                String isProtected = newSP.getString(type + IS_PROTECT, "");
                if (isProtected.equals("true")) {
                    u.map = true;
                } else {
                    u.map = false;
                }

                // The same DATA entry is read for every type, so when present it sets the same
                // userId on each account migrated from newSP.
                String userSea = newSP.getString(DATA, "");
                if (!userSea.isEmpty()) {
                    // Stored user data is shifted by 100 per character
                    char charArr[] = userSea.toCharArray();
                    int j = 0;
                    for (char ch : charArr) {
                        ch -= 100;
                        charArr[j] = ch;
                        j++;
                    }
                    userSea = new String(charArr);
                    // Only the first two dash-separated parts are kept; for decoded text "12-34-x"
                    // the userId becomes "12-34".
                    String arrayDataUser[] = userSea.split("-");
                    u.userId = arrayDataUser[0] + "-" + arrayDataUser[1];
                }
                u.save();
            } else {
                // Old-store entries are saved as parsed, without the protection flag or the DATA
                // override.
                String dataUser = oldSP.getString(type, null);
                if (dataUser != null) {
                    u = parseUser_1_0_0(dataUser, i);
                    if (u != null) u.save();
                }
            }
        }
    }

    /**
     * Returns null on any JSON error, including a missing UserID, SessionID or OauthCode. socialID
     * is optional and defaults to empty.
     */
    private UserInfo parseUser_1_0_0(String dataUser, int type) {
        try {
            JSONObject obData = new JSONObject(dataUser);
            String userID = obData.getString("UserID");
            String sessionID = obData.getString("SessionID");
            String oauthCode = obData.getString("OauthCode");
            String socialID = "";
            if (obData.has("socialID")) socialID = obData.getString("socialID");

            UserInfo user = new UserInfo();
            user.userId = userID;
            user.socialId = socialID;
            user.sessionId = sessionID;
            user.oauthen = oauthCode;
            user.type = type;
            user.store = Utils.getStore();
            if (obData.has("channel")) {
                String sType = obData.getString("channel");
                HashMap<String, Integer> listType = new HashMap<String, Integer>() {
                    {
                        put("Unknown", 0);
                        put("FB", 1);
                        put("ZL", 2);
                        put("GG", 3);
                        put("ZM", 4);
                        put("GU_ZL", 5);
                    }
                };
                // Channel codes map to the same numbers as listType positions, with "GU_ZL"
                // standing for 5. For example, channel "ZL" gives 2 whichever type slot the entry
                // was read from.
                user.type = listType.get(sType);
            }
            return user;
        } catch (Exception ex) {
            return null;
        }
    }
}
