// Stand-in for React Native's ReactContext: the host (React Native) can't run here, as its Java
// classes need its native libraries and a JS engine. It wraps an Android Context, holds the
// activity the host sets as current, and hands out the JS modules the host registers.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, Object> jsModules = new HashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public <T> void registerJSModule(Class<T> type, T module) {
        jsModules.put(type, module);
    }

    /**
     * A type never registered gives null here, whereas React Native's getJSModule returns a proxy
     * that calls into the JS module.
     */
    public <T> T getJSModule(Class<T> type) {
        return type.cast(jsModules.get(type));
    }
}
