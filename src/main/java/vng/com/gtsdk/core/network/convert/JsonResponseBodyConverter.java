/*
 * Turns a Retrofit response body into a JSONObject cast to T. It reads the whole body, logs the
 * text, and parses it. Any parse failure becomes an IOException carrying a localized wrong-format
 * message.
 */
package vng.com.gtsdk.core.network.convert;

import lookup.strings.StringLookup;

import java.io.BufferedReader;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    public JsonResponseBodyConverter() {
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        BufferedReader reader = new BufferedReader(value.charStream());
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
        }
        // Both are closed before parsing, so the stream is released even when parsing then fails.
        reader.close();
        value.close();
        Utils.printLog(StringLookup.get(333) + out.toString());
        try {
            // The unchecked cast only works where callers declare T as JSONObject or one of its
            // supertypes.
            return (T) new  JSONObject(out.toString());
        } catch (Throwable e) {
            throw new IOException(Utils.getActivity().getString(R.string.mess_wrong_format));
        }
    }

}
