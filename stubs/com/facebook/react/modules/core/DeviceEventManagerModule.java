// Stand-in for React Native's DeviceEventManagerModule: its RCTDeviceEventEmitter carries events
// to the listener the host registers with ReactContext.registerJSModule.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
