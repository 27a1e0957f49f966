/*
 * Robolectric tests for two pieces other classes rely on: the analytics tracker, which must be
 * created once and then handed back unchanged, and ObservableScrollView, which must report each
 * scroll change with its offsets.
 */
package pl.weldevo.besttanks;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.AnalyticsTrackers;

/** The classes that other code calls. */
@RunWith(RobolectricTestRunner.class)
public class CallsForOtherCodeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appTrackerIsMadeOnceAndKept() {
        Tracker tracker = AnalyticsTrackers.getInstance(context).get();
        assertNotNull(tracker);
        // assertSame rather than assertEquals: the second getInstance must return the very same
        // Tracker object.
        assertSame(tracker, AnalyticsTrackers.getInstance(context).get());
    }

    @Test
    public void scrollViewReportsEachScrollChange() {
        ObservableScrollView scrollView = new ObservableScrollView(context);
        View content = new View(context);
        // A 1000 px tall child in a 100 px viewport leaves 900 px of scroll range, so offsets 40
        // and 70 are reached without clamping.
        content.setMinimumHeight(1000);
        scrollView.addView(content);
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Without measure and layout the child would have zero height, and ScrollView.scrollTo
        // would clamp both offsets to 0 and report nothing.
        scrollView.layout(0, 0, 100, 100);
        // Slots: number of calls, then the last x, y, oldx and oldy.
        final int[] reported = new int[5];
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView view) {
            }

            @Override
            public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
                assertSame(scrollView, view);
                reported[0]++;
                reported[1] = x;
                reported[2] = y;
                reported[3] = oldx;
                reported[4] = oldy;
            }
        });
        scrollView.scrollTo(0, 40);
        scrollView.scrollTo(0, 70);
        // Two reports; the last moves y from 40 to 70 while x stays 0.
        assertArrayEquals(new int[] {2, 0, 70, 0, 40}, reported);
    }
}
