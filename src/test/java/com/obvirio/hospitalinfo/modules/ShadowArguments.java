/*
 * Robolectric shadow that makes Arguments.createArray and createMap return JavaOnlyArray and
 * JavaOnlyMap. This lets results the module builds be created and read on the JVM. The tests cast
 * the resolved value to JavaOnlyArray for that reason.
 */
package com.obvirio.hospitalinfo.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's own Arguments builds native arrays and maps, which need its Android-only library; off a phone
 * they are its Java-only ones.
 */
@Implements(Arguments.class)
public class ShadowArguments {
  @Implementation
  protected static WritableArray createArray() {
    return new JavaOnlyArray();
  }

  @Implementation
  protected static WritableMap createMap() {
    return new JavaOnlyMap();
  }
}
