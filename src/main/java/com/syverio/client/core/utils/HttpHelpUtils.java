/*
 * Builds the URL-encoded form body sent to the channel's servers, adding the app id and the
 * package name to the caller's parameters.
 */
package com.syverio.client.core.utils;

import android.content.Context;

import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.apache.http.NameValuePair;

public class HttpHelpUtils {

    /**
     * The form body of a request to the channel's servers: the params, then the app id and the
     * package name.
     */
    public static String sendPostBodyMessage(Context context, LinkedList<NameValuePair> params) {
        // This adds to the caller's own list, so passing the same list to a second call sends
        // appId and packageName twice.
        XGHelpUtils.addParam(params, "appId", XGInfo.getConfig().optString("xgAppId"));
        XGHelpUtils.addParam(params, "packageName", context.getPackageName());
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair param : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as an empty field, e.g. a pair named uid with a null value
                // becomes "uid=".
                String value = param.getValue() == null ? "" : param.getValue();
                body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
