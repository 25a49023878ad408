// Stand-in for the Samsung Health Data SDK, served by no registry: hands a result to its listener on the
// handler given, or at once without one.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

public class HealthResultHolder<T> {
    private final T result;
    private final Handler handler;

    HealthResultHolder(T result, Handler handler) {
        this.result = result;
        this.handler = handler;
    }

    /**
     * Hands over a result that is already computed; the SDK's holder waits for the service's
     * reply.
     */
    public void setResultListener(ResultListener<T> listener) {
        HealthDataStore.post(handler, () -> listener.onResult(result));
    }

    public interface ResultListener<T> {
        void onResult(T result);
    }
}
