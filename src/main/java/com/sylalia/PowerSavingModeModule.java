/*
 * React Native module "PowerSavingModeModule" with two independent calls. One asks PowerManager
 * whether battery saver is on and resolves the promise with a boolean, or rejects it with
 * ERROR_CHECKING_POWER_SAVING_MODE. The other opens the battery saver settings screen, and errors
 * there are only printed.
 */
package com.sylalia;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PowerSavingModeModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public PowerSavingModeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "PowerSavingModeModule";
    }

    @ReactMethod
    public void isPowerSavingModeEnabled(Promise promise) {
        try {
            // If the service lookup returns null, the next call throws and the promise is rejected
            // in the catch.
            PowerManager powerManager = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
            boolean isPowerSaveMode = powerManager.isPowerSaveMode();
            promise.resolve(isPowerSaveMode);
        } catch (Exception e) {
            promise.reject("ERROR_CHECKING_POWER_SAVING_MODE", e);
        }
    }

    @ReactMethod
    public void openPowerSavingSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS);
            // NEW_TASK is needed for the same reason as with any activity launched from an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(intent);
        } catch (Exception e) {
            // Failures, such as no activity handling the action, are only logged. The method
            // returns nothing, so JavaScript is never told.
            e.printStackTrace();
        }
    }
}
