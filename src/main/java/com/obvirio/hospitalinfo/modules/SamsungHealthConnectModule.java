/*
 * Lets React Native check whether the Samsung Health app is installed and open it, check or
 * request read permission for step counts, and read step counts once into a JS promise. Each
 * bridge method that touches health data first checks the package, then builds a new
 * HealthDataStore whose ConnectionListener, made by requestPermission, checks permissions when
 * connected and reports to a PermissionResultImpl. The store and step reporter are shared fields
 * that each call replaces, and onDestroy stops the reporter and disconnects the store once a
 * callback settles the promise.
 */
package com.obvirio.hospitalinfo.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.obvirio.hospitalinfo.modules.samsunghealth.PermissionResultImpl;
import com.obvirio.hospitalinfo.modules.samsunghealth.StepCountImpl;
import com.obvirio.hospitalinfo.modules.samsunghealth.StepCountReporter;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDataStore.ConnectionListener;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

@ReactModule(name = SamsungHealthConnectModule.NAME)
public class SamsungHealthConnectModule extends ReactContextBaseJavaModule {
  public static final String NAME = "SamsungHealthConnectModule";
  private static final String TAG = "SamsungHealthConnectModule";
  public static final String appPackageName = "com.sec.android.app.shealth";
  // Error code reported when Samsung Health is not installed
  private static final int ERROR_NO_APP = 2;

  private StepCountReporter mReporter;
  private HealthDataStore mStore;
  private ReactApplicationContext reactContext;

  SamsungHealthConnectModule(ReactApplicationContext context){
    super(context);
    this.reactContext = context;
  }


   /**
    * Returns whether the installed app is enabled; a missing package becomes an Exception with
    * message "2", so callers reject with "2" whether the app is missing or disabled.
    */
   private boolean isPackageInstalled() throws Exception {
     try {
       PackageInfo pi = getReactApplicationContext().getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
       return pi.applicationInfo.enabled;
     } catch (PackageManager.NameNotFoundException | ActivityNotFoundException anf) {
       throw new Exception(String.valueOf(ERROR_NO_APP));
     }
   }

  /**
   * Must run only on a connected mStore, which holds since onConnected is the only caller; true
   * unless some key maps to FALSE, so an empty map counts as granted, and any manager error is
   * logged and rethrown as a plain Exception.
   */
  private boolean isPermissionAcquired(Set<PermissionKey> permKeySet) throws Exception {
    HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);

    try {
      // Check whether the permissions that this application needs are acquired
      Map<PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(permKeySet);
      return !resultMap.containsValue(Boolean.FALSE);
    } catch (Exception e) {
      Log.e(TAG, "Permission request fails.", e);
      throw new Exception("Permission request fails");
    }
  }

  /**
   * On connect, granted keys call onPermission; otherwise requestIfNeeded chooses between showing
   * the permission UI and failing at once with "NotPermission", and any exception from the check
   * becomes "ManagerOpenException".
   */
  private ConnectionListener requestPermission(final Set<PermissionKey> permKeySet, PermissionResultImpl func, boolean requestIfNeeded){
    return new ConnectionListener() {
      public void onConnected() {
        Log.d(TAG, "Health data service is connected.");
        try {
          if (isPermissionAcquired(permKeySet)) {
            func.onPermission();
          }
          else {
            if(requestIfNeeded) {
              // Request the permission for reading step counts if it is not acquired
              HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
              // The permission UI is started from the current React activity.
              HealthResultHolder<HealthPermissionManager.PermissionResult> resultHolder = pmsManager.requestPermissions(permKeySet, getCurrentActivity());
              resultHolder.setResultListener(result -> {
                Log.d(TAG, "Permission callback is received.");
                Map<PermissionKey, Boolean> resultMap = result.getResultMap();

                // Any denied key fails the request with an empty message; for example, denying
                // step_count READ yields {step_count: false} and onPermissionFail("").
                if (resultMap.containsValue(Boolean.FALSE)) {
                  func.onPermissionFail("");
                } else {
                  func.onPermission();
                }
              });
            }
            else{
              func.onPermissionFail("NotPermission");
            }
          }
        } catch (Exception e) {
          func.onPermissionFail("ManagerOpenException");
        }
      }

      public void onConnectionFailed(HealthConnectionErrorResult error) {
        Log.d(TAG, "Health data service is not available.");
        // Check whether the error is resolvable.
        if(error.hasResolution()) {
          func.onPermissionFail(String.valueOf(error.getErrorCode()));
        }
        else{
          func.onPermissionFail(String.valueOf(0));
        }
      }

      public void onDisconnected() {
        Log.d(TAG, "Health data service is disconnected.");
        // Reconnects the same store when the service drops, which runs onConnected and its
        // permission check again.
        if(mStore != null) mStore.connectService();
      }
    };
  }


  /**
   * Never rejects: resolves true only when a launch intent exists and the activity starts,
   * otherwise false; NEW_TASK is needed because the start comes from the application context, not
   * an activity.
   */
  @ReactMethod
  public void openSamsungHealthApp(Promise promise) {
    try {
      Intent launchIntent = getReactApplicationContext().getPackageManager().getLaunchIntentForPackage(appPackageName);
      if(launchIntent != null) {
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(launchIntent);
        promise.resolve(true);
      }
      else{
        promise.resolve(false);
      }
    } catch (Exception e) {
      promise.resolve(false);
    }
  }

  @ReactMethod
  public void authorizationStatus(Promise promise) {
    Log.d(TAG, "Health connectSamsungHealth.");
    // The context is set in the constructor; if it is null, the promise is rejected before the
    // store is built.
    if(this.reactContext == null) {
      promise.reject("connectSamsungHealth","none context");
      return;
    }

    try {
      if(!isPackageInstalled()){
        promise.reject("Fail", String.valueOf(ERROR_NO_APP));
        return;
      }
    } catch (Exception e) {
      promise.reject("Fail", e.getMessage());
      return;
    }

    // Only READ access to step_count data is checked.
    Set<PermissionKey> permKeySet = Collections.singleton(new PermissionKey("com.samsung.health.step_count", PermissionType.READ));
    // requestIfNeeded is false here, so no permission UI is shown, and every listener outcome
    // resolves true or false instead of rejecting, then tears down the connection.
    mStore = new HealthDataStore(reactContext, requestPermission(permKeySet, new PermissionResultImpl() {
      @Override
      public void onPermission() {
        promise.resolve(true);
        onDestroy();
      }

      @Override
      public void onPermissionFail(String errmsg) {
        promise.resolve(false);
        onDestroy();
      }
    },false));
    // Connecting is asynchronous; the promise is settled later from the ConnectionListener.
    mStore.connectService();
  }

  /**
   * On permission, starts a StepCountReporter and settles the promise with the first daily step
   * array or its error; permission failures reject with the listener's message.
   */
  @ReactMethod
  public void connectStepCounts(boolean requestIfNeeded, Promise promise) {
    Log.d(TAG, "Health connectSamsungHealth." + requestIfNeeded);
    if(this.reactContext == null) {
      promise.reject("connectSamsungHealth","none context");
      return;
    }

    try {
      if(!isPackageInstalled()){
        promise.reject("Fail", String.valueOf(ERROR_NO_APP));
        return;
      }
    } catch (Exception e) {
      promise.reject("Fail", e.getMessage());
      return;
    }

    Set<PermissionKey> permKeySet = Collections.singleton(new PermissionKey("com.samsung.health.step_count", PermissionType.READ));
    mStore = new HealthDataStore(reactContext, requestPermission(permKeySet, new PermissionResultImpl() {
      @Override
      public void onPermission() {
        // The main-looper Handler makes the reporter's resolver and observer callbacks run on the
        // main thread.
        mReporter = new StepCountReporter(mStore, new StepCountImpl() {
          @Override
          public void onChanged(Object data) {
            promise.resolve(data);
            onDestroy();
          }

          @Override
          public void onException(String errmsg) {
            promise.reject("StepCount Fail ", errmsg);
            onDestroy();
          }
        }, new Handler(Looper.getMainLooper()));

        // Starting registers the change observer and runs the first query; onDestroy after the
        // first result removes the observer again.
        mReporter.start();
      }

      @Override
      public void onPermissionFail(String errmsg) {
        promise.reject("Fail", errmsg);
        onDestroy();
      }
    }, requestIfNeeded));
    mStore.connectService();
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }

  /**
   * Each step swallows its own exception so that the store is still disconnected when stopping the
   * reporter fails; the reporter is stopped first because removing its observer uses the store.
   */
  public void onDestroy() {
    try {
      if(mReporter != null) mReporter.stop();
    } catch (Exception e) {
    }

    try{
      if(mStore != null) mStore.disconnectService();
    }
    catch (Exception eb){

    }

  }
}
