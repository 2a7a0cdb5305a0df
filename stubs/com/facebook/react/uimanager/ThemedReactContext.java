// Stand-in for React Native's ThemedReactContext: React Native is a host that doesn't run here.
// It wraps the Activity that shows the views.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(Context base) {
        super(base);
    }
}
