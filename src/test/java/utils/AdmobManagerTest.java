/*
 * Checks the order where the full-screen ad fails before waitOrShowFullScreen: running the main
 * looper delivers the posted load failure, nothing starts yet, and the later call then starts the
 * given intent at once and finishes the splash.
 */
package utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobManagerTest {
    @Test
    public void splashMovesOnAtOnceWhenTheAdFailedBeforeTheCall() {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        AdmobManager manager = AdmobManager.getInstance(splash);
        manager.splashScreenOnCreate(splash.getApplicationContext());
        shadowOf(Looper.getMainLooper()).idle();
        // No intent is pending yet, so the failure is only recorded.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent next = new Intent("next");
        manager.waitOrShowFullScreen(next);
        assertSame(next, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
