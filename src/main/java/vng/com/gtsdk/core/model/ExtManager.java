/*
 * Holds the extra-info form definition in a single shared instance. setInfo resets the list and
 * decides the byPass flag. When both keys are present it also decrypts the payload and turns each
 * entry into an InfoExtObject. isShowFormInfo then reports whether any entry was loaded.
 */
package vng.com.gtsdk.core.model;

import util.strings.StringLookup;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.CryptionUtil;
import vng.com.gtsdk.core.helper.Utils;

public class ExtManager {
    public static ExtManager shared = new ExtManager();
    public ArrayList<InfoExtObject> extInfo;
    public boolean byPass;

    /**
     * An inner class, so each instance is tied to an ExtManager. All five keys are required, and a
     * missing one goes to Utils.throwException.
     */
    public class InfoExtObject {
        public int index;
        public String value;
        public String text;
        public String type;
        public boolean isRequired;

        InfoExtObject(JSONObject obj) {
            try {
                this.index = obj.getInt(StringLookup.lookup(624));
                this.text = obj.getString(StringLookup.lookup(625));
                this.value = obj.getString(StringLookup.lookup(626));
                this.type = obj.getString(StringLookup.lookup(627));
                this.isRequired = obj.getBoolean(StringLookup.lookup(628));
            } catch (Exception ex) {
                Utils.throwException(ex);
            }
        }
    }

    /**
     * Precondition: setInfo must have run, since extInfo is null until then.
     */
    public boolean isShowFormInfo() {
        return extInfo.size() != 0;
    }

    public void setInfo(JSONObject jsonObject) {
        String EXT_INFO = StringLookup.lookup(473);
        String BY_PASS = StringLookup.lookup(474);
        try {
            this.extInfo = new ArrayList<>();
            // Either key missing means bypass with an empty list. When both exist, the flag is
            // read through toString, so JSON true or the string "true" in any case give true and
            // anything else gives false.
            if (!jsonObject.has(BY_PASS) || !jsonObject.has(EXT_INFO)) {
                byPass = true;
            } else {
                byPass = Boolean.parseBoolean(jsonObject.get(BY_PASS).toString());
                Object ext = jsonObject.get(EXT_INFO);
                if (ext != null) {
                    String input = ext.toString();
                    String txt = CryptionUtil.decrypt(StringLookup.lookup(475), input);
                    // Decrypted text equal to the looked-up marker string, ignoring case, shows an
                    // alert and returns with the list left empty.
                    if (txt.equalsIgnoreCase(StringLookup.lookup(476))) {
                        Utils.showAlert(StringLookup.lookup(477));
                        return;
                    }
                    JSONObject json = new JSONObject(txt);
                    // Entries follow the JSONObject key iteration order, not their index field,
                    // and each value must itself be an object.
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject item = json.getJSONObject(key);
                        InfoExtObject object = new InfoExtObject(item);
                        extInfo.add(object);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }
}
