/*
 * Builds a Retrofit service proxy for any base URL on demand.
 */
package vng.com.gtsdk.core.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class GTAPIClient {

    private static Retrofit retrofit = null;

    /**
     * Every call builds a new Retrofit with a lenient Gson converter and overwrites the shared
     * static field. Nothing is reused between calls.
     */
    public static <T> T getService(String baseURL, Class<T> serviceClass) {
        return init(baseURL).create(serviceClass);
    }

    private static Retrofit init(String baseURL) {

        retrofit = null;

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit;
    }

}
