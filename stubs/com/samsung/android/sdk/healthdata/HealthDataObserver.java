// Stand-in for the Samsung Health Data SDK, served by no registry: told of each record added to the stand-in
// store for its data type, on its handler, until it is removed.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class HealthDataObserver {
    private static final Map<HealthDataObserver, String> observers = new LinkedHashMap<>();
    private final Handler handler;

    public HealthDataObserver(Handler handler) {
        this.handler = handler;
    }

    public abstract void onChange(String dataTypeName);

    /**
     * Ignores the store; the SDK registers the observer with the connected Samsung Health service.
     */
    public static synchronized void addObserver(HealthDataStore store, String dataType, HealthDataObserver observer) {
        observers.put(observer, dataType);
    }

    public static synchronized void removeObserver(HealthDataStore store, HealthDataObserver observer) {
        observers.remove(observer);
    }

    static synchronized void notifyChange(String dataType) {
        for (Map.Entry<HealthDataObserver, String> entry : new LinkedHashMap<>(observers).entrySet()) {
            if (entry.getValue().equals(dataType)) {
                HealthDataObserver observer = entry.getKey();
                HealthDataStore.post(observer.handler, () -> observer.onChange(dataType));
            }
        }
    }
}
