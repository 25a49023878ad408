// Stand-in for the Samsung Health Data SDK, served by no registry: checks and asks for permissions in the
// stand-in store; the user answers a request with HealthDataStore.grantedOnRequest.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HealthPermissionManager {
    public HealthPermissionManager(HealthDataStore store) {
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        Map<PermissionKey, Boolean> resultMap = new HashMap<>();
        for (PermissionKey key : keys) {
            resultMap.put(key, HealthDataStore.granted.contains(key));
        }
        return resultMap;
    }

    /**
     * Shows nothing and answers at once from grantedOnRequest. The SDK displays a permission
     * screen over the activity and reports the user's choice afterwards.
     */
    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys, Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("A permission request is shown over an activity");
        }
        Map<PermissionKey, Boolean> resultMap = new HashMap<>();
        for (PermissionKey key : keys) {
            boolean grants = HealthDataStore.grantedOnRequest.contains(key);
            if (grants) {
                HealthDataStore.granted.add(key);
            }
            resultMap.put(key, grants);
        }
        return new HealthResultHolder<>(new PermissionResult(resultMap), null);
    }

    public enum PermissionType { READ }

    // Two keys with the same data type and permission type are equal.
    public record PermissionKey(String dataType, PermissionType permissionType) {
    }

    public static class PermissionResult {
        private final Map<PermissionKey, Boolean> resultMap;

        PermissionResult(Map<PermissionKey, Boolean> resultMap) {
            this.resultMap = resultMap;
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return resultMap;
        }
    }
}
