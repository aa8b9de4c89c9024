/*
 * Plain holder of a social account's public profile fields, with no logic.
 */
package vng.com.gtsdk.core.model;

public class SocialUserInfo {
    public String userID;
    public String email;
    public String name;
    public String birthday;
    public String avatarImageURL;
}
