/*
 * Checks that opting out of analytics stops logged events until the user opts back in, using one
 * AnalyticsManager and the FirebaseAnalytics instance for the application context. The expected
 * names show how logEvent rewrites a name: "Shown Event (1)!" is looked for as "Shown_Event_1",
 * with spaces turned to underscores and punctuation dropped.
 */
package com.melvovio.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    @Test
    public void optOutStopsEventsUntilOptIn() {
        Context context = RuntimeEnvironment.getApplication();
        AnalyticsManager manager = new AnalyticsManager();
        manager.initFirebase(context);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);

        manager.optUserOut(context);
        manager.logEvent("Hidden Event");
        assertFalse(analytics.events.contains("Hidden_Event"));
        // A fresh AnalyticsManager also reports the opt-out, so the choice is kept outside the
        // instance that made it.
        assertFalse(new AnalyticsManager().isAnalyticsOptedIn(context));

        manager.optUserIn(context);
        manager.logEvent("Shown Event (1)!");
        assertTrue(analytics.events.contains("Shown_Event_1"));
    }
}
