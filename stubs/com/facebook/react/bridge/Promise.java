// Stand-in for React Native's Promise: settles a JS promise; the host supplies it.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, Throwable throwable);
}
