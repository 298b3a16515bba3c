// Stand-in for React Native's Callback: a JS function the host supplies.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
