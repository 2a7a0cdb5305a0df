package com.appsflyer.internal;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFLogger;

final class ab$5$3 implements Runnable
{
    private ab$5 AFInAppEventType;
    
    ab$5$3(final ab$5 conversionTask) {
        this.AFInAppEventType = conversionTask;
    }
    
    @Override
    public final void run() {
        // Any Throwable here is logged, not rethrown, so failures never escape this task.
        try {
            final h requestData = new cp();
            final Context values = ab.access$4600(this.AFInAppEventType.this$0);
            // Without a context, the request's application field is left unset.
            if (values != null) {
                requestData.values = (Application)values.getApplicationContext();
            }
            // The follow-up call runs only when this check returns true.
            if (ab.access$4200(this.AFInAppEventType.this$0, requestData, ab.values(ab.access$4600(this.AFInAppEventType.this$0)))) {
                ab.access$4700(this.AFInAppEventType.this$0, requestData);
            }
        }
        catch (final Throwable t) {
            AFLogger.afErrorLog(t.getMessage(), t);
        }
    }
}
