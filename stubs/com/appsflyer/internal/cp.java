// Stand-in for the attribution SDK's conversion request: the SDK is a host that isn't served here.
package com.appsflyer.internal;

public class cp extends h {
}
