/*
 * Checks the attribution SDK's conversion task, started through ab, under Robolectric. It counts
 * log lines under ab's preferences tag as sends and checks the sent flag in those preferences.
 */
package com.appsflyer.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.appsflyer.AFLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConversionTaskTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void withAContextTheFirstRunSendsAndTheSecondIsSkipped() {
        // The second run with the same context is expected to find the flag the first run set and
        // send nothing.
        new ab(application).start();
        new ab(application).start();
        assertEquals(1, ShadowLog.getLogsForTag(ab.PREFERENCES).size());
        assertTrue(ab.values(application).getBoolean(ab.CONVERSION_SENT, false));
    }

    @Test
    public void withoutAContextNothingIsSentOrThrown() {
        new ab(null).start();
        assertTrue(ShadowLog.getLogsForTag(ab.PREFERENCES).isEmpty() && ShadowLog.getLogsForTag(AFLogger.TAG).isEmpty());
    }

    @Test
    public void anApplicationContextThatIsNoApplicationIsLogged() {
        // getApplicationContext returns this wrapper rather than an Application, which the task is
        // expected to report as a ClassCastException through AFLogger.
        Context context = new ContextWrapper(application) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        new ab(context).start();
        assertTrue(ShadowLog.getLogsForTag(AFLogger.TAG).get(0).throwable instanceof ClassCastException);
        assertTrue(ShadowLog.getLogsForTag(ab.PREFERENCES).isEmpty());
    }
}
