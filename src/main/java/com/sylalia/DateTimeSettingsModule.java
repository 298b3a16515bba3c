/*
 * React Native module "DateTimeSettings" whose openSettings call opens the system date and time
 * settings screen. It takes no promise, so JavaScript gets no result back.
 */
package com.sylalia;

import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DateTimeSettingsModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  public DateTimeSettingsModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "DateTimeSettings";
  }

  @ReactMethod
  public void openSettings() {
    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
    // NEW_TASK is required because the activity is started from an application context rather than
    // an Activity; without it, startActivity throws.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    reactContext.startActivity(intent);
  }
}
