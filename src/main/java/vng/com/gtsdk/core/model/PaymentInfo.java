/*
 * Holds one purchase request. Gson maps each field to the key in its @SerializedName, and
 * toJsonString serializes the whole object that way. toDeveloperPayload builds a separate plain
 * string from pooled fragments. The no-argument constructor starts every string as empty and the
 * amount at 0.0. The six-argument one fills only the item fields and leaves user, description,
 * transaction id and role empty, so those must be set through setters before either output is
 * built.
 */
package vng.com.gtsdk.core.model;

import strings.pool.StringLookup;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PaymentInfo {
    @SerializedName("UserID")
    String userID;
    @SerializedName("ServerID")
    String serverID;
    @SerializedName("ItemID")
    String itemID;
    @SerializedName("appTransID")
    String appTransID;
    @SerializedName("addInfo")
    String addInfo;
    @SerializedName("Amount")
    Double amount;
    @SerializedName("itemDisplayName")
    String itemDisplayName;
    @SerializedName("description")
    String description;
    @SerializedName("appTxID")
    String appTxID;

    @SerializedName("roleID")
    String roleID;

    public PaymentInfo() {
        userID = "";
        serverID = "";
        itemID = "";
        appTransID = "";
        addInfo = "";
        amount = 0.0;
        itemDisplayName = "";
        description = "";
        appTxID = "";
        roleID = "";
    }

    /**
     * Arguments are stored as given. A null here reaches toJsonString, where Gson by default
     * leaves the field out, and toDeveloperPayload, where string concatenation writes it as null.
     */
    public PaymentInfo(String ServerId, String ItemId, String appTransId, String addInfo, Double amount, String itemDisplayName) {
        userID = "";
        description = "";
        appTxID = "";
        roleID = "";
        this.serverID = ServerId;
        this.itemID = ItemId;
        this.appTransID = appTransId;
        this.addInfo = addInfo;
        this.amount = amount;
        this.itemDisplayName = itemDisplayName;
    }

    public String getAddInfo() {
        return addInfo;
    }

    /**
     * Returns the amount as text and drops the fractional part when it is zero. The string form is
     * split on a pooled separator, and the piece after it is read as a whole number. Only if that
     * number is above zero is the full string returned; otherwise the piece before the separator
     * is returned. The split must yield at least two pieces.
     */
    public String getAmount() {
        String[] components = amount.toString().split(StringLookup.lookup(1003));
        Long decimalPart = Long.valueOf(components[1]);

        String a;
        if (decimalPart > 0) {
            a = amount.toString();
        } else {
            a = components[0];
        }

        return a;
    }

    public String getAppTransID() {
        return appTransID;
    }

    public String getAppTxID() {
        return appTxID;
    }

    public String getDescription() {
        return description;
    }

    public String getItemDisplayName() {
        return itemDisplayName;
    }

    public String getItemID() {
        return itemID;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getServerID() {
        return serverID;
    }

    public String getUserID() {
        return userID;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setAppTransID(String appTransID) {
        this.appTransID = appTransID;
    }

    public void setAppTxID(String appTxID) {
        this.appTxID = appTxID;
    }

    /**
     * Unlike the other setters, this one turns null into the empty string, so it never stores
     * null.
     */
    public void setDescription(String description) {
        if (description == null) {
            this.description = "";
        } else {
            this.description = description;
        }
    }

    public void setItemDisplayName(String itemDisplayName) {
        this.itemDisplayName = itemDisplayName;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * Each call reads the clock, so two payloads from the same object differ in the time value.
     * Fields are inserted as they stand, in this fixed order: user, server, item, transaction,
     * extra info, time, role.
     */
    public String toDeveloperPayload() {

        long time = System.currentTimeMillis();
        return StringLookup.lookup(1004) + this.userID + StringLookup.lookup(1005) + this.serverID + StringLookup.lookup(1006) + this.itemID + StringLookup.lookup(1007)
                + this.appTransID + StringLookup.lookup(1008) + this.addInfo + StringLookup.lookup(1009) + time + StringLookup.lookup(1010) + this.roleID + StringLookup.lookup(1011);
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
