// Stand-in for Google Play services' advertising id client (an ad service): one id per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    public static final String ID = UUID.randomUUID().toString();

    public static class Info {
        public String getId() {
            return ID;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }
}
