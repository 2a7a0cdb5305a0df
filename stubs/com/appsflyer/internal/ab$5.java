// Stand-in for the attribution SDK's conversion task: the SDK is a host that isn't served here.
package com.appsflyer.internal;

final class ab$5 implements Runnable {
    final ab this$0;

    ab$5(ab sdk) {
        this.this$0 = sdk;
    }

    @Override
    public void run() {
        new ab$5$3(this).run();
    }
}
