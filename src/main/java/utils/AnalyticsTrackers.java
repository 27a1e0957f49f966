/*
 * Holds one process-wide instance that builds and caches a Google Analytics tracker configured
 * from the app_tracker XML resource. getInstance creates the instance on its first call, and get
 * creates the APP tracker on first use and returns the cached one afterwards. Both methods are
 * synchronized, so concurrent first calls create just one of each.
 */
package utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import pl.weldevo.besttanks.R;

/**
 * Used to access the Google Analytics tracker.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }


    private static AnalyticsTrackers sInstance;

    public static synchronized AnalyticsTrackers getInstance(Context context) {
        if (sInstance == null) {
           sInstance = new AnalyticsTrackers(context);
        }
        return sInstance;
    }

    private final Context mContext;
    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();

    private AnalyticsTrackers(Context context) {
        // Keeps the application context, so the singleton does not hold on to the passed activity.
        mContext = context.getApplicationContext();
    }

    public synchronized Tracker get() {
        if (!mTrackers.containsKey(Target.APP)) {
            switch (Target.APP) {
                case APP:
                    Tracker tracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.app_tracker);
                    mTrackers.put(Target.APP, tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + Target.APP);
            }
        }
        // Every call after the first returns the same cached tracker.
        return mTrackers.get(Target.APP);
    }
}
