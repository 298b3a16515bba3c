// Stand-in for React Native's Arguments: makes the maps and arrays that cross to JS, here backed
// by plain Java maps and lists.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new MapArgument();
    }

    public static WritableArray createArray() {
        return new ArrayArgument();
    }

    static final class MapArgument extends LinkedHashMap<String, Object> implements WritableMap {
        @Override
        public boolean hasKey(String name) {
            return containsKey(name);
        }

        @Override
        public String getString(String name) {
            return (String) get(name);
        }

        @Override
        public ReadableMap getMap(String name) {
            return (ReadableMap) get(name);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            put(key, value);
        }

        @Override
        public void putDouble(String key, double value) {
            put(key, value);
        }

        @Override
        public void putString(String key, String value) {
            put(key, value);
        }

        @Override
        public void putMap(String key, ReadableMap value) {
            // The child map is stored by reference, so later changes to it show through this map;
            // React Native's native maps instead consume the child on putMap, after which it can't
            // be reused.
            put(key, value);
        }

        @Override
        public void putArray(String key, WritableArray value) {
            put(key, value);
        }
    }

    static final class ArrayArgument extends ArrayList<Object> implements WritableArray {
        @Override
        public void pushBoolean(boolean value) {
            add(value);
        }

        @Override
        public void pushDouble(double value) {
            add(value);
        }

        @Override
        public void pushString(String value) {
            add(value);
        }

        @Override
        public void pushMap(ReadableMap value) {
            add(value);
        }

        @Override
        public void pushArray(WritableArray value) {
            add(value);
        }
    }
}
