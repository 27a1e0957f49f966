/*
 * Resets state shared across tests: every media source reports a 1000 ms duration with no
 * preparation delay, the activities' static fields return to their defaults, and the app's shared
 * preferences are set up again for the test application.
 */
package pl.weldevo.besttanks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part that a device gives: known media sources; and the app's static state, new for each test. */
final class Host {
    static void reset() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity.backgroundPlayer = null;
        MainActivity.GOOGLE = true;
        ImageActivity.page_nr = 1;
        SettingsActivity.initSharedPrefs(RuntimeEnvironment.getApplication());
    }
}
