/*
 * Test helper that stands in for React Native's host. It builds the module through
 * SamsungHealthConnectPackage as the app would, fakes a Samsung Health install in Robolectric's
 * package manager, and turns a promise-taking module call into a list recording how the promise
 * settled. settle idles the main looper after the call, so work posted there finishes before the
 * result is read. Tests call module() first, and installSamsungHealth only when the app must be
 * present.
 */
package com.obvirio.hospitalinfo.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * React Native's part, which its native runtime does on a phone, for the tests and the example.
 */
final class ReactHost {
  private ReactHost() {
  }

  /** The module as React Native takes it from the app's package, over a context with a resumed activity. */
  static SamsungHealthConnectModule module() {
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    // Resuming gives the context a current activity. The module test shows that a module over a
    // context that was never resumed rejects a permission request with ManagerOpenException; the
    // stub's requestPermissions throws on a null activity.
    context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
    for (NativeModule module : new SamsungHealthConnectPackage().createNativeModules(context)) {
      // Matches by getName rather than by list position, since that name is how JavaScript looks
      // the module up.
      if (module.getName().equals("SamsungHealthConnectModule")) {
        return (SamsungHealthConnectModule) module;
      }
    }
    throw new AssertionError("no SamsungHealthConnectModule");
  }

  /** Installs Samsung Health, with a launcher activity, in Robolectric's package manager. */
  static void installSamsungHealth() {
    PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
    PackageInfo info = new PackageInfo();
    info.packageName = SamsungHealthConnectModule.appPackageName;
    shadowOf(packageManager).installPackage(info);
    // Android resolves a package's launch intent from an activity with a MAIN action and LAUNCHER
    // category. Without this filter the package would be installed but have nothing to start.
    ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".Launcher");
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(packageManager).addActivityIfNotPresent(launcher);
    shadowOf(packageManager).addIntentFilterForActivity(launcher, filter);
  }

  /**
   * Calls a method with a Promise that may settle once, runs the main looper, and gives "resolve" or "reject" and
   * the arguments of that settle.
   */
  static List<Object> settle(Consumer<Promise> method) {
    List<Object> settled = new ArrayList<>();
    // Any Promise method settles it. The first call records the method's name followed by its
    // arguments, for example ["resolve", true]. A second call of any method fails the test, so a
    // promise settled twice is caught.
    method.accept((Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
        (proxy, called, args) -> {
          if (!settled.isEmpty()) {
            throw new AssertionError("settled again after " + settled);
          }
          settled.add(called.getName());
          settled.addAll(Arrays.asList(args));
          return null;
        }));
    // Runs every task posted to the main looper, so callbacks the module posts have run before the
    // list is read. An empty result means the promise never settled.
    shadowOf(Looper.getMainLooper()).idle();
    return settled;
  }
}
