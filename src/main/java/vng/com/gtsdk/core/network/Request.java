package vng.com.gtsdk.core.network;

import strings.pool.StringLookup;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.convert.JsonConvertFactory;

public class Request {

    interface API {

        @GET
        Call<JSONObject> get(@Url String endPoint, @QueryMap Map<String, String> options);

        @POST
        Call<JSONObject> post(@Url String endPoint, @QueryMap Map<String, String> options);

        @POST
        Call<JSONObject> postHeader(@Url String endPoint, @HeaderMap Map<String, String> headersOptions, @QueryMap Map<String, String> options);

        @POST
        Call<JSONObject> postHeaderRawJSON(@Url String endPoint, @HeaderMap Map<String, String> headersOptions, @Body RequestBody options);

        @POST
        Call<JSONObject> postRawJSON(@Url String endPoint, @Body RequestBody options);

        /**
         * Declared as Void, so the response body is never converted.
         */
        @POST
        Call<Void> sendLog(@Url String endPoint, @QueryMap Map<String, String> options);

        /**
         * Sends options as form fields, not as a query string.
         */
        @FormUrlEncoded
        @POST
        Call<JSONObject> postURLDecode(@Url String endPoint, @FieldMap Map<String, Object> options);

    }

    /**
     * Built once when the class loads, so the root URL is fixed for the process.
     * JsonConvertFactory turns bodies into JSONObject.
     */
    static Retrofit s_retrofit = new Retrofit.Builder()
            .baseUrl(Utils.getRootURL())
            .client(Utils.getHttpClient())
            .callbackExecutor(Utils::runOnMainThread)
            .addConverterFactory(new JsonConvertFactory())
            .build();

    /**
     * The only request method that does not print its endpoint and options. Retrofit on Android
     * delivers these callbacks on the main thread.
     */
    public static void get(String endPoint, Map<String, String> options, final RequestListener listener) {
        s_retrofit.create(API.class).get(endPoint, options).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);

            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * With a null listener nothing happens, not even the stack trace. The user-facing text is
     * always the connection-error string, whatever the cause.
     */
    private static void handleOnFailure(Throwable t, RequestListener listener) {
        if (listener != null) {
            // Utils.getActivity() must return a live activity here.
            String error = Utils.getActivity().getString(R.string.mess_error_connection);
            t.printStackTrace();
            listener.fail(new Error(error));
        }
    }

    /**
     * Only code 200 counts as success. Any other status, 2xx included, goes to fail.
     */
    private static void handleOnResponse(Response<JSONObject> response, RequestListener listener) {
        if (listener != null) {
            if (response.code() == 200) {
                try {
                    listener.success(response.body());
                } catch (Throwable e) {
                    // If success throws, fail runs after it. A listener can therefore see both
                    // calls for one request.
                    handleOnFailure(e, listener);
                }

            } else {
                listener.fail(new Error(Utils.getActivity().getString(R.string.mess_error_connection)));
            }
        }

    }

    public static void post(String endPoint, Map<String, String> options, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog(StringLookup.lookup(378) + endPoint);
        // options must be non-null because it is printed before the call.
        Utils.printLog(StringLookup.lookup(379) + options.toString());
        Call<JSONObject> call = api.post(endPoint, options);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postHeader(String endPoint, Map<String, String> header, Map<String, String> options, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog(StringLookup.lookup(380) + endPoint);
        // header and options must both be non-null because they are printed.
        Utils.printLog(StringLookup.lookup(381) + header.toString());
        Utils.printLog(StringLookup.lookup(382) + options.toString());
        Call<JSONObject> call = api.postHeader(endPoint, header, options);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postHeaderRawJSON(String endPoint, Map<String, String> header, Map<String, String> options, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog(StringLookup.lookup(383) + endPoint);
        Utils.printLog(StringLookup.lookup(384) + options.toString());
        // All values become JSON strings because the map holds only Strings.
        JSONObject json = new JSONObject(options);

        Call<JSONObject> call = api.postHeaderRawJSON(endPoint, header, RequestBody.create(MediaType.parse(StringLookup.lookup(385)), json.toString()));
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postRawJSON(String endPoint, Map<String, String> options, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog(StringLookup.lookup(386) + endPoint);
        Utils.printLog(StringLookup.lookup(387) + options.toString());
        JSONObject json = new JSONObject(options);

        Call<JSONObject> call = api.postRawJSON(endPoint, RequestBody.create(MediaType.parse(StringLookup.lookup(388)), json.toString()));
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Values may be any Object. They are sent form-encoded through postURLDecode.
     */
    public static void postURLEncode(String endPoint, Map<String, Object> options, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog(StringLookup.lookup(389) + endPoint);
        Utils.printLog(StringLookup.lookup(390) + options.toString());

        Call<JSONObject> call = api.postURLDecode(endPoint, options);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * On response only a log is printed, and the listener's success is never called. Failures
     * still reach fail.
     */
    public static void sendLog(String endPoint, Map<String, String> options, final RequestListener listener) {

        API api = s_retrofit.create(API.class);
        Utils.printLog(StringLookup.lookup(391) + endPoint);
        Utils.printLog(StringLookup.lookup(392) + options.toString());
        Call<Void> call = api.sendLog(endPoint, options);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Utils.printLog(StringLookup.lookup(491));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

}
