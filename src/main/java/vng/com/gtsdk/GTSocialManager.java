/*
 * Builds one SocialModule per entry in the game's module list, then passes lifecycle,
 * activity-result and logout calls to every module in array order. INIT must run before the static
 * getModule, which reads the shared instance. The game info on GTSDK.shared must already be
 * loaded, because the constructor reads its modules array. Each entry supplies a name. The module
 * class is found by reflection from looked-up text around that name and built through a public
 * (Activity, JSONObject) constructor, which receives the entry's own JSON object.
 */
package vng.com.gtsdk;

import runtime.strings.StringLookup;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialModule;

public class GTSocialManager {

    /**
     * Set by INIT; the static getModule and any caller reaching the manager through this field
     * depend on it being set first.
     */
    public static GTSocialManager shared = null;
    private SocialModule[] modules;

    public static void INIT(Activity activity){
        shared = new GTSocialManager(activity);
    }

    public GTSocialManager(Activity activity) {
        try {
            JSONArray arrayModule = GTSDK.shared.gameInfo.modules;
            int length = arrayModule.length();
            // Sized to the entry count before any module is built, so a failure part-way through
            // leaves the later slots null.
            modules = new SocialModule[length];
            for (int i = 0; i < length; i++) {
                JSONObject data = arrayModule.getJSONObject(i);
                // The name is read with a looked-up key. It goes into the package part of the
                // class name lowercased and into the class part as given.
                String moduleName = data.getString(StringLookup.lookup(934));
                // Module class is resolved by name and built with (Activity, JSONObject)
                Class cls = Class.forName(StringLookup.lookup(935) + moduleName.toLowerCase() +
                        StringLookup.lookup(936) + moduleName + StringLookup.lookup(937));
                Constructor constructor = cls.getConstructor(Activity.class, JSONObject.class);
                constructor.setAccessible(true);
                SocialModule module = (SocialModule) constructor.newInstance(activity, data);
                // The stored name is what getModule(String) compares against, case-insensitively.
                module.name = moduleName;
                modules[i] = module;
            }
        } catch (Exception e) {
            Utils.throwException(e);
        }
    }

    /**
     * Matches the exact runtime class, so a module whose class only extends cls is not returned;
     * gives null when nothing matches.
     */
    public static SocialModule getModule(Class cls) {
        for (SocialModule module : shared.modules) {
            if (module.getClass() == cls) return module;
        }
        return null;
    }

    public SocialModule getModule(String name) {
        // Both sides are lowercased, so "Abc" and "ABC" find the same module; the first match in
        // array order wins.
        name = name.toLowerCase();
        for (SocialModule module : modules) {
            if (module.name.toLowerCase().equals(name)) return module;
        }
        return null;
    }

    public void logout() {
        for (SocialModule module : modules) {
            module.logout();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SocialModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        for (SocialModule module : modules) {
            module.onStart();
        }
    }

    public void onStop() {
        for (SocialModule module : modules) {
            module.onStop();
        }
    }

}
