// Stand-in for the Google Mobile Ads SDK's ad sizes, which the registries here don't serve.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * BANNER carries no size in this stub, unlike the SDK's 320 by 50 dp banner.
     */
    public static final AdSize BANNER = new AdSize();
}
