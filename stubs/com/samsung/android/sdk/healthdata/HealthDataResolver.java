// Stand-in for the Samsung Health Data SDK, served by no registry: aggregates the records of the stand-in
// store. A row holds one value per alias, and a later definition under an alias replaces an earlier one.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HealthDataResolver {
    private final Handler handler;

    public HealthDataResolver(HealthDataStore store, Handler handler) {
        this.handler = handler;
    }

    /**
     * Reads the static records directly and ignores the store; the SDK runs the query inside
     * Samsung Health through the connected store.
     */
    public HealthResultHolder<AggregateResult> aggregate(AggregateRequest request) {
        Map<List<Object>, HealthData> rows = new LinkedHashMap<>();
        for (HealthData record : HealthDataStore.records.getOrDefault(request.dataType, Collections.emptyList())) {
            long local = localTime(record, request.timeProperty, request.offsetProperty);
            if (local < request.start || local >= request.end) {
                continue;
            }
            List<Object> groups = new ArrayList<>();
            request.columns.forEach((alias, column) -> {
                if (column.function == null) {
                    groups.add(column.valueOf(record));
                }
            });
            HealthData row = rows.computeIfAbsent(groups, key -> new HealthData());
            request.columns.forEach((alias, column) -> {
                Object value = column.valueOf(record);
                Object before = row.get(alias);
                row.put(alias, column.function == null || before == null ? value : column.function.apply(before, value));
            });
        }
        return new HealthResultHolder<>(new AggregateResult(new ArrayList<>(rows.values())), handler);
    }

    static long localTime(HealthData record, String timeProperty, String offsetProperty) {
        return (long) record.getDouble(timeProperty) + (long) record.getDouble(offsetProperty);
    }

    public static class AggregateResult implements Iterable<HealthData> {
        private final List<HealthData> rows;

        AggregateResult(List<HealthData> rows) {
            this.rows = rows;
        }

        @Override
        public Iterator<HealthData> iterator() {
            return rows.iterator();
        }

        public void close() {
            rows.clear();
        }
    }

    public static class AggregateRequest {
        final Map<String, Column> columns = new LinkedHashMap<>();
        String dataType;
        String timeProperty;
        String offsetProperty;
        long start = Long.MIN_VALUE;
        long end = Long.MAX_VALUE;

        /**
         * Only SUM and MIN exist here; the SDK also offers MAX, AVG and COUNT.
         */
        public enum AggregateFunction {
            SUM, MIN;

            Object apply(Object before, Object value) {
                if (value == null) {
                    return before;
                }
                double a = ((Number) before).doubleValue();
                double b = ((Number) value).doubleValue();
                return this == SUM ? (Object) (a + b) : b < a ? value : before;
            }
        }

        /**
         * Only DAILY exists here; the SDK also groups by MINUTELY, HOURLY, WEEKLY and MONTHLY.
         */
        public enum TimeGroupUnit { DAILY }

        // A function's input, a group's property, or a time group's local day; function is null for both groups.
        static class Column {
            AggregateFunction function;
            String property;
            String offsetProperty;
            long width;

            Object valueOf(HealthData record) {
                return width == 0 ? record.get(property)
                        : Math.floorDiv(localTime(record, property, offsetProperty), width) * width;
            }
        }

        public static class Builder {
            private final AggregateRequest request = new AggregateRequest();

            public Builder setDataType(String dataType) {
                request.dataType = dataType;
                return this;
            }

            public Builder addFunction(AggregateFunction function, String property, String alias) {
                Column column = new Column();
                column.function = function;
                column.property = property;
                return put(alias, column);
            }

            public Builder addGroup(String property, String alias) {
                Column column = new Column();
                column.property = property;
                return put(alias, column);
            }

            public Builder setTimeGroup(TimeGroupUnit unit, int amount, String timeProperty, String offsetProperty, String alias) {
                Column column = new Column();
                column.property = timeProperty;
                column.offsetProperty = offsetProperty;
                column.width = amount * 24L * 60 * 60 * 1000;
                return put(alias, column);
            }

            public Builder setLocalTimeRange(String timeProperty, String offsetProperty, long start, long end) {
                request.timeProperty = timeProperty;
                request.offsetProperty = offsetProperty;
                request.start = start;
                request.end = end;
                return this;
            }

            public AggregateRequest build() {
                return request;
            }

            private Builder put(String alias, Column column) {
                request.columns.remove(alias);
                request.columns.put(alias, column);
                return this;
            }
        }
    }
}
