// Stand-in for React Native's NativeModule: React Native is a host that doesn't run here.
package com.facebook.react.bridge;

public interface NativeModule {
}
