// Stand-in for React Native's ReactApplicationContext (see ReactContext): the context the host
// builds over the application and gives to every module.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
