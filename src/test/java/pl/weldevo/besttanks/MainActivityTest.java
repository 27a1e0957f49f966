/*
 * Robolectric tests of the gallery screen. setUp resets shared state and builds MainActivity
 * through its whole start-up. The helpers find the thumbnail strip, press back to get the exit
 * dialog, and press a dialog button and then run the main looper so the click's work is done
 * before anything is checked. The tests cover thumbnails and music, opening a page, the exit
 * dialog and rating links, the menu key, the banner, music across pause and focus, and the decode
 * sample size.
 */
package pl.weldevo.besttanks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The gallery. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity gallery;

    @Before
    public void setUp() {
        Host.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        gallery = controller.get();
    }

    private ViewGroup strip() {
        return (ViewGroup) gallery.findViewById(R.id.UpperLinearLayout);
    }

    private String nextStartedClass() {
        return shadowOf(gallery).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void stripShowsFramedThumbnailsAndMusicLoopsAtStoredVolume() {
        // One frame per page, 32 in all; each frame holds its thumbnail at child 0 and a border
        // image at child 1, so frame i shows img_small(i+1).
        assertEquals(32, strip().getChildCount());
        for (int i = 0; i < 32; i++) {
            ViewGroup frame = (ViewGroup) strip().getChildAt(i);
            String thumbnail = shadowOf(((BitmapDrawable) ((ImageView) frame.getChildAt(0)).getDrawable()).getBitmap()).getDescription();
            // The trailing space keeps img_small1 from also matching img_small10 and above.
            assertTrue(thumbnail, thumbnail.contains("drawable/img_small" + (i + 1) + " "));
            String border = shadowOf(((BitmapDrawable) ((ImageView) frame.getChildAt(1)).getDrawable()).getBitmap()).getDescription();
            assertTrue(border, border.contains("drawable/plastik2 "));
        }
        ShadowMediaPlayer player = shadowOf(MainActivity.backgroundPlayer);
        assertTrue(MainActivity.backgroundPlayer.isLooping());
        assertTrue(MainActivity.backgroundPlayer.isPlaying());
        // Host.reset stored volume 50, which the player receives as 0.5.
        assertEquals(0.5f, player.getLeftVolume(), 0);

        // The shadow taken earlier sees the change, so playSound reuses the running player and
        // only applies the new volume: 30 becomes 0.3 on both channels, with a small delta for
        // float rounding.
        SettingsActivity.setVolume(30);
        MainActivity.playSound(gallery);
        assertEquals(0.3f, player.getLeftVolume(), 0.0001);
        assertEquals(0.3f, player.getRightVolume(), 0.0001);
    }

    @Test
    public void tappingFrameOpensItsPage() {
        ((ViewGroup) strip().getChildAt(4)).getChildAt(1).performClick();
        // The click reached the border image of the fifth frame, index 4, which opens page 5 and
        // finishes the gallery.
        assertEquals(5, ImageActivity.page_nr);
        assertEquals(ImageActivity.class.getName(), nextStartedClass());
        assertTrue(gallery.isFinishing());
        controller.pause().stop().destroy();
    }

    private AlertDialog exitDialog() {
        gallery.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // AlertDialog delivers a button click as a message on the main looper, so the looper is
        // run before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksBeforeLeavingAndOffersRating() {
        AlertDialog dialog = exitDialog();
        assertEquals(gallery.getString(R.string.menu_exit_title), shadowOf(dialog).getTitle().toString());
        assertEquals(gallery.getString(R.string.menu_exit), shadowOf(dialog).getMessage().toString());
        // The negative button only closes the dialog and keeps the gallery open.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(gallery.isFinishing());

        click(exitDialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent rate = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=pl.weldevo.besttanks", rate.getDataString());

        // GOOGLE picks the store the rating link opens: Play's market URI when true, Samsung's
        // store URI when false.
        MainActivity.GOOGLE = false;
        click(exitDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("samsungapps://ProductDetail/pl.weldevo.besttanks",
                shadowOf(gallery).getNextStartedActivity().getDataString());

        // With no activity able to take the link, rating shows the not-found toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(exitDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(gallery.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());

        click(exitDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void menuKeyOpensSettings() {
        // Opening the options menu starts SettingsActivity instead of showing a menu.
        gallery.openOptionsMenu();
        assertEquals(SettingsActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void eachResumeKeepsOneBannerInAdsLayout() {
        RelativeLayout ads = (RelativeLayout) gallery.findViewById(R.id.adsLayout);
        // The AdView takes no room but is still the layout's only child; pausing and resuming
        // resumes that banner rather than adding a second.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        controller.pause().resume();
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void musicPausesWithScreenAndResumesOnFocus() {
        controller.pause();
        // Pausing the screen stops the shared player, and regaining window focus starts it again.
        assertFalse(MainActivity.backgroundPlayer.isPlaying());
        gallery.onWindowFocusChanged(true);
        assertTrue(MainActivity.backgroundPlayer.isPlaying());

        MainActivity.backgroundPlayer = null;
        // With the shared player cleared, focus on the settings screen also creates and starts a
        // new one.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().onWindowFocusChanged(true);
        assertTrue(MainActivity.backgroundPlayer.isPlaying());
    }

    @Test
    public void sampleSizeFollowsScreenWidthBreakpoints() {
        // Same breakpoints as ImageActivity: above 900 gives 1, 601 to 900 gives 2, 600 or less
        // gives 4.
        assertEquals(1, MainActivity.calculateSampleSize(901));
        assertEquals(2, MainActivity.calculateSampleSize(900));
        assertEquals(2, MainActivity.calculateSampleSize(601));
        assertEquals(4, MainActivity.calculateSampleSize(600));
    }
}
