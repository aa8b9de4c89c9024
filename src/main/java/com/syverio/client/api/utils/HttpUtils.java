/*
 * Sends a form-encoded POST and reports the outcome through IHttpExecuteCallback instead of an
 * exception. The whole request lives in one Runnable, which either gets its own thread or runs on
 * the caller's thread. The callback fires once after the attempt, with -1 and null when no answer
 * was read.
 */
package com.syverio.client.api.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpUtils {

    /**
     * Used for both connecting and reading, so a silent server can hold the call for up to 15 s in
     * each phase.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * POSTs a form body to url and hands the HTTP code and body to the callback, on a thread of its
     * own when async, else on the caller's thread.
     */
    public static void executeHttpPost(final String url, final String body, boolean async, final IHttpExecuteCallback callback) {
        Runnable post = new Runnable() {
            @Override
            public void run() {
                // -1 stays when no response code was read, e.g. the connect failed; response stays
                // null for any code other than 200.
                int httpCode = -1;
                String response = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    httpCode = connection.getResponseCode();
                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        // The \A delimiter matches only at the start of input, so next() returns
                        // the whole body as one token; an empty body has no token, hence the
                        // hasNext check giving "".
                        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                        response = scanner.hasNext() ? scanner.next() : "";
                        scanner.close();
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    // The failure is only logged, and the callback below still runs with whatever
                    // was gathered.
                    XGLog.w("http post " + url + " failed: " + e);
                }
                callback.callback(httpCode, response);
            }
        };
        if (async) {
            new Thread(post).start();
        } else {
            // When not async, the caller's own thread does the network work and waits for it to
            // finish.
            post.run();
        }
    }
}
