package com.obvirio.hospitalinfo.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.util.Arrays.asList;

import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SamsungHealthConnectModuleTest {
  static final String STEPS = "com.samsung.health.step_count";
  /**
   * PermissionKey is a record, so this equals any key with the same data type and READ. That is
   * how the stub's granted.contains matches it.
   */
  static final PermissionKey READ_STEPS = new PermissionKey(STEPS, PermissionType.READ);
  static final long HOUR = 3_600_000L;

  private SamsungHealthConnectModule module;

  @Before
  public void setUp() {
    // The store's state is static and outlives a test, so it is cleared before each one.
    HealthDataStore.reset();
    module = ReactHost.module();
  }

  /** Adds a step record at the given hour of the local date daysBack days before today, in the default zone. */
  public static void addSteps(int daysBack, long hour, String device, int count, double distance) {
    // Uses the default zone's offset at the current instant, and applies it to every record
    // whatever its day.
    long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
    // local is the wall-clock time written as if it were UTC. For a zone at +9h, daysBack 1 and
    // hour 9, it is yesterday's 09:00 in UTC millis. start_time = local − 9h is then the true
    // instant, yesterday 00:00 UTC, and the resolver adds time_offset back to recover local 09:00.
    long local = LocalDate.now(TimeZone.getDefault().toZoneId()).minusDays(daysBack)
        .atStartOfDay().toEpochSecond(ZoneOffset.UTC) * 1000 + hour * HOUR;
    // create_time and update_time are set to the same instant as start_time.
    HealthDataStore.insert(STEPS, new HealthData().put("start_time", local - offset).put("time_offset", offset)
        .put("count", count).put("distance", distance).put("create_time", local - offset)
        .put("update_time", local - offset).put("deviceuuid", device));
  }

  private List<Object> connect(boolean requestIfNeeded) {
    return ReactHost.settle(promise -> module.connectStepCounts(requestIfNeeded, promise));
  }

  /** Each row as "device day count distance", days counted back from today. */
  private static Set<String> rows(List<Object> settled) {
    // Fails unless the promise resolved; the resolved value is the array at index 1.
    assertEquals("resolve", settled.get(0));
    long today = LocalDate.now(TimeZone.getDefault().toZoneId()).toEpochDay();
    Set<String> rows = new HashSet<>();
    JavaOnlyArray array = (JavaOnlyArray) settled.get(1);
    for (int i = 0; i < array.size(); i++) {
      ReadableMap row = array.getMap(i);
      // Truncates to long, then integer-divides by a day's millis to get an epoch day, which is
      // subtracted from today's local epoch day. For example, a value of 3.5 days' millis gives
      // day 3.
      long day = (long) row.getDouble("create_time") / (24 * HOUR);
      // getInt truncates distance, so 80.5 + 40.0 = 120.5 shows as 120.
      rows.add(row.getString("device_uuid") + " " + (today - day) + " " + row.getInt("count") + " " + row.getInt("distance"));
    }
    return rows;
  }

  @Test
  public void packageHandsOverTheModuleByName() {
    // A null context still yields the module, so creating it must not dereference the context.
    List<NativeModule> modules = new SamsungHealthConnectPackage().createNativeModules(null);
    assertEquals(1, modules.size());
    assertEquals("SamsungHealthConnectModule", modules.get(0).getName());
  }

  @Test
  public void openSamsungHealthAppLaunchesItWhenInstalled() {
    // Before installSamsungHealth the package is absent, and the promise resolves false rather
    // than rejecting.
    assertEquals(asList("resolve", false), ReactHost.settle(module::openSamsungHealthApp));

    ReactHost.installSamsungHealth();
    assertEquals(asList("resolve", true), ReactHost.settle(module::openSamsungHealthApp));
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(SamsungHealthConnectModule.appPackageName, started.getComponent().getPackageName());
    // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the test
    // checks that the module sets it.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void authorizationStatusChecksWithoutAsking() {
    // With Samsung Health not installed, the expected rejection has code "Fail" and message "2".
    assertEquals(asList("reject", "Fail", "2"), ReactHost.settle(module::authorizationStatus));

    ReactHost.installSamsungHealth();
    HealthDataStore.grantedOnRequest.add(READ_STEPS);
    // Only grantedOnRequest holds the key, so a check that does not ask sees false. granted stays
    // empty, which shows that no request was made.
    assertEquals(asList("resolve", false), ReactHost.settle(module::authorizationStatus));
    assertTrue("no request shown", HealthDataStore.granted.isEmpty());

    HealthDataStore.granted.add(READ_STEPS);
    assertEquals(asList("resolve", true), ReactHost.settle(module::authorizationStatus));
  }

  @Test
  public void connectStepCountsResolvesOneRowPerLocalDayAndDevice() {
    ReactHost.installSamsungHealth();
    HealthDataStore.granted.add(READ_STEPS);
    // Day 1 has two watch records and one phone record, then there is a record on day 3 and one on
    // day 9. The watch records of day 1 are expected to sum to 150 steps and 120 distance. The
    // day-9 record lies outside the window and must not appear.
    addSteps(1, 9, "watch", 100, 80.5);
    addSteps(1, 18, "watch", 50, 40.0);
    addSteps(1, 10, "phone", 30, 20.0);
    addSteps(3, 12, "watch", 700, 500.0);
    addSteps(9, 12, "watch", 999, 999.0);

    assertEquals(Set.of("watch 1 150 120", "phone 1 30 20", "watch 3 700 500"),
        rows(connect(false)));
  }

  @Test
  public void connectStepCountsFailures() {
    // Each step relies on the state the earlier lines left. First, with no app installed, the
    // module rejects with "2" even when asked to request permission.
    assertEquals(asList("reject", "Fail", "2"), connect(true));

    ReactHost.installSamsungHealth();
    // Installed, with nothing granted. Not asking rejects with NotPermission; asking while the
    // user grants nothing rejects with an empty message.
    assertEquals(asList("reject", "Fail", "NotPermission"), connect(false));
    assertEquals(asList("reject", "Fail", ""), connect(true));
    // This context was never resumed, so it has no current activity. A request that must be shown
    // then rejects with ManagerOpenException.
    NativeModule noActivity = new SamsungHealthConnectPackage()
        .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
    assertEquals(asList("reject", "Fail", "ManagerOpenException"),
        ReactHost.settle(p -> ((SamsungHealthConnectModule) noActivity).connectStepCounts(true, p)));

    // Now the user grants on request, so connect(true) asks, gets the permission and resolves with
    // today's single row of 12 steps and 9 distance.
    HealthDataStore.grantedOnRequest.add(READ_STEPS);
    addSteps(0, 0, "phone", 12, 9.0);
    assertEquals(Set.of("phone 0 12 9"), rows(connect(true)));

    // A connection error with a resolution is expected to reject with its code, 4. The same error
    // without a resolution is expected to reject with "0".
    HealthDataStore.connectionError = new HealthConnectionErrorResult(4, true);
    assertEquals(asList("reject", "Fail", "4"), connect(true));
    HealthDataStore.connectionError = new HealthConnectionErrorResult(4, false);
    assertEquals(asList("reject", "Fail", "0"), connect(true));
  }

  @Test
  public void windowRunsFromTheLocalDateSevenDaysBackThroughToday() {
    TimeZone zone = TimeZone.getDefault();
    // A fixed +9h zone with no daylight saving. Of records at day 8 23:00, day 7 00:00 and day 0
    // 23:00, the first falls an hour before the window's start at local midnight seven days back
    // and is excluded. The second sits exactly on that boundary and is included, as is the third,
    // late today.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
    try {
      ReactHost.installSamsungHealth();
      HealthDataStore.granted.add(READ_STEPS);
      addSteps(8, 23, "phone", 1, 1.0);
      addSteps(7, 0, "phone", 2, 2.0);
      addSteps(0, 23, "phone", 3, 3.0);

      assertEquals(Set.of("phone 7 2 2", "phone 0 3 3"), rows(connect(false)));
    } finally {
      // Restores the default zone so later tests do not run in this zone.
      TimeZone.setDefault(zone);
    }
  }
}
