/*
 * Downloads and uploads files over HTTP on background threads, and reports a numeric result code
 * and the elapsed milliseconds to a listener callback. A single lazily created instance is
 * obtained through getInstance. downloadFile sends an authorized GET and streams the body into a
 * local file. uploadFile checks the source file, posts it as multipart form data with its SHA-1,
 * and parses the JSON reply for the stored file's URL. Each transfer runs on its own new thread
 * and closes its streams and connection before it calls the listener.
 */
package com.tencent.av.ptt;

import android.text.TextUtils;

import com.tencent.av.utils.QLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransfer
{
  public static final String TAG = "FileTransfer";
  /**
   * Created by the first getInstance call under the class lock, and never replaced afterwards.
   */
  private static FileTransfer s_instance;
  
  private FileTransfer() {}
  
  public static FileTransfer getInstance()
  {
    // Locking on the class object makes the null check and the creation one atomic step, so
    // concurrent first callers all receive the same instance.
    synchronized (FileTransfer.class)
    {
      if (s_instance == null) {
        s_instance = new FileTransfer();
      }
      return s_instance;
    }
  }
  
  // Builds the multipart form-data fields for the given parameters.
  private String getParamString(Map<String, String> params, String boundary)
  {
    // Each entry yields one part: a boundary line, a header naming the field, a blank line, then
    // the value. For example, {"op":"upload"} with boundary B gives "--B\r\nContent-Disposition:
    // form-data; name=\"op\"\r\n\r\nupload\r\n". A null map yields no fields, and the part order
    // follows HashMap iteration.
    String result = "";
    if (params == null) {
      return result;
    }
    for (Map.Entry<String, String> entry : params.entrySet())
    {
      result = result + "--" + boundary + "\r\n";
      result = result + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n";
      result = result + entry.getValue() + "\r\n";
    }
    return result;
  }
  
  /**
   * Returns null, with a log line, for a null path, an empty path or a path that does not exist.
   * Only existence is checked, not whether the path is a regular or readable file.
   */
  private File checkFile(String filePath)
  {
    if ((filePath == null) || (filePath.equals("")))
    {
      QLog.i("FileTransfer", "checkFile| filePath == null.");
      return null;
    }
    File file = new File(filePath);
    if (!file.exists())
    {
      QLog.i("FileTransfer", "checkFile| filePath is not exist. path=" + filePath);
      return null;
    }
    return file;
  }
  
  /**
   * Only logs appId, bucket and region; sign is neither logged nor stored.
   */
  public void applyMessageKey(String appId, String bucket, String region, String sign)
  {
    QLog.i("FileTransfer", String.format("applyMessageKey| appid=%s, bucket=%s, region=%s", appId, bucket, region));
  }
  
  /**
   * Returns at once, and the outcome arrives through monitor on the worker thread. startTime is
   * taken before the thread starts, so the reported time includes thread startup.
   */
  public void downloadFile(final String downloadUrl, final String savePath, final String sign, final PttListener.DownloadFileListener monitor)
  {
    final long startTime = System.currentTimeMillis();
    new Thread(new Runnable()
    {
      public void run()
      {
        // This initial code stays in place for an empty URL, a 404 reply, or a 200 reply whose
        // body stream cannot be opened.
        int retCode = 12292;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection connection = null;
        if (TextUtils.isEmpty(downloadUrl))
        {
          QLog.i("FileTransfer", "downloadFileImpl| file url is empty.");
        }
        else if (TextUtils.isEmpty(savePath))
        {
          QLog.i("FileTransfer", "downloadFileImpl| save path is empty.");
          retCode = 12289;
        }
        else
        {
          try
          {
            connection = (HttpURLConnection)new URL(downloadUrl).openConnection();
            connection.setRequestMethod("GET");
            // sign is sent unchanged as the Authorization header.
            connection.setRequestProperty("Authorization", sign);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept", "*/*");
            // The request is actually sent here, so unreachable hosts or timeouts surface at this
            // point as exceptions handled by the catch blocks below.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
            {
              QLog.i("FileTransfer", "downloadFileImpl| remote file is not exist. url=" + downloadUrl);
            }
            else if (responseCode != HttpURLConnection.HTTP_OK)
            {
              QLog.i("FileTransfer", "downloadFileImpl| network invalid. url=" + downloadUrl);
              retCode = 12291;
            }
            else
            {
              // FileOutputStream truncates an existing file, so earlier content at savePath is
              // lost even if the transfer later fails.
              File file = new File(savePath);
              if (!file.exists()) {
                file.createNewFile();
              }
              outputStream = new FileOutputStream(file);
              // A failure to open the body stream is handled locally and leaves retCode at its
              // initial value instead of reaching the IOException handler.
              try
              {
                inputStream = connection.getInputStream();
              }
              catch (IOException e)
              {
                QLog.i("FileTransfer", "downloadFileImpl|download file failed. neteork is invalid.");
                e.printStackTrace();
                inputStream = null;
              }
              if (inputStream != null)
              {
                inputStream = connection.getInputStream();
                // Copies the body in 1024-byte chunks until read returns -1; retCode becomes 0
                // only after the whole body has been written.
                byte[] buffer = new byte[1024];
                for (;;)
                {
                  int read = inputStream.read(buffer);
                  if (read == -1) {
                    break;
                  }
                  outputStream.write(buffer, 0, read);
                }
                retCode = 0;
              }
            }
          }
          catch (MalformedURLException e)
          {
            QLog.i("FileTransfer", "downloadFileImpl| remote file is not exist. url=" + downloadUrl);
            e.printStackTrace();
            retCode = 12292;
          }
          catch (UnknownHostException | ConnectException | SocketTimeoutException e)
          {
            QLog.i("FileTransfer", "downloadFileImpl| download file failed. neteork is invalid.");
            e.printStackTrace();
            retCode = 12291;
          }
          catch (IOException e)
          {
            QLog.i("FileTransfer", "downloadFileImpl| write file faile. path=" + savePath);
            e.printStackTrace();
            retCode = 12289;
          }
        }
        // Cleanup runs on every path, and errors while closing are only printed, so the listener
        // is still called.
        if (outputStream != null) {
          try
          {
            outputStream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        if (inputStream != null) {
          try
          {
            inputStream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        if (connection != null) {
          connection.disconnect();
        }
        if (monitor != null)
        {
          long now = System.currentTimeMillis();
          // The elapsed milliseconds are cast to int, and savePath and downloadUrl are passed back
          // whether or not the download succeeded.
          monitor.onCompleted(retCode, savePath, downloadUrl, (int)(now - startTime), 0);
        }
      }
    }).start();
  }
  
  /**
   * maxSize is compared in bytes against the stream's available count, which is used as the file
   * size.
   */
  public void uploadFile(final String srcPath, final String strUrl, final String sign, final int maxSize, final PttListener.UploadFileListener monitor)
  {
    final long startTime = System.currentTimeMillis();
    new Thread(new Runnable()
    {
      public void run()
      {
        String sourceUrl = null;
        String response = "";
        // A null result means the path was empty or missing and yields 8193 without any network
        // access.
        File file = FileTransfer.this.checkFile(srcPath);
        int retCode;
        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        if (file == null)
        {
          retCode = 8193;
        }
        else
        {
          // The SHA-1 is computed from the path before the stream opens and is sent as the "sha"
          // form field.
          String fileSHA1 = SHA1Utils.getFileSHA1(srcPath);
          try
          {
            inputStream = new FileInputStream(file);
            // An empty file or one above maxSize is rejected before any connection opens. For
            // example, with maxSize 1048576, a 2,000,000-byte file gets 8193.
            int available = inputStream.available();
            if ((available <= 0) || (available > maxSize))
            {
              QLog.i("FileTransfer", "uploadFileImpl| file size is invalid. path=" + srcPath + ", size=" + available);
              retCode = 8193;
            }
            else
            {
              connection = (HttpURLConnection)new URL(strUrl).openConnection();
              // Connecting is limited to 5 seconds and each read to 30 seconds; exceeding either
              // raises SocketTimeoutException, mapped to 8195.
              connection.setConnectTimeout(5000);
              connection.setReadTimeout(30000);
              connection.setDoOutput(true);
              connection.setDoInput(true);
              connection.setUseCaches(false);
              connection.setRequestMethod("POST");
              connection.setRequestProperty("Connection", "Keep-Alive");
              connection.setRequestProperty("Authorization", sign);
              connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "----------------------------aa502a40917c");
              outputStream = new DataOutputStream(connection.getOutputStream());
              // The body is laid out as the three form fields, then a file part whose filename is
              // the full srcPath, then the raw bytes, then the closing boundary.
              Map<String, String> params = new HashMap<>(3);
              params.put("op", "upload");
              params.put("sha", fileSHA1);
              params.put("biz_attr", "");
              String header = FileTransfer.this.getParamString(params, "----------------------------aa502a40917c") + "------------------------------aa502a40917c\r\n";
              header = header + "Content-Disposition: form-data; name=\"filecontent\"; filename=\"" + srcPath + "\"\r\n";
              // The header text is converted with the platform default charset.
              outputStream.write((header + "Content-Type: application/octet-stream\r\n\r\n").getBytes());
              byte[] buffer = new byte[1024];
              for (;;)
              {
                int read = inputStream.read(buffer);
                if (read == -1) {
                  break;
                }
                outputStream.write(buffer, 0, read);
              }
              outputStream.write(("\r\n--" + "----------------------------aa502a40917c" + "--\r\n").getBytes());
              outputStream.flush();
              // Waits for the server's reply to the flushed body; connection failures during the
              // request surface as the caught exceptions.
              int responseCode = connection.getResponseCode();
              QLog.i("FileTransfer", "uploadFileImpl|rcode=" + responseCode);
              if (responseCode == HttpURLConnection.HTTP_OK)
              {
                // Lines are joined without separators and parsed as JSON. The reply must carry an
                // integer "code", and when it is 0, a "data" object with "source_url"; a missing
                // key throws JSONException, which yields 8195.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                for (;;)
                {
                  String line = reader.readLine();
                  if (line == null) {
                    break;
                  }
                  response = response + line;
                }
                QLog.i("FileTransfer", "uploadFileImpl|upload result=" + response);
                JSONObject json = new JSONObject(response);
                int code = json.getInt("code");
                if (code == 0)
                {
                  sourceUrl = json.getJSONObject("data").getString("source_url");
                  retCode = 0;
                }
                else
                {
                  QLog.i("FileTransfer", "uploadFileImpl|upload failed. code =" + code + ", message=" + json.getString("message"));
                  retCode = 8195;
                }
              }
              else
              {
                QLog.i("FileTransfer", "uploadFileImpl|upload file failed. http response code =" + responseCode);
                retCode = 8195;
              }
            }
          }
          catch (UnknownHostException | ConnectException | SocketTimeoutException e)
          {
            QLog.i("FileTransfer", "uploadFileImpl|upload file failed. neteork is invalid.");
            e.printStackTrace();
            retCode = 8195;
          }
          catch (IOException e)
          {
            QLog.i("FileTransfer", "uploadFileImpl|upload file failed. io exception. path=" + srcPath);
            e.printStackTrace();
            retCode = 8193;
          }
          catch (JSONException e)
          {
            QLog.i("FileTransfer", "uploadFileImpl|upload file failed. response josn is invalid. result=" + response);
            e.printStackTrace();
            retCode = 8195;
          }
        }
        // Every resource opened so far is closed regardless of where the work stopped, and close
        // errors are only printed.
        if (inputStream != null) {
          try
          {
            inputStream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        if (outputStream != null) {
          try
          {
            outputStream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        if (reader != null) {
          try
          {
            reader.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        if (connection != null) {
          connection.disconnect();
        }
        if (monitor != null)
        {
          long now = System.currentTimeMillis();
          // sourceUrl stays null unless the server replied with code 0.
          monitor.onCompleted(retCode, srcPath, sourceUrl, (int)(now - startTime), 0);
        }
      }
    }).start();
  }
  
  public static abstract interface GetSignListener
  {
    /**
     * Receives a result code, a sign string and a message.
     */
    public abstract void onGetSignCompleted(int code, String sign, String message);
  }
}
