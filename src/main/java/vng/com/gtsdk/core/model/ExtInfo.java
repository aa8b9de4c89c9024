/*
 * Personal detail fields serialized to a JSON string by jsonStr, one key per field.
 */
package vng.com.gtsdk.core.model;

import util.strings.StringLookup;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtInfo {
    public String address;
    public long dateOfBirth;
    public String email;
    public String name;
    public String phone;
    public String ppID;
    public String ppPlaceOfIssue;
    public long ppDateOfIssue;
    public ExtInfo() {
    }
    /**
     * Builds a new JSONObject on each call. The two long dates are always written, 0 when unset,
     * while a null string field leaves its key out because JSONObject.put with null removes the
     * mapping. A JSONException is only printed and the partial object is still returned.
     */
    public String jsonStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringLookup.lookup(82), this.name);
            jsonObject.put(StringLookup.lookup(83), this.dateOfBirth);
            jsonObject.put(StringLookup.lookup(84), this.ppID);
            jsonObject.put(StringLookup.lookup(85), this.ppDateOfIssue);
            jsonObject.put(StringLookup.lookup(86), this.ppPlaceOfIssue);
            jsonObject.put(StringLookup.lookup(87), this.address);
            jsonObject.put(StringLookup.lookup(88), this.email);
            jsonObject.put(StringLookup.lookup(89), this.phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
