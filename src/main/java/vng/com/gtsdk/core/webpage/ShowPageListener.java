/*
 * Lets the caller of a page display carry on once it ends; the call carries no result data.
 */
package vng.com.gtsdk.core.webpage;

/**
 * Told when the page that GTSDK.showPage opened is closed.
 */
public interface ShowPageListener {
    void onComplete();
}
