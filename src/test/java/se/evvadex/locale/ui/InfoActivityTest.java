/*
 * Runs under Robolectric. It checks that the manifest's application class starts crash reporting,
 * and that launching the package opens a store page as a view intent and then finishes.
 */
package se.evvadex.locale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import se.evvadex.locale.PluginApplication;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void launcherOpensTheStorePageAndCloses() {
        // The application the manifest names starts crash reporting.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PluginApplication);
        // The Crashlytics stub's start only writes an info log under this tag, so a non-empty list
        // shows that start ran.
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("se.evvadex.locale");
        // setup() takes the activity through create, start and resume, so the started intent is
        // recorded and finish is called before get() returns.
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, launch).setup().get();

        // This is null when nothing was started, so the next line would throw instead of failing
        // an assertion.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=net.dinglisch.android.taskerm", store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
