// Stand-in for the Samsung Health Data SDK, served by no registry: one record or aggregate row of named values.
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;

public class HealthData {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * A single untyped put that returns this for chaining; the SDK's HealthData has typed setters
     * such as putInt and putString.
     */
    public HealthData put(String property, Object value) {
        values.put(property, value);
        return this;
    }

    Object get(String property) {
        return values.get(property);
    }

    public int getInt(String property) {
        Object value = get(property);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public double getDouble(String property) {
        Object value = get(property);
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }
}
