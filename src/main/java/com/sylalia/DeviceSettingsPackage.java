/*
 * Supplies React Native with four device-settings modules, all built on the same application
 * context, and no view managers.
 */
package com.sylalia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the device-settings modules with the React Native host.
 */
public class DeviceSettingsPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Modules are created fresh on every call; Arrays.asList gives a fixed-size list, so callers
    // cannot add to it.
    return Arrays.asList(
        new AutoRevokeCheckerModule(reactContext),
        new AutoTimeZoneModule(reactContext),
        new DateTimeSettingsModule(reactContext),
        new PowerSavingModeModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
