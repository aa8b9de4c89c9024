/*
 * Declares the callback through which HttpUtils returns an HTTP result.
 */
package com.syverio.client.api.utils;

/**
 * Result of HttpUtils.executeHttpPost. httpCode is -1 when no answer came; response is the body of
 * a 200 answer, else null.
 */
public interface IHttpExecuteCallback {
    /**
     * Called on whichever thread ran the request.
     */
    void callback(int httpCode, String response);
}
