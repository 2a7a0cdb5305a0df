// Stand-in for React Native's ReactApplicationContext: React Native is a host that doesn't run here.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
