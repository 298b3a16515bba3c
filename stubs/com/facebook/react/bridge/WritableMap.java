// Stand-in for React Native's WritableMap: a JS object built by native code.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, WritableArray value);
}
