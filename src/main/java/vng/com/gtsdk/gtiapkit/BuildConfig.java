package vng.com.gtsdk.gtiapkit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "vng.com.gtsdk.gtiapkit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gtbillingclient";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Field from build type: release
  public static final String GET_STATUS = "https://billing.sdkvendor.example/fe/api/order/getStatus";
  // Field from build type: release
  public static final String GET_WEB_INFO_URL = "https://pay.sdkvendor.example/lp/shopfront/getWebInfo";
  // Field from build type: release
  public static final String URL_CREATE_ORDER = "https://billing.sdkvendor.example/fe/api/billingiap/createOrder";
  // Field from build type: release
  public static final String URL_VERIFY = "https://billing.sdkvendor.example/fe/api/billingiap/verifyPurchase";
}
