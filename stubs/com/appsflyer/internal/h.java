// Stand-in for the attribution SDK's request data: the SDK is a host that isn't served here.
package com.appsflyer.internal;

import android.app.Application;

public class h {
    public Application values;
}
