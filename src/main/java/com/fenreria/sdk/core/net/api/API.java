/*
 * Builds the SDK init call. A UrlBuilder seeded with the default parameters gets the init fields
 * added. Its base URL and string parameters then go to the signed BaseRequest.getContent, which
 * parses the reply into RegisterResponse.
 */
package com.fenreria.sdk.core.net.api;

import android.os.Build;

import com.fenreria.sdk.core.bean.RegisterResponse;
import com.fenreria.sdk.core.net.UrlBuilder;
import com.fenreria.sdk.core.net.base.BaseRequest;
import com.fenreria.sdk.core.net.base.GsonResultParse;
import com.fenreria.sdk.core.net.base.HttpRequest;
import com.fenreria.sdk.core.net.base.RequestCallback;
import com.fenreria.sdk.core.utils.AppInfoUtils;

import java.util.Locale;

public class API {
  public final static String INIT_URL = "https://api.sdk-service.example/api/ig/sdk/init";


  public static HttpRequest initRequest(String appKey, String appSecret, String userId, RequestCallback<RegisterResponse> callback) {
    UrlBuilder url = new UrlBuilder(INIT_URL);

    url.addParams("appKey",appKey);
    url.addParams("nonce", AppInfoUtils.getRandomString(6));
    url.addParams("timestamp",System.currentTimeMillis());
    url.addParams("deviceId",userId);
    url.addParams("advertiserId",userId);
    url.addParams("os","android_"+ Build.VERSION.RELEASE);
    url.addParams("language", Locale.getDefault().getLanguage());
    // Only the base URL is passed, not createUrl's output; the query is rebuilt from the string
    // map, which also receives the signature.
    return BaseRequest.getContent(url.getUrl(),url.getParamsforString(),appSecret,new GsonResultParse<>(RegisterResponse.class),callback);
  }


}
