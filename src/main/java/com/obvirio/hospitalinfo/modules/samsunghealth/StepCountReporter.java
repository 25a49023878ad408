package com.obvirio.hospitalinfo.modules.samsunghealth;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataObserver;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Reads daily step counts for a fixed eight-day window and re-reads the window on every step-count
 * change, until stop is called.
 */
public class StepCountReporter {
    private final String TAG = StepCountReporter.class.getSimpleName();
    private final HealthDataStore store;
    private final HealthDataResolver resolver;

    /**
     * A listener that is invoked when the step count data are read or reading fails
     */
    private final StepCountImpl listener;

    /**
     * An observer which is invoked when the step counts data are changed
     */
    private final HealthDataObserver observer;


    public StepCountReporter(@NonNull HealthDataStore store, @NonNull StepCountImpl listener, @Nullable Handler handler) {
        this.store = store;
        this.listener = listener;
        // A null handler is accepted; otherwise query results are delivered on that handler's
        // thread.
        this.resolver = new HealthDataResolver(store, handler);

        // Set up the observer to listen to 'com.samsung.health.step_count' data type changes.
        // When the step counts change, queryStepCounts will be called.
        this.observer = new HealthDataObserver(handler) {
            @Override
            public void onChange(String dataTypeName) {
                Log.d(TAG, "Observer receives a data changed event");
                try {
                    queryStepCounts();
                }catch (Exception ex){
                    // Any failure during a re-read is reported with a fixed message instead of
                    // propagating into the observer.
                    listener.onException("receives a data change Exception");
                }

            }
        };
    }

    // Get the UTC midnight of the local date seven days before the given time, in milliseconds
    private long getWeekStartMillis(long time, TimeZone timeZone) {
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTimeInMillis(time);

        // The local calendar date must be captured before switching to UTC, because the fields are
        // recomputed in the new zone. For example, 01:00 on day D in UTC+9 is still day D-1 in
        // UTC, yet the result is D-7 00:00 UTC, not D-8.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day =  cal.get(Calendar.DAY_OF_MONTH);

        // Set the time to UTC midnight
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        cal.add(Calendar.DAY_OF_MONTH, -7);

        return cal.getTimeInMillis();
      }

    // Pass the aggregated step counts to the listener.
    private void handleAggregateResult(HealthDataResolver.AggregateResult result) {
        try {
           // An empty result yields an empty array, and the listener is still called.
           WritableArray result_value = Arguments.createArray();
            for (HealthData data : result) {
                WritableMap map = Arguments.createMap();
                map.putInt("count",data.getInt("count"));
                map.putInt("distance",data.getInt("distance"));
                map.putDouble("update_time",data.getDouble("update_time"));
                map.putDouble("create_time",data.getDouble("create_time"));
                // These keys must match the aliases in the aggregate request; "deviceuuid" is
                // exported as "device_uuid".
                map.putString("device_uuid",data.getString("deviceuuid"));
                map.putString("time_offset",data.getString("time_offset"));
                result_value.pushMap(map);
            }
            listener.onChanged(result_value);

        } finally {
            // The result is closed even when the listener throws.
            if (result != null) {
                result.close();
            }
        }
    }

      // Get daily step counts from seven days ago through today
      private void queryStepCounts() {
            // Set the time range
          long startTime = getWeekStartMillis(System.currentTimeMillis(), TimeZone.getDefault());
          // Eight days cover the seven previous local dates plus today, giving one daily bucket
          // each.
          long endTime = startTime + TimeUnit.DAYS.toMillis(8);

          // Aggregate step counts per day and device
          HealthDataResolver.AggregateRequest request = new HealthDataResolver.AggregateRequest.Builder()
                  .setDataType("com.samsung.health.step_count")
                  .addFunction(HealthDataResolver.AggregateRequest.AggregateFunction.SUM, "count", "count")
                  .addFunction(HealthDataResolver.AggregateRequest.AggregateFunction.SUM, "distance", "distance")
                  .addFunction(HealthDataResolver.AggregateRequest.AggregateFunction.MIN, "update_time", "update_time")
                  .addFunction(HealthDataResolver.AggregateRequest.AggregateFunction.MIN, "create_time", "create_time")
                  .addFunction(HealthDataResolver.AggregateRequest.AggregateFunction.MIN, "deviceuuid", "deviceuuid")
                  .addFunction(HealthDataResolver.AggregateRequest.AggregateFunction.MIN, "time_offset", "time_offset")
                  .addGroup("create_time","create_time")

                  .addGroup("deviceuuid","deviceuuid")
                  .setTimeGroup(HealthDataResolver.AggregateRequest.TimeGroupUnit.DAILY,1,"start_time","time_offset","create_time")
                  .setLocalTimeRange("start_time", "time_offset", startTime, endTime)
                  .build();

          resolver.aggregate(request).setResultListener(result -> {
              handleAggregateResult(result);
          });

      }


    // Start reading step count data and register observer for the step counts data updates
    public void start() {

        // Register the listener for the data change events
        HealthDataObserver.addObserver(store, "com.samsung.health.step_count", observer);

        try {
            queryStepCounts();
        } catch (Exception ex) {
            if (listener != null) {
                listener.onException("인증키 불일치");
            }
        }
    }


    // Unregister the observer
    public void stop() {
        // Exceptions from removal are swallowed, so stop never throws.
        try {
            HealthDataObserver.removeObserver(store, observer);
        } catch (Exception ex) {
            // Do nothing
        }
    }
}
