/*
 * Adding values only at the end keeps ordinals that are already stored valid.
 */
package vng.com.gtsdk.core.enums;

/**
 * The store the app was built for (BuildConfig.STORE is its ordinal); users keep it as that
 * ordinal.
 */
public enum Store {
    GOOGLE_PLAY,
    APP_STORE
}
