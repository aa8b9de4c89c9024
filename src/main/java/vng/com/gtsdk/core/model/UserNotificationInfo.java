/*
 * Holds a player role's notification details. The getters turn an unset or null field into an
 * empty string, while the setters store values as given.
 */
package vng.com.gtsdk.core.model;

public class UserNotificationInfo extends ModelInfo {


    /**
     * No constructor sets these fields, so each stays null until its setter runs; the getters hide
     * that from callers.
     */
    private String roleId;

    private String roleName;

    private String level;

    private String guild;

    private String serverId;


    public String getGuild() {
        return guild == null ? "" : guild;
    }

    public String getLevel() {
        return level == null ? "" : level;
    }

    public String getRoleId() {
        return roleId == null ? "" : roleId;
    }

    public String getRoleName() {
        return roleName == null ? "" : roleName;
    }

    public String getServerId() {
        return serverId == null ? "" : serverId;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
