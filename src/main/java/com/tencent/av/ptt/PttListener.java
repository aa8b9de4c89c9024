/*
 * Declares the completion callbacks for file uploads and downloads, each reporting a code, the
 * local path, the remote URL, a time and one extra value.
 */
package com.tencent.av.ptt;

public abstract interface PttListener
{
  public static abstract interface UploadFileListener
  {
    public abstract void onCompleted(int code, String filePath, String fileUrl, int timeMs, int extra);
  }
  
  public static abstract interface DownloadFileListener
  {
    public abstract void onCompleted(int code, String filePath, String fileUrl, int timeMs, int extra);
  }
}
