/*
 * Maps country keys to country codes through a lazily made singleton. The static block sets the
 * key constants and an empty map, and the first Instance() call fills the map, so getCountryCode
 * finds codes only after Instance() has run.
 */
package vng.com.gtsdk.core.helper;

import strings.lookup.StringLookup;

import java.util.HashMap;

public class HashMapUti {
    private static HashMapUti hashMapUti;
    public static String COUNTRY_OTHER, C_VIETNAM, C_SINGAPORE, C_THAILAN, C_MALAYSIA, C_INDO;

    private static HashMap<String, String> mapCountry;

    /**
     * Not synchronized: two threads making the first call at the same time can each create an
     * instance and put the same six entries twice.
     */
    public static HashMapUti Instance(){
        if (hashMapUti == null)
        {
            hashMapUti = new HashMapUti();
            mapCountry.put(C_MALAYSIA, StringLookup.lookup(1033));
            mapCountry.put(C_SINGAPORE, StringLookup.lookup(1034));
            mapCountry.put(C_THAILAN, StringLookup.lookup(1035));
            mapCountry.put(C_VIETNAM, StringLookup.lookup(1036));
            mapCountry.put(C_INDO, StringLookup.lookup(1037));
            mapCountry.put(COUNTRY_OTHER, StringLookup.lookup(1038));
        }

        return hashMapUti;
    }

    static {
        C_VIETNAM = StringLookup.lookup(1028);
        C_SINGAPORE = StringLookup.lookup(1029);
        C_THAILAN = StringLookup.lookup(1030);
        C_MALAYSIA = StringLookup.lookup(1031);
        C_INDO = StringLookup.lookup(1032);
        COUNTRY_OTHER = StringLookup.lookup(1027);
        mapCountry = new HashMap<>();
    }

    public String getCountryCode(String country){
        // A known key returns its mapped code; any other value, including null, comes back
        // unchanged.
        return mapCountry.get(country) != null ? mapCountry.get(country) : country;
    }
}
