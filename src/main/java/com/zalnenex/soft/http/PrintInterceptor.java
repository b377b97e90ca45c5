/*
 * Logs each HTTP call that passes through an OkHttp chain as one JSON entry holding the URL, the
 * method, the parameters and the elapsed time. intercept uses toParams to merge the request body
 * and the URL query into one parameter map. It then passes the request on unchanged and writes the
 * entry through Logger under the tag "HttpClient". Errors while parsing go to ExceptionManager and
 * do not stop the request.
 */
package com.zalnenex.soft.http;

import com.alibaba.fastjson.JSON;
import com.core.library.ExceptionManager;
import com.core.library.utils.logger.Logger;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class PrintInterceptor implements Interceptor {
    /**
     * Example: "a=1&b=&c" gives {a=1, c=""}. "b=" splits into one piece and is dropped, and
     * "x=1=2" keeps only "1".
     */
    public HashMap<String, String> toParams(String param_str) {
        HashMap<String, String> params = new HashMap<>();

        // Null or empty input returns an empty map. Pieces are kept as written, with no URL
        // decoding. A repeated key keeps its last value, so "a=1&a=2" gives {a=2}.
        if (StringUtils.isNotEmpty(param_str)) {
            String[] key_values = param_str.split("&");
            if (key_values != null && key_values.length > 0) {
                for (String key_value : key_values) {
                    if (StringUtils.isNotEmpty(key_value)) {
                        if (key_value.contains("=")) {
                            String[] key_values_c = key_value.split("=");
                            if (key_values_c.length > 1) {
                                params.put(key_values_c[0], key_values_c[1]);
                            }
                        } else {
                            params.put(key_value, "");
                        }
                    }
                }
            }
        }
        return params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        long s_time = System.currentTimeMillis();
        Request request = chain.request();

        HashMap<String, Object> logEntry = new HashMap<>();

        try {
            // This map is put into logEntry before it is filled, and entries added later still
            // appear because the same object is serialized at the end.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            logEntry.put("url", request.urlString());
            logEntry.put("reqeustMethod", request.method());
            logEntry.put("params", params);

            if (request.body() != null) {
                // The body is buffered in memory and read back as text in the platform default
                // charset. A body with no '=' or '&', such as JSON, becomes one key with an empty
                // value.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                BufferedSink bufferedSink = Okio.buffer(Okio.sink(output));
                request.body().writeTo(bufferedSink);
                bufferedSink.flush();
                params.putAll(toParams(new String(output.toByteArray())));
                IOUtils.closeQuietly(output);
            }

            if (request.urlString().contains("?")) {
                // Only the text between the first and second "?" is parsed, and anything after a
                // second "?" is dropped.
                String[] strs = request.urlString().split("\\?");

                if (strs != null && strs.length > 1) {
                    String params_str = strs[1];

                    for (Map.Entry<String, String> entry : toParams(params_str).entrySet()) {
                        // Query values add missing keys and replace body values only when they are
                        // non-empty. Example: body a=1 with query a=&b=2 gives {a=1, b=2}, while
                        // query a=3 would give a=3.
                        if ((params.containsKey(entry.getKey()) &&
                                StringUtils.isNotEmpty(
                                        entry.getValue())) || (!params.containsKey(entry.getKey()))) {
                            params.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ExceptionManager.PrintException(e);
        }

        // The original request goes on even if parsing failed. If proceed throws, no log entry is
        // written.
        Response response = chain.proceed(chain.request());

        long e_time = System.currentTimeMillis();
        logEntry.put("total_time(ms)", (e_time - s_time) + "ms");
        Logger.t("HttpClient").json(JSON.toJSONString(logEntry));

        return response;
    }
}
