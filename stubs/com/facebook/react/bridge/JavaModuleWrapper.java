// Stand-in for the part of React Native's bridge that calls a module's @ReactMethod by name when
// JS calls it, private ones included.
package com.facebook.react.bridge;

import java.lang.reflect.Method;

public final class JavaModuleWrapper {
    private JavaModuleWrapper() {
    }

    /**
     * Takes the first match, whereas React Native refuses duplicate method names.
     */
    public static void invoke(NativeModule module, String name, Object... args) throws Exception {
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                method.setAccessible(true);
                method.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(module.getName() + "." + name);
    }
}
