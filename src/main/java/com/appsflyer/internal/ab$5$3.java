/*
 * Runnable that builds a cp object, sets its values field to the application context when a
 * context exists, and hands it to ab.access$4700 only if ab.access$4200 returns true for it.
 */
package com.appsflyer.internal;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFLogger;

final class ab$5$3 implements Runnable
{
    private ab$5 conversionTask;
    
    ab$5$3(final ab$5 conversionTask) {
        this.conversionTask = conversionTask;
    }
    
    @Override
    public final void run() {
        try {
            final h requestData = new cp();
            final Context context = ab.access$4600(this.conversionTask.this$0);
            if (context != null) {
                requestData.values = (Application)context.getApplicationContext();
            }
            if (ab.access$4200(this.conversionTask.this$0, requestData, ab.values(ab.access$4600(this.conversionTask.this$0)))) {
                ab.access$4700(this.conversionTask.this$0, requestData);
            }
        }
        catch (final Throwable t) {
            // Every Throwable is logged and swallowed, so run never throws to its caller.
            AFLogger.afErrorLog(t.getMessage(), t);
        }
    }
}
