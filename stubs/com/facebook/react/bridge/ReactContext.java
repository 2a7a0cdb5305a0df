// Stand-in for React Native's ReactContext: React Native is a host that doesn't run here.
// The host hands it the JS side's event emitter, which getJSModule then returns.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ReactContext extends ContextWrapper {
    private RCTEventEmitter mEventEmitter;

    public ReactContext(Context base) {
        super(base);
    }

    public void setEventEmitter(RCTEventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mEventEmitter);
    }
}
