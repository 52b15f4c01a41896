/*
 * Two helpers: a random alphanumeric string drawn from SecureRandom, and a label for the current
 * network type taken from NetworkUtils.
 */
package com.fenreria.sdk.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import java.security.SecureRandom;

public class AppInfoUtils {
    public static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    public static final SecureRandom random = new SecureRandom();

    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from the 62 in CHARS; a length of 0 gives an
            // empty string and a negative one throws from the StringBuilder capacity.
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * "wifi", "mobile", "other" or "none".
     */
    public static String getAPNTypeToString(Context context) {
        int type = NetworkUtils.getNetworkType(context);
        // NETWORK_NONE is tested before the ConnectivityManager constants; any value that matches
        // none of the three gives "other".
        if (type == NetworkUtils.NETWORK_NONE) {
            return "none";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return "other";
    }
}
