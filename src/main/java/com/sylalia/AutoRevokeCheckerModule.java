/*
 * Exposes to React Native JavaScript, under the name "AutoRevokeChecker", whether Android may
 * auto-revoke this app's permissions when the app goes unused. isAutoRevokeEnabled resolves false
 * below API 30. From API 30 on, it inverts PackageManager's exemption flag. Any failure rejects
 * the promise with AUTO_REVOKE_ERROR.
 */
package com.sylalia;

import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;

public class AutoRevokeCheckerModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  public AutoRevokeCheckerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "AutoRevokeChecker";
  }

  @ReactMethod
  public void isAutoRevokeEnabled(Promise promise) {
    try {
      boolean isEnabled = false;
      // Below Android 11 (API 30) the check is skipped and the promise resolves false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        PackageManager packageManager = getReactApplicationContext().getPackageManager();
        // `isAutoRevokeWhitelisted` is looked up and called by reflection
        Method method = packageManager.getClass().getMethod("isAutoRevokeWhitelisted");
        // Whitelisted means exempt, so the result is negated: an exempt app gives false and a
        // non-exempt app gives true. A null return would throw on unboxing and land in the catch
        // below.
        isEnabled = !(boolean) method.invoke(packageManager);
      }
      promise.resolve(isEnabled);
    } catch (Exception e) {
      e.printStackTrace();
      // Reflection failures, such as the method being missing or the invoked call throwing, are
      // reported here as well.
      promise.reject("AUTO_REVOKE_ERROR", e);
    }
  }
}
