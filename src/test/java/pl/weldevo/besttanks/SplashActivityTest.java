/*
 * Starts the app as the launcher would, from the package's launch intent, and checks the splash's
 * images and logo animation timing. The full-screen ad's load always fails here, so the gallery
 * must start at once when the splash moves on. That gallery is then built from the very intent the
 * splash started. Tearing the splash down last checks that it recycles its logo bitmap and reports
 * its start and stop to analytics.
 */
package pl.weldevo.besttanks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** As the launcher starts the app: the splash, then the gallery. The README's start command. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    private static Bitmap bitmapOf(SplashActivity splash, int id) {
        return ((BitmapDrawable) ((ImageView) splash.findViewById(id)).getDrawable()).getBitmap();
    }

    private static void assertShows(SplashActivity splash, int id, String drawable) {
        String description = shadowOf(bitmapOf(splash, id)).getDescription();
        assertTrue(description, description.contains("drawable/" + drawable + " "));
    }

    @Test
    public void launcherAnimatesLogoThenOpensGalleryWhenNoAdCame() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pl.weldevo.besttanks");
        // The manifest's launcher entry must resolve to SplashActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity splash = controller.get();
        assertShows(splash, R.id.loader_bg, "loader_bg_landscape");
        assertShows(splash, R.id.loader_weldevo, "loader_weldevo");
        assertShows(splash, R.id.loader_logo, "loader_logo1");

        // The switch to loader_logo3 has happened by 2200 ms of main looper time but not by 1900.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertShows(splash, R.id.loader_logo, "loader_logo1");
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertShows(splash, R.id.loader_logo, "loader_logo3");

        // The ad stand-in serves no ad, so the gallery follows at once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Built from the intent the splash started, the gallery must still open fully, with 32
        // thumbnails and music playing.
        MainActivity gallery = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(32, ((LinearLayout) gallery.findViewById(R.id.UpperLinearLayout)).getChildCount());
        assertTrue(MainActivity.backgroundPlayer.isPlaying());

        // Taken before destroy, so its recycled state afterwards shows the splash frees its logo
        // bitmap on teardown.
        Bitmap logo = bitmapOf(splash, R.id.loader_logo);
        controller.pause().stop().destroy();
        assertTrue(logo.isRecycled());
        // The analytics class logs under its own tag, so the first two entries show the splash
        // reported its start and then its stop.
        assertEquals("start SplashActivity", ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg);
        assertEquals("stop SplashActivity", ShadowLog.getLogsForTag("GoogleAnalytics").get(1).msg);
    }
}
