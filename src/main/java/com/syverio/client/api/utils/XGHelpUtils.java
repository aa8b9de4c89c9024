/*
 * Appends name/value pairs to a request's parameter list, which HttpHelpUtils later encodes into a
 * form body.
 */
package com.syverio.client.api.utils;

import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class XGHelpUtils {

    /**
     * 添加请求参数
     */
    public static void addParam(LinkedList<NameValuePair> params, String name, String value) {
        // The order of addition is kept, and the same name may appear more than once.
        params.add(new BasicNameValuePair(name, value));
    }
}
