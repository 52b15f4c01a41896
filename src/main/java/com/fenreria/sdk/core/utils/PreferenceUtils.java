/*
 * Reads and writes strings in one private SharedPreferences file named by NAME. Writes use apply,
 * so memory changes at once and disk changes later, and getString returns defValue for an absent
 * key.
 */
package com.fenreria.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    public static final String NAME = "fenreria_sdk";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
