package vng.com.gtsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "vng.com.gtsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "firebase20";
  public static final int VERSION_CODE = 2003020;
  public static final String VERSION_NAME = "2.3.20";
  public static final String PRIVATE_EXT_KEY = "PRIVATE_EXT_KEY_PLACEHOLDER";
  public static final int STORE = 0;
}
