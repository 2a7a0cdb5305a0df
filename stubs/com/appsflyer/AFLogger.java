// Stand-in for the attribution SDK's logger: the SDK is a host that isn't served here.
package com.appsflyer;

import android.util.Log;

public class AFLogger {
    public static final String TAG = "AFLogger";

    public static void afErrorLog(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
