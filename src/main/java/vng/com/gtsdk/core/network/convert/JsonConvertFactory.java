/*
 * Plugs a JSONObject response converter into Retrofit: responseBodyConverter answers only when the
 * requested type is exactly JSONObject and declines everything else.
 */
package vng.com.gtsdk.core.network.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gives Retrofit the JSONObject converter. Other types get null, so Retrofit's own converters
 * (Void, ResponseBody) take them.
 */
public class JsonConvertFactory extends Converter.Factory {

    public JsonConvertFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // An identity check on the Type, so a subclass or parameterised type does not match; each
        // lookup builds a new converter.
        if (type == JSONObject.class) {
            return new JsonResponseBodyConverter<JSONObject>();
        }
        return null;
    }
}
