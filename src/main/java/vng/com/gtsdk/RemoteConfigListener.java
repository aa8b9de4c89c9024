/*
 * Callback pair for a remote config fetch: a map of values on success, or a bare failure.
 */
package vng.com.gtsdk;

import java.util.Map;

public interface RemoteConfigListener
{
  public void onSuccess(Map<String, Object> prams);
  public void onFail();
}
