package com.mireza.foodthing;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitial ad: one is loaded ahead, shown on request, and the next is loaded once it closes.
 */
public class GAdv {

    private final InterstitialAd interstitial;

    public GAdv(Context context) {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.ad_unit_id));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewAd();
            }
        });
        requestNewAd();
    }

    private void requestNewAd() {
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded ad; with none loaded nothing shows and the game goes on.
     */
    public void showAD() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
