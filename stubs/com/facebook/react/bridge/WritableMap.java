// Stand-in for React Native's WritableMap: React Native is a host that doesn't run here.
// It holds what is put in it, as the map that reaches the JS side.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableMap extends HashMap<String, Object> {
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }
}
