/*
 * Supplies SingleOnSubscribe sources that each build an Http request, register its cancel as the
 * emitter's cancellable, then run the call synchronously on the subscribing thread. The result is
 * emitted as success whatever its status code, and an IOException is emitted as an error. Emitting
 * is skipped once the subscriber has disposed, so a late result or failure is dropped. BaseRequest
 * picks the thread with subscribeOn and reads the status.
 */
package com.fenreria.sdk.core.net.base;

import com.fenreria.sdk.core.net.http.Http;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Cancellable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class HttpObservables {

    public  static SingleOnSubscribe<Http.HttpResult<String>> getString(final String url, final Map<String, String> params){
        return new SingleOnSubscribe<Http.HttpResult<String>>() {
            @Override
            public void subscribe(SingleEmitter<Http.HttpResult<String>> emitter) throws UnsupportedEncodingException {
                Http.HttpBuilder httpBuilder = new Http.HttpBuilder(url);
                if (params != null) {
                    // Flattens the map into alternating key and value slots, so {a=1, b=2} gives
                    // ["a","1","b","2"], with pairs in the map's iteration order.
                    String[] query = new String[params.size() * 2];
                    int i = 0;
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        query[i] = entry.getKey();
                        query[i + 1] = entry.getValue();
                        i += 2;
                    }
                    httpBuilder.appendqueryString(query);
                }
                final Http http = httpBuilder.build();
                // Registered before the blocking call, so disposing the Single while it runs calls
                // http.cancel.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        http.cancel();
                    }
                });
                try {
                    Http.HttpResult<String> res = http.getExt();
                    // In RxJava 2 an onError after disposal goes to RxJavaPlugins.onError instead
                    // of being ignored, so both paths check isDisposed first.
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(res);
                    }
                } catch (IOException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        };
    }

    public static SingleOnSubscribe<Http.HttpResult<String>> post(final String url,final String param){
        return new SingleOnSubscribe<Http.HttpResult<String>>() {
            @Override
            public void subscribe(SingleEmitter<Http.HttpResult<String>> emitter) {
                final Http http = new Http.HttpBuilder(url)
                        .body(param.getBytes()).build();
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        http.cancel();
                    }
                });
                try {
                    Http.HttpResult<String> res = http.postExt();
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(res);
                    }
                } catch (IOException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        };
    };


    public static SingleOnSubscribe<Http.HttpResult<InputStream>> getStream(final String url){
        return new SingleOnSubscribe<Http.HttpResult<InputStream>>() {
            @Override
            public void subscribe(SingleEmitter<Http.HttpResult<InputStream>> emitter) {
                // Unlike getString and post, this sets an explicit timeout on the builder; the
                // stream in the result is handed on unread.
                final Http http = new Http.HttpBuilder(url).timeout(301000).build();
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        http.cancel();
                    }
                });
                try {
                    Http.HttpResult<InputStream> res = http.getStreamExt();
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(res);
                    }
                } catch (IOException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        };
    };
}
