/*
 * Stores the chosen language code in the SDK's shared preferences and turns it into a locale for
 * loading resources.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the language the SDK's screens use, and gives activities a context in that language.
 */
public class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "GTSelectedLanguage";

    /**
     * Wraps the context so that its resources load in the saved language.
     */
    public static Context onAttach(Context context) {
        // The stored code, e.g. "vi", becomes a locale with a language and no country.
        Locale locale = new Locale(getLanguage(context));
        // Copied, so the caller's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Returns a new context, and the one passed in keeps its original locale.
        return context.createConfigurationContext(configuration);
    }

    public static void saveLanguage(Context context, String language) {
        // apply updates memory at once and writes to disk later, so a following getLanguage in the
        // same process already sees the new value.
        Utils.preferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();
    }

    /**
     * The saved language, or the device's until one is saved.
     */
    public static String getLanguage(Context context) {
        return Utils.preferences(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }
}
