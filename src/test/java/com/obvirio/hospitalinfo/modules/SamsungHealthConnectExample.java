/*
 * A runnable walkthrough rather than a check. It builds the module, installs a fake Samsung Health
 * holding five step records over the past week, and lets the user grant step reading only when
 * asked. It then prints how openSamsungHealthApp, authorizationStatus and connectStepCounts(true)
 * settle. Nothing is asserted, so it passes whatever they settle with, unless something throws.
 */
package com.obvirio.hospitalinfo.modules;

import static com.obvirio.hospitalinfo.modules.SamsungHealthConnectModuleTest.READ_STEPS;
import static com.obvirio.hospitalinfo.modules.SamsungHealthConnectModuleTest.addSteps;

import com.samsung.android.sdk.healthdata.HealthDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does React Native's part, calls the module as JavaScript does and prints what each promise settled
 * with. Run with mvn -q test -Dtest=SamsungHealthConnectExample.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungHealthConnectExample {
  @Test
  public void run() {
    SamsungHealthConnectModule module = ReactHost.module();
    ReactHost.installSamsungHealth();
    // Clears the records, grants and connection error that the static store may hold from earlier
    // tests in the same JVM.
    HealthDataStore.reset();
    // Two phone records today, at 08:00 and 17:00 local. The module test expects such same-day,
    // same-device records to merge into one row, here 2000 steps.
    addSteps(0, 8, "phone", 1200, 850.0);
    addSteps(0, 17, "phone", 800, 560.0);
    addSteps(0, 12, "watch", 2500, 1900.0);
    addSteps(2, 9, "phone", 4300, 3100.0);
    // Six local days back, which lies inside the window the module test expects: from local
    // midnight seven days back through today.
    addSteps(6, 19, "watch", 6100, 4400.0);
    // Granted only on request. authorizationStatus therefore reports false, and
    // connectStepCounts(true) gets the permission by asking.
    HealthDataStore.grantedOnRequest.add(READ_STEPS);

    System.out.println("openSamsungHealthApp: " + ReactHost.settle(module::openSamsungHealthApp));
    System.out.println("authorizationStatus: " + ReactHost.settle(module::authorizationStatus));
    System.out.println("connectStepCounts(true): " + ReactHost.settle(p -> module.connectStepCounts(true, p)));
  }
}
