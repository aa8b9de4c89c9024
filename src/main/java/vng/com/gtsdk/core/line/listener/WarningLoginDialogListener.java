/*
 * Two no-argument callbacks; LoginAdapter keeps one in a protected field.
 */
package vng.com.gtsdk.core.line.listener;

public interface WarningLoginDialogListener {
    void onLoginLine();
    void onLoginGuest();
}
