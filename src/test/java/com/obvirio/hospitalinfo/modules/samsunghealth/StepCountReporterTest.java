/*
 * Checks that StepCountReporter reads today's steps when started and again after each new record,
 * and reads nothing after stop. The store's connection listener is null because the store is never
 * connected here. Each onChanged call records the count in the first row of the array it is given.
 */
package com.obvirio.hospitalinfo.modules.samsunghealth;

import static com.obvirio.hospitalinfo.modules.SamsungHealthConnectModuleTest.addSteps;
import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JavaOnlyArray;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepCountReporterTest {
  @Test
  public void readsAgainOnEachChangeUntilStopped() {
    HealthDataStore.reset();
    // 10 steps stored before start, so the read at start reports 10.
    addSteps(0, 0, "phone", 10, 0);
    List<Integer> reads = new ArrayList<>();
    StepCountReporter reporter = new StepCountReporter(new HealthDataStore(RuntimeEnvironment.getApplication(), null),
        new StepCountImpl() {
          @Override
          public void onChanged(Object step) {
            reads.add(((JavaOnlyArray) step).getMap(0).getInt("count"));
          }

          @Override
          public void onException(String message) {
            // Any reported error fails the test at once.
            throw new AssertionError(message);
          }
        }, null);

    reporter.start();
    // Inserting notifies the step-count observers. The read that follows sums today's two records,
    // 10 + 5 = 15.
    addSteps(0, 0, "phone", 5, 0);
    reporter.stop();
    // After stop no further read may happen, so 16 must never appear in the list.
    addSteps(0, 0, "phone", 1, 0);
    assertEquals(List.of(10, 15), reads);
  }
}
