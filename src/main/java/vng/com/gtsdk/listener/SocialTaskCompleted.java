/*
 * Callback for a social task: JSON response, error code and message, or cancel.
 */
package vng.com.gtsdk.listener;

import org.json.JSONObject;

public interface SocialTaskCompleted {
	void onComplete(JSONObject response);
	void onFailure(String errno, String message);
	void onCancel();
}
