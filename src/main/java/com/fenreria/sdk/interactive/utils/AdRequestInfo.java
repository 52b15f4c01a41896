/*
 * Builds the HTTP request that fetches an interactive ad for a widget. loadAdRequest reads the app
 * key and secret from the SDK configuration and collects the key, a 6-character random nonce, a
 * millisecond timestamp, the device id, the network type, the SDK version and an optional numeric
 * widget id in a UrlBuilder. It passes the URL, the serialized parameters and the secret to
 * BaseRequest.getContent, which parses the reply into InteractiveAdBean for the callback.
 */
package com.fenreria.sdk.interactive.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.Config;
import com.fenreria.sdk.core.net.UrlBuilder;
import com.fenreria.sdk.core.net.base.BaseRequest;
import com.fenreria.sdk.core.net.base.GsonResultParse;
import com.fenreria.sdk.core.net.base.HttpRequest;
import com.fenreria.sdk.core.net.base.RequestCallback;
import com.fenreria.sdk.core.utils.AppInfoUtils;
import com.fenreria.sdk.interactive.bean.InteractiveAdBean;

public class AdRequestInfo {
    public static final String SDK_VERSION = "2.1";
    public final static String LOAD_AD_URL = "https://api.sdkhost.example/api/ig/sdk/query";

    public static HttpRequest loadAdRequest(Context context, String widgetId, RequestCallback<InteractiveAdBean> requestCallback) {
        String appKey = FenreRiaSdk.getInstance().getSdkConfiguration().getAppKey();
        String appSecret = FenreRiaSdk.getInstance().getSdkConfiguration().getAppSecret();

        UrlBuilder builder = new UrlBuilder(LOAD_AD_URL);
        builder.addParams("appKey", appKey);
        builder.addParams("nonce", AppInfoUtils.getRandomString(6));
        builder.addParams("timestamp", System.currentTimeMillis());
        builder.addParams("deviceId", Config.ADVERTISER_ID);
        builder.addParams("network", AppInfoUtils.getAPNTypeToString(context));
        builder.addParams("sdkVersion", SDK_VERSION);
        // widgetId is sent only if it is non-empty and parses as an int; for "12a" parseInt
        // throws, the exception is swallowed and the request goes out without widgetId.
        if (!TextUtils.isEmpty(widgetId)) {
            try {
                builder.addParams("widgetId", Integer.parseInt(widgetId));
            } catch (Exception e) {
            }
        }
        // The secret is handed to BaseRequest separately rather than added as a query parameter.
        return BaseRequest.getContent(builder.getUrl(),
                builder.getParamsforString(), appSecret, new GsonResultParse<>(InteractiveAdBean.class), requestCallback);
    }

}
