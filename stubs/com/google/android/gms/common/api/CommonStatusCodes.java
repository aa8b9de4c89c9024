package com.google.android.gms.common.api;

/** Stand-in for Play services' common status codes: the ones the code and the stand-ins use. */
public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;
    public static final int CANCELED = 16;
}
