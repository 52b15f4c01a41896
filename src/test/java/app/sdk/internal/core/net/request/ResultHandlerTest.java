/*
 * Tests that ResultHandler sends each kind of reply to the right RequestCallback method, and that
 * AdvertData JSON parses into the expected subclasses. Recorder logs each call as a string. parse
 * wraps an advert in a data envelope, asserts exactly one success and returns the parsed object.
 * reply builds an HttpResult from a status code and a body.
 */
package app.sdk.internal.core.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenreria.sdk.core.bean.AdvertData;
import com.fenreria.sdk.core.bean.SspAdvert;
import com.fenreria.sdk.core.bean.asset.RewardedVideo2AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideoAdObject;
import com.fenreria.sdk.core.net.base.GsonResultParse;
import com.fenreria.sdk.core.net.base.RequestCallback;
import com.fenreria.sdk.core.net.http.Http;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResultHandlerTest {
    static class Recorder implements RequestCallback<AdvertData> {
        final List<String> calls = new ArrayList<>();
        AdvertData data;

        @Override public void onSuccessed(AdvertData data) { this.data = data; calls.add("success"); }
        @Override public void onFailed(int code, String error, String original) { calls.add(code + " " + error); }
        @Override public void onError() { calls.add("error"); }
    }

    private static AdvertData parse(String advert) {
        Recorder recorder = new Recorder();
        // The advert is nested under the data key, which matches the field name given to
        // GsonResultParse.
        new ResultHandler<>(new GsonResultParse<>(AdvertData.class, "data"), recorder).onSuccess("{\"data\":" + advert + "}");
        assertEquals(List.of("success"), recorder.calls);
        return recorder.data;
    }

    private static Http.HttpResult<String> reply(int code, String body) {
        Http.HttpResult<String> result = new Http.HttpResult<>();
        result.code = code;
        result.data = body;
        return result;
    }

    @Test
    public void eachOutcomeReachesItsCallback() {
        Recorder recorder = new Recorder();
        ResultHandler<AdvertData> handler = new ResultHandler<>(new GsonResultParse<>(AdvertData.class, "data"), recorder);

        // Unparseable JSON becomes a failure with code -1000 rather than an error; only that
        // prefix is checked.
        handler.onSuccess("not json");
        // A body with code and msg reports those two values. A non-JSON body falls back to the
        // HTTP status, giving "502 HTTP 502". An exception with no result reaches onError.
        handler.onError(reply(403, "{\"code\":4003,\"msg\":\"blocked\"}"), null);
        handler.onError(reply(502, "<html>bad gateway</html>"), null);
        handler.onError(null, new IOException("reset"));

        assertTrue(recorder.calls.get(0).startsWith("-1000 "));
        assertEquals(List.of("4003 blocked", "502 HTTP 502", "error"), recorder.calls.subList(1, 4));
    }

    @Test
    public void theAdapterPicksTheAdvertAndAdObjectClasses() {
        // Type ssp yields SspAdvert, and style rewarded_video_2 picks RewardedVideo2AdObject,
        // which still casts to RewardedVideoAdObject, so its interval reads 5.
        AdvertData ssp = parse("{\"type\":\"ssp\",\"style_id\":\"rewarded_video_2\",\"order_id\":\"o1\","
                + "\"ad_object\":{\"video\":{\"url\":\"https://a/v.mp4\"},\"time_count\":{\"interval\":5}}}");
        assertSame(SspAdvert.class, ssp.getClass());
        assertSame(RewardedVideo2AdObject.class, ssp.getAdObject().getClass());
        assertEquals("o1", ssp.getOrderId());
        assertEquals(5, ((RewardedVideoAdObject) ssp.getAdObject()).getTimeCount().getInterval());

        AdvertData other = parse("{\"type\":\"api\",\"style_id\":\"rewarded_video\",\"ad_object\":{}}");
        assertSame(AdvertData.class, other.getClass());
        assertSame(RewardedVideoAdObject.class, other.getAdObject().getClass());

        // An unknown style leaves the ad object null, and parsing still succeeds.
        assertNull(parse("{\"type\":\"ssp\",\"style_id\":\"banner\",\"ad_object\":{}}").getAdObject());
    }
}
