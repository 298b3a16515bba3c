// Stand-in for React Native's ReadableMap: a JS object passed to native code.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    ReadableMap getMap(String name);
}
