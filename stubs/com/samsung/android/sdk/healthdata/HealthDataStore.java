// Stand-in for the Samsung Health Data SDK, served by no registry. Its static fields are the process's one
// Samsung Health app: records per data type, permissions granted, those the user grants when asked, and the
// error that connecting meets.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthDataStore {
    public static final Map<String, List<HealthData>> records = new HashMap<>();
    public static final Set<PermissionKey> granted = new HashSet<>();
    public static final Set<PermissionKey> grantedOnRequest = new HashSet<>();
    public static HealthConnectionErrorResult connectionError;

    private final ConnectionListener listener;

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener at once, inside connectService. The SDK binds to the Samsung Health app's
     * service and reports through the listener later.
     */
    public void connectService() {
        if (connectionError != null) {
            listener.onConnectionFailed(connectionError);
        } else {
            listener.onConnected();
        }
    }

    // Does not call onDisconnected: that is for a connection that drops, not one that the app closes.
    public void disconnectService() {
    }

    /** Adds a record, as the Samsung Health app does when it counts steps, and tells the type's observers. */
    public static void insert(String dataType, HealthData record) {
        records.computeIfAbsent(dataType, type -> new ArrayList<>()).add(record);
        HealthDataObserver.notifyChange(dataType);
    }

    public static void reset() {
        records.clear();
        granted.clear();
        grantedOnRequest.clear();
        connectionError = null;
    }

    static void post(Handler handler, Runnable action) {
        if (handler == null) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }
}
