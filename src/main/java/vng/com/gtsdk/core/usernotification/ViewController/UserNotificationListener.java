/*
 * Callbacks for the notification screen: finished, or failed with an error.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

public interface UserNotificationListener {
    void onComplete();
    void onError(Error error);
}
