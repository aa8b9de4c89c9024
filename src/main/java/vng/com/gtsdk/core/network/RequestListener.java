/*
 * Receives a request's outcome: the parsed JSON body on status 200, or an Error carrying a
 * localized message otherwise.
 */
package vng.com.gtsdk.core.network;

import org.json.JSONObject;

public interface RequestListener {

    void success(JSONObject jsonObject);

    void fail(Error error);
}
