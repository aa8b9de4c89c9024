/*
 * Holds a reward claim as fields tagged with @SerializedName keys. toJsonString hands the whole
 * object to Gson, so those keys, not the Java names, appear in the output.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RewardInfo {
    @SerializedName("UserID")
    String userID;
    @SerializedName("ServerID")
    String serverID;
    @SerializedName("appTransID")
    String appTransID;
    @SerializedName("addInfo")
    String addInfo;
    @SerializedName("roleID")
    String roleID;

    public RewardInfo() {
        userID = "";
        serverID = "";
        appTransID = "";
        addInfo = "";
        roleID = "";
    }

    /**
     * Only server, transaction and extra info come from the caller, stored as given. User and role
     * start empty and are left for the setters.
     */
    public RewardInfo(String serverId, String appTransId, String addInfo) {
        userID = "";
        roleID = "";
        this.serverID = serverId;
        this.appTransID = appTransId;
        this.addInfo = addInfo;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public String getAppTransID() {
        return appTransID;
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

    public void setAppTransID(String appTransID) {
        this.appTransID = appTransID;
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
     * A new Gson with default settings is built on each call, so any null field is left out of the
     * output.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
