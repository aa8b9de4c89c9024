/*
 * Base for version-specific migrations that carry stored login data from an older
 * SharedPreferences file into values saved through Utils. A subclass is built by class name
 * through create. update_1_0_0 must run first to open both preference files, and only then can
 * protectAccount and saveNewestLogin read from them. Each migration prefers the new file and falls
 * back to the old one. getCountryCode also maps some country codes to replacements.
 */
package vng.com.gtsdk.core.helper;

import encoded.strings.StringLookup;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class BaseVersionControl {
    protected String DATA = StringLookup.lookup(941);
    protected String FILE_STORAGE_NEW = StringLookup.lookup(942);
    protected String FILE_STORAGE_OLD = StringLookup.lookup(943);
    protected String NEWEST_LOGIN_CHANNEL = StringLookup.lookup(944);

    /**
     * Both stay null until update_1_0_0 opens them; the other methods use them without null
     * checks.
     */
    protected SharedPreferences oldSP;
    protected SharedPreferences newSP;
    /**
     * Holds the counter read from the new file, or null if the new file had none, even when the
     * old file supplied one.
     */
    protected String newCounter;

    /**
     * Double-brace map from one country code to another; getCountryCode returns any code not
     * listed unchanged.
     */
    private HashMap<String, String> mapCountry = new HashMap<String, String>() {
        {
            put(StringLookup.lookup(479), StringLookup.lookup(480));
            put(StringLookup.lookup(481), StringLookup.lookup(482));
            put(StringLookup.lookup(483), StringLookup.lookup(484));
            put(StringLookup.lookup(485), StringLookup.lookup(486));
            put(StringLookup.lookup(487), StringLookup.lookup(488));
            put(StringLookup.lookup(489), StringLookup.lookup(490));
        }
    };

    protected void update_1_0_0(Context context) {
        oldSP = context.getSharedPreferences(FILE_STORAGE_OLD, Context.MODE_PRIVATE);
        newSP = context.getSharedPreferences(FILE_STORAGE_NEW, Context.MODE_PRIVATE);

    }

    /*
    * Copies the stored counter, preferring the new storage and falling back to the old one. */
    protected void protectAccount()
    {
        // Integer.parseInt throws NumberFormatException for a stored value that is not a number,
        // and nothing here catches it.
        String counter = newSP.getString(StringLookup.lookup(945), null);
        newCounter = counter;
        String counterKey = StringLookup.lookup(946);
        if (counter == null) {
            counter = oldSP.getString(StringLookup.lookup(945), null);
            if (counter != null) {
                Utils.saveInt(Integer.parseInt(counter), counterKey);
            }
        }
        else
        {
            Utils.saveInt(Integer.parseInt(counter), counterKey);
        }
    }

    /**
     * Saves the position of the last login channel within channelList under channelKey. If neither
     * file holds a channel, 0 is saved. A stored channel that is missing from the list saves -1;
     * for example, list {a, b} with stored c saves -1.
     */
    protected void saveNewestLogin(String[] channelList)
    {
        String channel = newSP.getString(NEWEST_LOGIN_CHANNEL, null);
        String channelKey = StringLookup.lookup(947);
        int index;

        if (channel == null) {
            channel = oldSP.getString(NEWEST_LOGIN_CHANNEL, null);

            if (channel != null) {
                index = findIndexArray(channelList, channel);
                Utils.saveInt(index, channelKey);
            }
            else
            {
                Utils.saveInt(0, channelKey);
            }
        }
        else
        {
            index = findIndexArray(channelList, channel);
            Utils.saveInt(index, channelKey);
        }
    }

    /**
     * Linear search with equals; the first match wins, so a duplicate name resolves to its lowest
     * index.
     */
    private int findIndexArray(String[] channelList, String channelName) {
        for (int i = 0; i < channelList.length; i++) {
            if (channelList[i].equals(channelName)) return i;
        }
        return -1;
    }

    protected String getCountryCode(String countryCode)
    {
        // The code itself comes back only when the map has no entry for it.
        return (mapCountry.get(countryCode) != null) ? mapCountry.get(countryCode) : countryCode;
    }

    /**
     * Instantiates the class with the given fully qualified name through its public no-arg
     * constructor. Any failure, including a missing class or one that is not a BaseVersionControl,
     * is reported and yields null, so callers must check the result.
     */
    public static BaseVersionControl create(String version)
    {
        BaseVersionControl versionControl = null;
        try {
            Class<?> theClass = Class.forName(version);
            Constructor<?> constructor = theClass.getConstructor();
            constructor.setAccessible(true);
            versionControl = (BaseVersionControl) constructor.newInstance();
        } catch (Exception ex) {
            Utils.throwException(ex);
            versionControl = null;
        }
        return versionControl;
    }
}
