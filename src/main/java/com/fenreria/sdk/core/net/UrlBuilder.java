/*
 * Collects request parameters in a mutable map and turns them into a URL query string, a Gson
 * JsonObject or plain map copies. The map is seeded at construction with device, network, time and
 * SDK configuration values. Callers chain addParams after that, and a put under an existing key
 * replaces the earlier value. The map is a HashMap, so every output lists parameters in no fixed
 * order.
 */
package com.fenreria.sdk.core.net;

import android.os.Build;

import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.Config;
import com.fenreria.sdk.core.utils.NetworkUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlBuilder {
    public String url;

    public Map<String, Object> params = new HashMap<>();

    public UrlBuilder(String url) {
        this.url = url;
        // Construction reads the application from FenreRiaSdk.getInstance(), so it depends on the SDK
        // instance being available.
        addParams("network", NetworkUtils.getNetworkType(FenreRiaSdk.getInstance().getApplication()));
        addParams("manufacturer", Build.MANUFACTURER);//手机制造商
        addParams("device_model", Build.MODEL);//手机型号
        // Milliseconds since the epoch, stored as a Long, so getJsonParams emits it as a JSON
        // number.
        addParams("utc", System.currentTimeMillis());

        addParams("version", Config.VERSION);
        addParams("app_ver",Config.VERSION);
        addParams("uid","external");
        addParams("client", Config.CLIENT);
        addParams("os_ver", Config.CLIENT);
        addParams("flavor","demosdk");
        addParams("product","demosdk");
        addParams("advertiser_id", Config.ADVERTISER_ID);
    }

    /**
     * Returns this so calls chain; a null value is accepted here, but createUrl encodes it as an
     * empty value, getJsonParams leaves it out and getParamsforString cannot take it.
     */
    public UrlBuilder addParams(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * 创建请求URL
     *
     * @return url
     */
    public String createUrl() {
        StringBuilder builder = new StringBuilder(2048);
        builder.append(url);
        if (!url.contains("?")) {
            builder.append("?");
        } else if (!url.endsWith("&")) {
            builder.append("&");
        }
        boolean isFirst = true;
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            // Puts '&' before every pair but the first, so params a=1 and b=2 become "a=1&b=2"
            // after the separator above.
            if (!isFirst) builder.append("&");
            else isFirst = false;
            Map.Entry<String, Object> entry = iterator.next();
            Object value = entry.getValue();
            try {
                // Keys and values are form-encoded as UTF-8, so a space becomes '+' and '&'
                // becomes %26.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                builder.append("=");
                builder.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public JsonObject getJsonParams() {
        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Only String, Character, Boolean, Number and JsonElement values are copied; a null or
            // any other type is skipped without error.
            if (entry.getValue() instanceof String) {
                jsonObject.addProperty(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Character) {
                jsonObject.addProperty(entry.getKey(), (Character) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                jsonObject.addProperty(entry.getKey(), (Boolean) entry.getValue());
            } else if (entry.getValue() instanceof Number) {
                jsonObject.addProperty(entry.getKey(), (Number) entry.getValue());
            } else if (entry.getValue() instanceof JsonElement) {
                jsonObject.add(entry.getKey(), (JsonElement) entry.getValue());
            }
        }
        return jsonObject;
    }

    public Map<String, Object> getParams() {
        // Shallow copy: changing the returned map does not touch this builder, though the value
        // objects are shared.
        Map<String, Object> paramsCopy = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entryItem : params.entrySet()) {
            String key = entryItem.getKey();
            Object value = entryItem.getValue();
            paramsCopy.put(key, value);

        }
        return paramsCopy;
    }


    public Map<String, String> getParamsforString() {
        Map<String, String> paramsCopy = new HashMap<String, String>();
        for (Map.Entry<String, Object> entryItem : params.entrySet()) {
            String key = entryItem.getKey();
            // toString is called directly, so every value must be non-null; the signed request
            // path later adds its signature to this returned map.
            String value = entryItem.getValue().toString();
            paramsCopy.put(key, value);

        }
        return paramsCopy;
    }

    public String getUrl() {
        return url;
    }
}
