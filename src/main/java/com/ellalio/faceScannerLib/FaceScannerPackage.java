/*
 * Hands React Native one native module, ReactScannerPack, made with the host's context, and no
 * view managers, so JS reaches the scanner only by calling that module's methods.
 */
package com.ellalio.faceScannerLib;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the face scanner's module with the React Native host.
 */
public class FaceScannerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new ReactScannerPack(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
