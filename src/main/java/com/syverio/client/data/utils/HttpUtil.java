/*
 * Posts raw bytes and returns the whole response as text, turning any status other than 200 into
 * an IOException so that callers handle a single failure path.
 */
package com.syverio.client.data.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpUtil {

	/** POSTs the bytes and returns the answer; any code but 200 throws */
	public static String httpPost(byte[] content, String url, int timeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			out.write(content);
			out.close();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Throwing here still passes through the finally block, so the connection is
				// released either way.
				throw new IOException("http code " + code + " from " + url);
			}
			Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			// The \A delimiter reads the entire body as one token; an empty body has no token and
			// gives "".
			String result = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return result;
		} finally {
			connection.disconnect();
		}
	}
}
