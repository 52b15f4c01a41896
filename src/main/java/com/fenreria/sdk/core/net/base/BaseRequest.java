/*
 * Runs HTTP calls as RxJava Singles built from HttpObservables: the blocking call runs on
 * HttpSchedulers.http() and its result is observed on the Android main thread. A 200 status hands
 * the body to ResultHandler.onSuccess; any other status goes to onError with the response and a
 * null throwable, and a thrown error goes to onError with a null response. The signed getContent
 * first computes a signature off the main thread and adds it to the parameters before the request.
 * Each method returns a RequestWrapper around the subscription's Disposable.
 */
package com.fenreria.sdk.core.net.base;

import app.customtabs.support.BrowserPreference;
import app.sdk.internal.core.net.request.ResultHandler;
import app.sdk.internal.core.net.request.RequestWrapper;

import com.fenreria.sdk.core.net.http.Http;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.security.DigestException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BaseRequest {

    /**
     * Emits the signature of params plus appSecret; the work runs when the Single is subscribed,
     * on whatever scheduler subscribeOn picks.
     */
    public static Single<String> signParams(final Map<String, String> params, final String secret) {
        return Single.create(emitter -> {
            try {

                // Signs a copy, so appSecret goes into the signature but never into the caller's
                // map, and thus not into the sent query.
                HashMap<String, String> signParams = new HashMap<>();
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    signParams.put(key , params.get(key));
                }
                signParams.put("appSecret",secret);
                emitter.onSuccess(BrowserPreference.sign(signParams));
            } catch (DigestException e) {
                // An exception thrown inside Single.create reaches the subscriber's onError, so a
                // digest failure ends in handler.onError(null, throwable).
                throw new Exception("signature error");
            }
        });
    }

    /**
     * 请求字符串
     *
     * @param <T>      请求类型
     * @param resultParse 结果解析类
     * @param callback 回调
     * @return 请求对象
     */
    public static <T> HttpRequest getContent(String url, Map<String, String> params, ResultParse<T> resultParse, RequestCallback<T> callback) {
        final ResultHandler<T> handler = new ResultHandler<>(resultParse, callback);
        Disposable disposable = Single.create(HttpObservables.getString(url,params))
                .subscribeOn(HttpSchedulers.http())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Http.HttpResult<String>>() {
                    @Override
                    public void accept(Http.HttpResult<String> response) {
                        // Only exactly 200 counts as success; for example a 204 or 302 goes to
                        // onError with the response.
                        if (response.code == HttpURLConnection.HTTP_OK) {
                            handler.onSuccess(response.data);
                        } else {
                            handler.onError(response, null);
                        }
                    }
                }, throwable -> handler.onError(null, throwable));
        return new RequestWrapper(disposable);
    }

    /**
     * 请求字符串
     *
     * @param <T>      请求类型
     * @param resultParse 结果解析类
     * @param callback 回调
     * @return 请求对象
     */
    public static <T> HttpRequest getContent(String url, Map<String, String> params, String secret,ResultParse<T> resultParse, RequestCallback<T> callback) {
        final ResultHandler<T> handler = new ResultHandler<>(resultParse, callback);
        // Signing runs on the computation scheduler, then observeOn moves the flatMap, and so the
        // request it creates, to the HTTP scheduler.
        Disposable disposable = signParams(params,secret)
                .subscribeOn(Schedulers.computation())
                .observeOn(HttpSchedulers.http())
                .flatMap(signature -> {
                    // Writes into the caller's map, so that map must be mutable; the signature is
                    // added after signing, so it is not part of what was signed.
                    params.put("signature",signature);
                    return Single.create(HttpObservables.getString(url, params));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Http.HttpResult<String>>() {
                    @Override
                    public void accept(Http.HttpResult<String> response) {
                        if (response.code == HttpURLConnection.HTTP_OK) {
                            handler.onSuccess(response.data);
                        } else {
                            handler.onError(response, null);
                        }
                    }
                }, throwable -> handler.onError(null, throwable));
        return new RequestWrapper(disposable);
    }

    /**
     * 发送请求
     *
     * @param <T>          请求类型
     * @param resultParse     结果解析类
     * @param callback     回调
     */
    public static <T> HttpRequest postContent(String url, String param, ResultParse<T> resultParse, RequestCallback<T> callback) {
        final ResultHandler<T> handler = new ResultHandler<>(resultParse, callback);
        // Same flow as the unsigned getContent, but sends param as the body through
        // HttpObservables.post.
        Disposable disposable = Single.create(HttpObservables.post(url,param))
                .subscribeOn(HttpSchedulers.http())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Http.HttpResult<String>>() {
                    @Override
                    public void accept(Http.HttpResult<String> response) {
                        if (response.code == HttpURLConnection.HTTP_OK) {
                            handler.onSuccess(response.data);
                        } else {
                            handler.onError(response, null);
                        }
                    }
                }, throwable -> handler.onError(null, throwable));
        return new RequestWrapper(disposable);
    }
}
