/*
 * Stand-in for the Google Mobile Ads full-screen ad. The ad service is not rebuilt: no ad is
 * fetched, so show has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /**
     * The unit id is dropped, where the library keeps it for loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
    }
}
