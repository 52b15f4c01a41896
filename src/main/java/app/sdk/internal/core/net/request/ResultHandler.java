package app.sdk.internal.core.net.request;

import com.fenreria.sdk.core.net.base.RequestCallback;
import com.fenreria.sdk.core.net.base.ResultParse;
import com.fenreria.sdk.core.net.http.Http;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Turns a reply into one callback: a parsed 200 body, -1000 when it does not parse, the server's
 * code for another reply, or onError when no reply came.
 */
public class ResultHandler<T> {
    public static final int PARSE_ERROR = -1000;

    public final ResultParse<T> resultParse;
    public final RequestCallback<T> callback;

    public ResultHandler(ResultParse<T> resultParse, RequestCallback<T> callback) {
        this.resultParse = resultParse;
        this.callback = callback;
    }

    public void onSuccess(String body) {
        T result;
        try {
            result = resultParse.parse(body);
        } catch (Exception e) {
            callback.onFailed(PARSE_ERROR, e.getMessage(), body);
            return;
        }
        callback.onSuccessed(result);
    }

    /**
     * A reply carries the HTTP status, or the code and msg of its JSON body when it has them.
     */
    public void onError(Http.HttpResult<String> response, Throwable throwable) {
        if (response == null) {
            callback.onError();
            return;
        }
        int code = response.code;
        String message = "HTTP " + code;
        try {
            JsonObject json = new JsonParser().parse(response.data).getAsJsonObject();
            JsonElement jsonCode = json.get("code");
            JsonElement jsonMessage = json.get("msg");
            if (jsonCode != null && jsonCode.isJsonPrimitive()) {
                code = jsonCode.getAsInt();
            }
            if (jsonMessage != null && jsonMessage.isJsonPrimitive()) {
                message = jsonMessage.getAsString();
            }
        } catch (Exception ignored) {
        }
        callback.onFailed(code, message, response.data);
    }
}
