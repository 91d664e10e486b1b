/*
 * Keeps one shared interstitial ad and shows banner and interstitial ads through the Google Mobile
 * Ads SDK. loadInterstitial must run first: it reads the ad unit id, creates the static
 * interstitial and reloads it each time the ad is closed, so another is ready. showRandomly shows
 * that preloaded ad only once it has loaded. showInterstitial instead loads a separate ad with the
 * saved unit id and shows it as soon as it arrives. All state is static, so every caller shares
 * it.
 */
package com.torlarex.Man.Hair.Mustache.Style.imaging;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.torlarex.Man.Hair.Mustache.Style.R;

import java.util.Random;

public class AdManager {
    private static AdManager instance;
    public static InterstitialAd interstitialAd;
    public static String adUnitId;

    public static boolean adReady;

    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    public void loadInterstitial(Context context) {
        adUnitId = context.getResources().getString(R.string.interstitial_adid);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * A count of 1 always tries to show the ad; otherwise nextInt(currentCount) must equal 1, so a
     * count of 3 gives one chance in three. The count must be positive, since nextInt rejects zero
     * or less. An ad not yet loaded is skipped, not queued.
     */
    public void showRandomly(int currentCount) {
        Random random = new Random();
        if (currentCount == 1) {
            InterstitialAd ad = getInterstitial();
            if (ad != null) {
                if (ad.isLoaded()) {
                    ad.show();
                }
            }
        } else if (random.nextInt(currentCount) == 1) {
            InterstitialAd ad = getInterstitial();
            if (ad != null) {
                if (ad.isLoaded()) {
                    ad.show();
                }
            }
        }
    }

    public InterstitialAd getInterstitial() {
        return interstitialAd;
    }

    public void showInterstitial(final Context context) {

        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.loadAd(new AdRequest.Builder().build());
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    public void loadBanner(final AdView adView) {
        // The banner stays hidden until onAdLoaded makes it visible, so a failed request leaves no
        // empty banner space.
        adView.setVisibility(View.GONE);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
}
