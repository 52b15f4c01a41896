package com.fenreria.sdk.core.utils;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Keeps objects as JSON in the app's private preferences, one key each.
 */
public class SerializeObject {
    public static final String NAME = "fenreria_objects";
    public static final Gson gson = new Gson();

    public static void saveDataToLocal(Context context, String key, Object data) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putString(key, gson.toJson(data)).commit();
    }

    /**
     * Null when nothing was saved under the key or it does not read as the class.
     */
    public static <T> T loadDataFromLocal(Context context, String key, Class<T> type) {
        String json = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
