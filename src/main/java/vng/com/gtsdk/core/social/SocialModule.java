/*
 * Base type with public name and socialAppID fields and empty defaults for login, logout, activity
 * results and start/stop, so a subclass overrides only the hooks it needs.
 */
package vng.com.gtsdk.core.social;

import android.content.Intent;

/**
 * A social network module. GTSocialManager builds one per entry of the game's module list, by
 * class name with an (Activity, JSONObject) constructor, and sets its name. A module overrides the
 * calls it takes part in; the others do nothing.
 */
public abstract class SocialModule {
    public String name;
    public String socialAppID;

    /**
     * Which friends to list: those who play the app, or those who can be invited to it.
     */
    public enum SocialFriendType {
        APP_USERS,
        APP_NON_USERS
    }

    /**
     * The default never calls the listener, so a caller waiting for an outcome gets none from a
     * module that does not override login.
     */
    public void login(SocialListener listener) {
    }

    public void logout() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
