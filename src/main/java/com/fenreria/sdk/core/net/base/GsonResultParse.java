/*
 * Turns a JSON reply into an object of the given class using a shared Gson that maps camelCase
 * fields to snake_case keys and uses AdvertDataAdapter for AdvertData. An optional path of keys is
 * walked first, so the type can be read from a nested object.
 */
package com.fenreria.sdk.core.net.base;

import app.sdk.internal.core.net.request.AdvertDataAdapter;

import com.fenreria.sdk.core.bean.AdvertData;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class GsonResultParse<T> implements ResultParse<T> {
    public Class<T> type;
    public String[] path;
    public static Gson gson =new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(AdvertData.class, new AdvertDataAdapter())
            .create();

    public GsonResultParse(Class<T> type) {
        this(type, new String[0]);
    }

    public GsonResultParse(Class<T> type, String... path) {
        this.type = type;
        this.path = path;
    }

    @Override
    public T parse(JsonElement result) {
        JsonElement response = result;
        if (path != null && path.length > 0) {
            for (String key : path) {
                // Each key steps one object deeper; for path {"data","user"} and input
                // {"data":{"user":{...}}} the inner user object is parsed.
                response = response.getAsJsonObject().get(key);
            }
        }
        try {
            T base = gson.fromJson(response, type);
            if (base == null) {
                throw new JsonParseException("json parse error: \n" + new GsonBuilder().setPrettyPrinting().create().toJson(result));
            }
            return base;
        } catch (Exception e) {
            // Every failure, including the null-result case above, is rethrown as a
            // JsonParseException carrying only the message.
            throw new JsonParseException(e.getMessage());
        }
    }

    @Override
    public T parse(String result) {
        return parse(new JsonParser().parse(result));
    }

}
