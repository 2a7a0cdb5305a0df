// Stand-in for React Native's RCTEventEmitter, the JS side's receiver of view events:
// React Native is a host that doesn't run here.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
