// Stand-in for the attribution SDK's core: the SDK is a host that isn't served here.
// Sending the conversion request to the attribution server is played by marking it sent in the
// SDK's preferences and logging it.
package com.appsflyer.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ab {
    static final String PREFERENCES = "attribution-sdk";
    static final String CONVERSION_SENT = "conversionRequestSent";

    private final Context mContext;

    public ab(Context context) {
        mContext = context;
    }

    /** Runs the conversion task, as the SDK does at an app's launch. */
    public void start() {
        new ab$5(this).run();
    }

    static Context access$4600(ab sdk) {
        return sdk.mContext;
    }

    static SharedPreferences values(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static boolean access$4200(ab sdk, h request, SharedPreferences preferences) {
        return request.values != null && !preferences.getBoolean(CONVERSION_SENT, false);
    }

    static void access$4700(ab sdk, h request) {
        values(sdk.mContext).edit().putBoolean(CONVERSION_SENT, true).apply();
        Log.i(PREFERENCES, "conversion request sent for " + request.values.getPackageName());
    }
}
