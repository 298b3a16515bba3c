/*
 * React Native module that lets JavaScript start the face scanner. `startReactFaceScanner` reads
 * up to five string options into `DetectorActivity` intent extras, sets the shared static
 * `BASE_URL` and `AUTH_TOKEN`, and starts the activity from the current host activity. The promise
 * is kept in the public static `promiseForScanner` and is not resolved here. This method only
 * rejects it, and clears the field, when no activity is attached.
 */
package com.ellalio.faceScannerLib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.ellalio.faceScannerLib.ui.DetectorActivity;

import java.util.Objects;

public class ReactScannerPack extends ReactContextBaseJavaModule {

    static final String TAG = "fatTag " + ReactScannerPack.class.getSimpleName();

    /**
     * Static, so each new module instance replaces the context used by every later call to build
     * the intent.
     */
    private static ReactContext mReactContext;
    public static Promise promiseForScanner;
    public static String AUTH_TOKEN = "";
    public static String BASE_URL = "";

    public ReactScannerPack(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        if (mReactContext == null) {
            Log.e(TAG, "ReactBluetooth: react context is null.");
        }
    }

    @Override
    public String getName() {
        // JavaScript finds the module under the simple class name, "ReactScannerPack".
        return ReactScannerPack.class.getSimpleName();
    }

    @ReactMethod
    public void startReactFaceScanner(ReadableMap options, Promise promise) {
        // Stored first, so a later call replaces an earlier promise that is still pending.
        promiseForScanner = promise;
        Log.e(TAG, "startReactFaceScanner: got it... ");

        String userId = null;
        String token = null;
        String orgId = null;
        String faceInfo = null;
        String fullName = null;

        if (options.hasKey("userId")) {
            userId = options.getString("userId");
        }

        if (options.hasKey("token")) {
            token = options.getString("token");
        }

        if (options.hasKey("orgId")) {
            orgId = options.getString("orgId");
        }

        if (options.hasKey("faceInfo")) {
            faceInfo = options.getString("faceInfo");
        }

        if (options.hasKey("fullName")) {
            fullName = options.getString("fullName");
        }

        // Unlike the local option values, this static field is overwritten on every call and
        // becomes null when "baseUrl" is absent.
        BASE_URL = options.hasKey("baseUrl") ? options.getString("baseUrl") : null;

        // A call without "token" sets the shared token to null rather than keeping the previous
        // one.
        AUTH_TOKEN = token;

        Intent mIntent = new Intent(mReactContext, DetectorActivity.class);
        mIntent.putExtra("userId", userId);
        mIntent.putExtra("token", token);
        mIntent.putExtra("orgId", orgId);
        mIntent.putExtra("faceInfo", faceInfo);
        mIntent.putExtra("fullName", fullName);

        Log.d(TAG, "startReactFaceScanner: userId:" + userId);
        // Only whether the token is present is logged, never its value.
        Log.d(TAG, "startReactFaceScanner: token:" + (token != null ? "<set>" : "null"));
        Log.d(TAG, "startReactFaceScanner: orgId:" + orgId);
        Log.d(TAG, "startReactFaceScanner: faceInfo:" + faceInfo);
        Log.d(TAG, "startReactFaceScanner: fullName:" + fullName);
        Log.d(TAG, "startReactFaceScanner: BASE_URL:" + BASE_URL);

        // With no activity attached the promise is rejected, after the static fields have already
        // been updated.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promiseForScanner = null;
            promise.reject("ACTIVITY_NOT_FOUND", new IllegalStateException("No activity is attached"));
            return;
        }
        // Starting from the host activity rather than the application context keeps the scanner in
        // the caller's task. The promise stays pending in `promiseForScanner` after this returns.
        Objects.requireNonNull(currentActivity).startActivity(mIntent);
    }

}
