/*
 * React Native module "AutoTimeZoneModule" that reports whether Android's automatic time zone
 * setting is on. It reads the global setting with no default: a stored value of exactly 1 resolves
 * true, any other value resolves false, and an absent setting rejects with SETTING_NOT_FOUND.
 */
package com.sylalia;

import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AutoTimeZoneModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  public AutoTimeZoneModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "AutoTimeZoneModule";
  }

  @ReactMethod
  public void isAutoTimeZoneEnabled(Promise promise) {
    try {
      // Check if the "Use automatic time zone" setting is enabled
      boolean isAutoTimeZoneEnabled = Settings.Global.getInt(
          reactContext.getContentResolver(),
          Settings.Global.AUTO_TIME_ZONE
      ) == 1;

      promise.resolve(isAutoTimeZoneEnabled);
    } catch (Settings.SettingNotFoundException e) {
      // getInt without a default throws this exception when the setting is absent, so that case is
      // rejected instead of being resolved as false.
      promise.reject("SETTING_NOT_FOUND", e);
    }
  }
}
