/*
 * Hands React Native a single AndroidLocationManager built on the given context and no view
 * managers, so the library adds one native module and no UI components.
 */
package com.ellalio.locationHelperLib

import com.ellalio.locationHelperLib.nativepacage.AndroidLocationManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the location helper's module with the React Native host.
 */
class LocationHelperPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(AndroidLocationManager(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager> = emptyList()
}
