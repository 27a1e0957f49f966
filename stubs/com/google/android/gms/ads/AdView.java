// Stand-in for the Google Mobile Ads SDK's banner view, which the registries here don't serve:
// an empty view that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no ad to show, the banner takes no room.
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing in this stub; the SDK's loadAd fetches a banner ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }
}
