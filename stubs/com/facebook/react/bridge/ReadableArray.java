// Stand-in for React Native's ReadableArray: React Native is a host that doesn't run here.
// It holds the values that the JS side gives.
package com.facebook.react.bridge;

public class ReadableArray {
    private final Object[] mValues;

    public ReadableArray(Object... values) {
        mValues = values;
    }

    public int size() {
        return mValues.length;
    }

    public String getString(int index) {
        return (String) mValues[index];
    }
}
