/*
 * Parses a boot response JSON into public fields and keeps a process-wide instance in the static
 * shared field. The constructor reads the required ban and message objects, then the optional
 * login, local push and appsflyer sections. Channel arrays go to parseChannels and the push array
 * to parseLocalPush. Any parse failure is passed to Utils.throwException, and fields set before it
 * keep their values. The account protection counter falls back to GTSDK.shared.gameInfo, so game
 * info must be loaded before either constructor runs.
 */
package vng.com.gtsdk.core.model;

import util.strings.StringLookup;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;

public class BootInfo {
    public boolean banBanned;
    public String banNotify;
    public String banButton;
    public String banUrl;
    public String notifyMessage;
    public boolean notifyShow;
    public String[][] loginChannels;
    public String isShowSupport;
    public String[][] supportChannels;
    public int appsflyerTimeSession;
    /**
     * The default of 3 stays unless the boot JSON or the game info supplies a value; see both
     * constructors.
     */
    public int protectAccountCounter = 3;
    public ArrayList<LocalPush> localPush = new ArrayList<LocalPush>();
    public long updateTimeLocalPush;

    public static class LocalPush {
        public String content;
        public long timer;

        public LocalPush() {

        }

        public LocalPush(String content, long timer) {
            this.content = content;
            this.timer = timer;
        }
    }

    public BootInfo(JSONObject jsonObject) {
        String TIME_SESSION = StringLookup.lookup(1087);
        String CHANNELS = StringLookup.lookup(1088);
        String PROTECT_ACC_COUNTER = StringLookup.lookup(1089);
        String MESSAGE = StringLookup.lookup(1090);
        try {
            JSONObject banJson = jsonObject.getJSONObject(StringLookup.lookup(1091));
            this.banBanned = Boolean.parseBoolean(banJson.get(StringLookup.lookup(1092)).toString());
            this.banNotify = banJson.getString(MESSAGE);
            this.banButton = banJson.getString(StringLookup.lookup(1093));
            this.banUrl = banJson.getString(StringLookup.lookup(1094));
            // Counter order: the ban object's value if the key exists, else the game info value
            // only if above 0, else 3. A non-numeric string here throws and stops the rest of
            // parsing. GameInfo stores -1 when its key is missing, so that case keeps 3.
            if (banJson.has(PROTECT_ACC_COUNTER))
                protectAccountCounter = Integer.parseInt(banJson.optString(PROTECT_ACC_COUNTER));
            else if (GTSDK.shared.gameInfo.protectAccountCounter > 0)
                protectAccountCounter = GTSDK.shared.gameInfo.protectAccountCounter;

            // The MESSAGE key names this top-level object, the text field inside it, and the text
            // field inside the ban object.
            JSONObject notifyJson = jsonObject.getJSONObject(MESSAGE);
            this.notifyShow = notifyJson.getBoolean(StringLookup.lookup(1095));
            this.notifyMessage = notifyJson.getString(MESSAGE);

            // The login section is optional; without it loginChannels, supportChannels and
            // isShowSupport stay null. A missing channels array gives an empty result, not null.
            JSONObject loginJson = jsonObject.optJSONObject(StringLookup.lookup(1096));
            if (loginJson != null) {
                JSONArray channelsJsonArr = loginJson.optJSONArray(CHANNELS);
                this.loginChannels = this.parseChannels(channelsJsonArr == null ? new JSONArray() : channelsJsonArr);

                JSONObject supportJson = loginJson.optJSONObject(StringLookup.lookup(1097));
                if (supportJson != null) {
                    JSONArray supportChannelsJsonArr = supportJson.optJSONArray(CHANNELS);
                    this.isShowSupport = supportJson.getString(StringLookup.lookup(1098));
                    this.supportChannels = this.parseChannels(supportChannelsJsonArr == null ? new JSONArray() : supportChannelsJsonArr);
                }
            }

            JSONObject localPushJson = jsonObject.optJSONObject(StringLookup.lookup(1099));
            if (localPushJson != null) {
                updateTimeLocalPush = localPushJson.optLong(StringLookup.lookup(1100), -1);
                this.localPush = this.parseLocalPush(localPushJson.optJSONArray(StringLookup.lookup(1101)));
            }

            // Session time rules. With the object present, a numeric string gives that number and
            // a non-numeric one gives -1. An empty or missing string reads the same key from the
            // top-level JSON, defaulting to -1. With the object absent the result is -1. For
            // example "30" gives 30 and "abc" gives -1.
            JSONObject appsflyerJson = jsonObject.optJSONObject(StringLookup.lookup(1102));
            if (appsflyerJson != null) {
                String optString = appsflyerJson.optString(TIME_SESSION, "");
                if (!TextUtils.isEmpty(optString)) {
                    try {
                        this.appsflyerTimeSession = Integer.parseInt(optString);
                    } catch (NumberFormatException ex) {
                        this.appsflyerTimeSession = -1;
                    }
                } else
                    this.appsflyerTimeSession = jsonObject.optInt(TIME_SESSION, -1);
            } else {
                this.appsflyerTimeSession = -1;
            }

        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }

    /**
     * Sorts entries by position, then by style, and splits the sorted list into rows, starting a
     * new row each time the grouping value read at 201 changes. Example: after sorting, entries
     * with grouping values 1, 1, 2 and stored values a, b, c give [[a, b], [c]]. An empty array
     * gives an empty outer array.
     */
    public String[][] parseChannels(JSONArray channelsJsonArr) throws Exception {
        int m = channelsJsonArr.length();

        List<JSONObject> jsons = new ArrayList<JSONObject>(m);
        for (int i = 0; i < m; i++)
            jsons.add(channelsJsonArr.getJSONObject(i));

        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject l, JSONObject r) {
                String STYLE = StringLookup.lookup(141);
                String POSITION = StringLookup.lookup(142);
                try {
                    int lPosition = l.getInt(POSITION);
                    int rPosition = r.getInt(POSITION);
                    if (lPosition < rPosition) return -1;
                    if (lPosition > rPosition) return 1;
                    // Equal positions are ordered by style. A missing key is passed to
                    // Utils.throwException, and if that returns, the pair compares as 0.
                    return l.getInt(STYLE) < r.getInt(STYLE) ? -1 : 1;
                } catch (Exception ex) {
                    Utils.throwException(ex);
                }
                return 0;
            }
        });

        ArrayList<ArrayList> group = new ArrayList<ArrayList>();
        ArrayList<String> array = null;
        int gid = -1;
        for (int i = 0; i < m; i++) {
            JSONObject json = jsons.get(i);
            int position = json.getInt(StringLookup.lookup(1103));
            if (gid != position) {
                if (array != null) group.add(array);
                gid = position;
                array = new ArrayList<String>();
            }
            // Each value is stored through toString, so numbers in the JSON come out as their text
            // form.
            array.add(json.get(StringLookup.lookup(1104)).toString());
        }
        if (array != null) group.add(array);

        String[][] result = new String[group.size()][];
        int g = 0;
        for (ArrayList<String> strings : group)
            result[g++] = strings.toArray(new String[strings.size()]);

        return result;
    }

    /**
     * A null array gives an empty list. A missing content becomes an empty string and a missing
     * timer becomes -1.
     */
    public ArrayList<LocalPush> parseLocalPush(JSONArray list) throws Exception {
        ArrayList<LocalPush> pushList = new ArrayList<LocalPush>();
        if (list != null) {
            int m = list.length();
            for (int i = 0; i < m; i++) {
                JSONObject jsonObject = list.getJSONObject(i);
                LocalPush lPush = new LocalPush();
                lPush.content = jsonObject.optString(StringLookup.lookup(1105));
                lPush.timer = jsonObject.optLong(StringLookup.lookup(1106), -1);
                pushList.add(lPush);
            }
        }
        return pushList;
    }

    /**
     * Uses the game info counter when it is 0 or more, unlike the JSON constructor, which needs it
     * above 0; otherwise the default 3 stays.
     */
    public BootInfo() {
        if (GTSDK.shared.gameInfo.protectAccountCounter >= 0) protectAccountCounter = GTSDK.shared.gameInfo.protectAccountCounter;
    }

    public static BootInfo shared;
}
