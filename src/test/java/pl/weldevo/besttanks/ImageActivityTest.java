/*
 * Robolectric tests of the picture page. setUp resets shared state, opens page 5 through its whole
 * start-up and gives it window focus. The helpers identify pictures through Robolectric's bitmap
 * descriptions, which name the source resource and any scaling. The tests cover how a page is
 * drawn, page turning, swapping small and big pictures, the sound button, the outside links, every
 * menu item, the ringtone copy, going back and the decode sample size.
 */
package pl.weldevo.besttanks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** A page. */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
    private ActivityController<ImageActivity> controller;
    private ImageActivity page;

    @Before
    public void setUp() {
        Host.reset();
        // Set before building, since the page shows whatever page_nr holds when it starts; 5 is
        // inside 1..32, so both arrows should show.
        ImageActivity.page_nr = 5;
        controller = Robolectric.buildActivity(ImageActivity.class).setup();
        page = controller.get();
        page.onWindowFocusChanged(true);
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    private String shownPicture(int id) {
        // Robolectric describes each shadow bitmap by its source resource and any scaling, which
        // is how these tests tell which picture is drawn.
        return shadowOf(((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap()).getDescription();
    }

    private void assertShowsPage(int n) {
        // The trailing space keeps img1 from also matching img10 through img19.
        assertTrue(shownPicture(R.id.small_image).contains("drawable/img" + n + " "));
        assertEquals("Picture " + n, ((TextView) view(R.id.buildingTitle_txt)).getText().toString());
        // The description string is found by name, img<n>_opis, so page 5 expects img5_opis.
        assertEquals(page.getString(page.getResources().getIdentifier("img" + n + "_opis", "string", page.getPackageName())),
                ((TextView) view(R.id.buildingDescription_txt)).getText().toString());
    }

    private Intent nextStarted() {
        return shadowOf(page).getNextStartedActivity();
    }

    private void assertToast(int message) {
        assertEquals(page.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageShowsItsPictureTextsInTheFontAndArrowsWithinRange() {
        assertShowsPage(5);
        String scaled = shownPicture(R.id.big_image);
        int width = page.getResources().getDisplayMetrics().widthPixels - page.dpToPx(90);
        // The big picture is scaled to the screen width less 90 dp, with height width*100/118 in
        // integer division; for example, 320 px width at density 1 gives 230 and 23000/118 = 194.
        assertTrue(scaled, scaled.endsWith("scaled to " + width + " x " + width * 100 / 118 + " with filter true"));
        Typeface font = ((TextView) view(R.id.buildingTitle_txt)).getTypeface();
        assertEquals("font.otf", shadowOf(font).getFontDescription().getFamilyName());
        assertEquals(View.VISIBLE, view(R.id.prev).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.next).getVisibility());

        // Rebuilt at both ends of the range: page 1 hides prev and page 32 hides next, INVISIBLE
        // rather than GONE so the arrow keeps its space.
        ImageActivity.page_nr = 1;
        page = Robolectric.buildActivity(ImageActivity.class).setup().get();
        assertEquals(View.INVISIBLE, view(R.id.prev).getVisibility());
        ImageActivity.page_nr = 32;
        page = Robolectric.buildActivity(ImageActivity.class).setup().get();
        assertEquals(View.INVISIBLE, view(R.id.next).getVisibility());
        assertShowsPage(32);
    }

    @Test
    public void nextAndPrevTurnThePage() {
        view(R.id.next).performClick();
        // A click changes the static page_nr and redraws the same page in place; two prev clicks
        // from 6 land on 4.
        assertEquals(6, ImageActivity.page_nr);
        assertShowsPage(6);
        view(R.id.prev).performClick();
        view(R.id.prev).performClick();
        assertShowsPage(4);
    }

    @Test
    public void tappingPictureSwitchesSmallAndBigView() {
        view(R.id.small_image).performClick();
        // Tapping the small picture hides it with GONE and shows both the big picture and its
        // layout; tapping the big picture reverses that.
        assertEquals(View.GONE, view(R.id.small_image).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.big_image).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.big_image_layout).getVisibility());
        view(R.id.big_image).performClick();
        assertEquals(View.VISIBLE, view(R.id.small_image).getVisibility());
        assertEquals(View.GONE, view(R.id.big_image_layout).getVisibility());
    }

    @Test
    public void soundButtonTogglesStoredVolumeAndIcon() {
        ImageView sound = (ImageView) view(R.id.soundImageView);
        assertEquals(R.drawable.muzyka, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        // Muting stores 0 and applies it to the shared player at once; Host.reset nulled that
        // player, so this also needs the page to have started the music.
        assertEquals(0, SettingsActivity.getVolume());
        assertEquals(0f, shadowOf(MainActivity.backgroundPlayer).getLeftVolume(), 0);
        assertEquals(R.drawable.muzyka_off, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // A new page reads the stored volume, so the off icon persists; unmuting stores 50, which
        // the player receives as 50 / 100 = 0.5.
        page = Robolectric.buildActivity(ImageActivity.class).setup().get();
        sound = (ImageView) view(R.id.soundImageView);
        assertEquals(R.drawable.muzyka_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(50, SettingsActivity.getVolume());
        assertEquals(0.5f, shadowOf(MainActivity.backgroundPlayer).getLeftVolume(), 0);
        assertEquals(R.drawable.muzyka, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void facebookAndStoreButtonsOpenTheirLinks() {
        view(R.id.fb).performClick();
        Intent facebook = nextStarted();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(page.getString(R.string.facebook_url), facebook.getDataString());
        view(R.id.gplus).performClick();
        // The store link is a market URI holding the app's package name.
        assertEquals("market://details?id=pl.weldevo.besttanks", nextStarted().getDataString());

        // checkActivities(true) makes startActivity throw when no activity can take the intent, as
        // on a device without a browser; the page must then show the not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(R.id.fb).performClick();
        assertToast(R.string.msg_browsernotfound);
        // Cleared so the second check cannot pass on the first toast's text.
        ShadowToast.reset();
        view(R.id.gplus).performClick();
        assertToast(R.string.msg_browsernotfound);
    }

    @Test
    public void wallpaperMenuSetsThePagePicture() {
        shadowOf(page).clickMenuItem(R.id.wallpaper);
        // The wallpaper is set by resource id from the page's own picture, img5 for page 5.
        assertTrue(WallpaperManager.getInstance(page).hasResourceWallpaper(R.drawable.img5));
    }

    @Test
    public void settingsMenuOpensSettings() {
        shadowOf(page).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void otherAppsMenuOpensBannerLinkFromTheMenu() {
        RoboMenu menu = new RoboMenu(page);
        // Called directly to check the menu's return value and its four items, then the real item
        // is fed to onOptionsItemSelected.
        assertTrue(page.onCreateOptionsMenu(menu));
        assertEquals(4, menu.size());
        assertTrue(page.onOptionsItemSelected(menu.findItem(R.id.otherapps)));
        assertEquals(page.getString(R.string.banner_url), nextStarted().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).clickMenuItem(R.id.otherapps);
        assertToast(R.string.msg_browsernotfound);
    }

    @Test
    public void ringtoneMenuCopiesPageSoundAndSetsItAsRingtone() throws Exception {
        shadowOf(page).clickMenuItem(R.id.ringtone);

        // The copy goes to the external storage root, named after the page number, and must match
        // raw/sound5 byte for byte.
        File copy = new File(Environment.getExternalStorageDirectory(), "DinosaursRingtone5.mp3");
        int sound5 = page.getResources().getIdentifier("sound5", "raw", page.getPackageName());
        try (InputStream raw = page.getResources().openRawResource(sound5)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        ShadowContentResolver resolver = shadowOf(page.getContentResolver());
        // The first insert into the content resolver is the media row that registers the copy as a
        // ringtone and not as music.
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("DinosaursRingtone5", row.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertFalse(row.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
        // Only checks that some ringtone setting was written, not its value.
        assertNotNull(Settings.System.getString(page.getContentResolver(), Settings.System.RINGTONE));
        assertToast(R.string.ringtone_setted);
    }

    @Test
    public void ringtoneFailsWithoutPageSoundOrWritableStorage() {
        // Page 33 is past the last page, so it has no sound resource to copy.
        ImageActivity.page_nr = 33;
        shadowOf(page).clickMenuItem(R.id.ringtone);
        assertToast(R.string.ringtone_error);

        ImageActivity.page_nr = 5;
        ShadowToast.reset();
        // Pointing external storage at a folder that does not exist makes the copy fail; then no
        // media row is inserted, no ringtone is set, and the same error toast shows.
        ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "missing").toPath());
        shadowOf(page).clickMenuItem(R.id.ringtone);
        assertTrue(shadowOf(page.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(Settings.System.getString(page.getContentResolver(), Settings.System.RINGTONE));
        assertToast(R.string.ringtone_error);
    }

    @Test
    public void backReturnsToGallery() {
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Runs the finished page through the rest of its lifecycle so its teardown code runs too.
        controller.pause().stop().destroy();
    }

    @Test
    public void sampleSizeFollowsScreenWidthBreakpoints() {
        // Widths above 900 give 1, 601 to 900 give 2, and 600 or less give 4; each pair of values
        // sits on either side of one boundary.
        assertEquals(1, ImageActivity.calculateSampleSize(901));
        assertEquals(2, ImageActivity.calculateSampleSize(900));
        assertEquals(2, ImageActivity.calculateSampleSize(601));
        assertEquals(4, ImageActivity.calculateSampleSize(600));
    }
}
