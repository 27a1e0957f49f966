/*
 * Robolectric tests of the settings screen: the volume slider, the about text and the three
 * outside links. setUp resets shared state, starts the background music from the application
 * context so a player already exists, then opens settings.
 */
package pl.weldevo.besttanks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity settings;

    @Before
    public void setUp() {
        Host.reset();
        // The player must exist before the slider is released, since its volume is checked after
        // that.
        MainActivity.playSound(RuntimeEnvironment.getApplication());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private SeekBar slider() {
        return (SeekBar) settings.findViewById(R.id.volSeekBar);
    }

    @Test
    public void sliderShowsStoredVolumeAndStoresItOnRelease() {
        assertEquals(50, slider().getProgress());
        assertEquals(100, slider().getMax());
        slider().setProgress(70);
        // The volume is stored on release, so onStopTrackingTouch is called directly as lifting a
        // finger would; 70 then reaches the player as 0.7 on both channels.
        shadowOf(slider()).getOnSeekBarChangeListener().onStopTrackingTouch(slider());
        assertEquals(70, SettingsActivity.getVolume());
        assertEquals(0.7f, shadowOf(MainActivity.backgroundPlayer).getLeftVolume(), 0.0001);
        assertEquals(0.7f, shadowOf(MainActivity.backgroundPlayer).getRightVolume(), 0.0001);

        // A fresh settings screen reads the stored 70 back into the slider.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(70, slider().getProgress());
    }

    @Test
    public void aboutButtonShowsAboutText() {
        settings.findViewById(R.id.about).performClick();
        assertEquals(settings.getString(R.string.aboutText),
                ((TextView) settings.findViewById(R.id.textAbout)).getText().toString());
    }

    @Test
    public void linksOpenTheirPages() {
        // Each pair holds a link view and the string resource with the address it must open.
        int[][] links = {{R.id.link_market, R.string.banner_url}, {R.id.link_webpage, R.string.website_url},
                {R.id.link_facebook, R.string.facebook_url}};
        for (int[] link : links) {
            settings.findViewById(link[0]).performClick();
            assertEquals(settings.getString(link[1]), shadowOf(settings).getNextStartedActivity().getDataString());
        }
        // After this, no activity can take a link intent, so each click must show the not-found
        // toast; the toast is cleared before each so every check sees its own.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int[] link : links) {
            ShadowToast.reset();
            settings.findViewById(link[0]).performClick();
            assertEquals(settings.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
        }
    }
}
