/*
 * Keeps one app-wide manager whose fields carry ad state from the splash screen into later
 * screens. The full-screen flow needs this order: getInstance with the splash, then
 * splashScreenOnCreate to start the load, then waitOrShowFullScreen with the next screen's intent.
 * The load's outcome and that call may arrive in either order, and whichever comes second moves
 * on: a loaded ad is shown and leaving waits for its close, while a failure leaves at once.
 * Banners are separate: each resuming screen calls getInstance, then onBannerAdResume with its own
 * layout.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the app's ads: a full-screen ad while the splash screen is up, and a banner in the
 * adsLayout of each screen that resumes.
 */
public final class AdmobManager {

    // Placeholder ad unit ids.
    private static final String FULL_SCREEN_AD_UNIT_ID = "full-screen-ad-unit-id";
    private static final String BANNER_AD_UNIT_ID = "banner-ad-unit-id";

    /**
     * Created lazily under the class lock in getInstance and never cleared, so it outlives every
     * activity.
     */
    private static AdmobManager sInstance;

    /**
     * One manager for the whole app; it works on the activity given last.
     */
    public static synchronized AdmobManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new AdmobManager();
        }
        // Rebound on every call, so new banners are made for whichever screen called last.
        sInstance.mActivity = activity;
        return sInstance;
    }

    private Activity mActivity;
    private Activity mSplash;
    private InterstitialAd mFullScreenAd;
    private boolean mFullScreenFailed;
    private Intent mNextIntent;
    private AdView mBanner;

    /**
     * Starts loading the full-screen ad for the splash screen, the activity given last.
     */
    public void splashScreenOnCreate(Context context) {
        // Captured now because later screens rebind mActivity; leaveSplash must start from and
        // finish this splash, not them.
        mSplash = mActivity;
        // The instance outlives earlier splashes, so leftover failure and intent state is cleared
        // before the new load.
        mFullScreenFailed = false;
        mNextIntent = null;
        mFullScreenAd = new InterstitialAd(context);
        mFullScreenAd.setAdUnitId(FULL_SCREEN_AD_UNIT_ID);
        mFullScreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A null mNextIntent means waitOrShowFullScreen has not run yet; the ad then stays
                // loaded until that call shows it.
                if (mNextIntent != null) {
                    mFullScreenAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Recorded so that a later waitOrShowFullScreen leaves at once rather than waiting
                // for an outcome that has already come.
                mFullScreenFailed = true;
                if (mNextIntent != null) {
                    leaveSplash();
                }
            }

            @Override
            public void onAdClosed() {
                // After a successful load, the ad's close is the only path that leaves the splash.
                leaveSplash();
            }
        });
        mFullScreenAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the full-screen ad if it loaded and starts next when it is closed; without an ad,
     * starts next at once. While the ad still loads, waits for the load's end.
     */
    public void waitOrShowFullScreen(Intent next) {
        mNextIntent = next;
        // Three cases: loaded shows now and leaves on close; failed leaves now; still loading only
        // stores next, and the listener acts when the load ends. splashScreenOnCreate must have
        // run first, since mFullScreenAd is read here.
        if (mFullScreenAd.isLoaded()) {
            mFullScreenAd.show();
        } else if (mFullScreenFailed) {
            leaveSplash();
        }
    }

    private void leaveSplash() {
        mSplash.startActivity(mNextIntent);
        mSplash.finish();
    }

    /**
     * Puts a banner into adsLayout and loads it; a banner already in that layout is resumed.
     */
    public void onBannerAdResume(RelativeLayout adsLayout) {
        // Only the same layout with its banner still attached is resumed; no banner yet, or a
        // different layout, makes a new AdView for the current activity, and mBanner then points
        // at that one.
        if (mBanner != null && mBanner.getParent() == adsLayout) {
            mBanner.resume();
            return;
        }
        mBanner = new AdView(mActivity);
        mBanner.setAdSize(AdSize.BANNER);
        mBanner.setAdUnitId(BANNER_AD_UNIT_ID);
        adsLayout.addView(mBanner);
        mBanner.loadAd(new AdRequest.Builder().build());
    }
}
