/*
 * Forwards info messages to logcat under the caller's tag.
 */
package com.tencent.av.utils;

import android.util.Log;

public class QLog
{
  public static void i(String tag, String msg)
  {
    Log.i(tag, msg);
  }
}
