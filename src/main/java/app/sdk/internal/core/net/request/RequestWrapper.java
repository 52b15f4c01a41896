/*
 * Adapts an RxJava Disposable to the SDK's HttpRequest, so cancelling a request disposes the
 * subscription that carries it.
 */
package app.sdk.internal.core.net.request;

import com.fenreria.sdk.core.net.base.HttpRequest;

import io.reactivex.disposables.Disposable;

public class RequestWrapper implements HttpRequest {
    public final Disposable disposable;

    public RequestWrapper(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void cancel() {
        disposable.dispose();
    }
}
