// Stand-in for React Native's ViewGroupManager: React Native is a host that doesn't run here.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
