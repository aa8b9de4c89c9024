/*
 * Holder for five support form strings with plain setters and null-masking getters, built through
 * ModelInfo's no-argument constructor.
 */
package vng.com.gtsdk.core.model;

public class CustomerSupportInfo extends ModelInfo {
    private String guild;
    private String serverId;
    private String roleName;
    private String level;
    private String content;

    /**
     * Each getter turns a null field into an empty string, so these five getters never return
     * null; setters store values as given, null included.
     */
    public String getContent() {
        return content == null ? "" : content;
    }            // Nội dung ghi chú

    public String getGuild() {
        return guild == null ? "" : guild;
    }            // Tên guild

    public String getLevel() {
        return level == null ? "" : level;
    }            // Level nhân vật

    public String getRoleName() {
        return roleName == null ? "" : roleName;
    }        // Tên nhân vật

    public String getServerId() {
        return serverId == null ? "" : serverId;
    }        // Tên server

    /**
     * Leaves all five fields null until the setters run.
     */
    public CustomerSupportInfo() {
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
