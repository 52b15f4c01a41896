// Stand-in for SafeDK's logger, an ad-monitoring SDK: it logs.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
