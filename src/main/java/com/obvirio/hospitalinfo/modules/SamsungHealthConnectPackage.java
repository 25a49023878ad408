/*
 * Builds the app's native modules for a React context: exactly one SamsungHealthConnectModule over
 * that context, and no view managers.
 */
package com.obvirio.hospitalinfo.modules;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands SamsungHealthConnectModule to React Native; the app lists it in MainApplication.getPackages().
 */
public class SamsungHealthConnectPackage implements ReactPackage {
  @Override
  @NonNull
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    // singletonList gives a fixed one-element list, so callers cannot add to it. Each call makes a
    // new module object.
    return Collections.singletonList(new SamsungHealthConnectModule(reactContext));
  }

  @Override
  @NonNull
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
    // The method is annotated NonNull, so the absence of native views is an empty list rather than
    // null.
    return Collections.emptyList();
  }
}
