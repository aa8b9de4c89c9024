/*
 * Computes a file's SHA-1 fingerprint as hex, streaming it in 1 KB chunks so that large files are
 * never loaded whole.
 */
package com.tencent.av.ptt;

import com.tencent.av.utils.QLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Utils
{
  /**
   * Hex SHA-1 of the file's bytes, or "" when it can't be read.
   */
  public static String getFileSHA1(String path)
  {
    // try-with-resources closes the stream on every path, including the failing ones.
    try (InputStream inputStream = new FileInputStream(path))
    {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      byte[] buffer = new byte[1024];
      for (;;)
      {
        int read = inputStream.read(buffer);
        if (read == -1) {
          break;
        }
        digest.update(buffer, 0, read);
      }
      StringBuilder result = new StringBuilder();
      for (byte b : digest.digest()) {
        // The mask makes each byte two hex digits, giving 40 characters in all.
        result.append(String.format("%02x", b & 0xff));
      }
      return result.toString();
    }
    catch (IOException | NoSuchAlgorithmException e)
    {
      QLog.i("SHA1Utils", "getFileSHA1| " + e);
      // A missing or unreadable file gives "", so callers check for "" before using the hash.
      return "";
    }
  }
}
