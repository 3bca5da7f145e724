/*
 * Wraps AppLovin MAX so a screen can load and show one interstitial and one banner. initLibrary
 * sets MAX as the mediation provider and starts the SDK. getInstance builds a new, unshared object
 * on every call, so the ads it holds belong only to that object. loadInterstitialAds must come
 * before showInterstitial, and loadBannerAd before showBanner, since each show method uses the
 * field its load method sets.
 */
package com.elvirio;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;

/** Interstitial and banner ads through AppLovin MAX. */
public class Ads {
    private final Activity activity;
    private MaxInterstitialAd interstitialAd;
    private MaxAdView bannerView;

    private Ads(Activity activity) {
        this.activity = activity;
    }

    public static void initLibrary(Context context) {
        AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinSdk.initializeSdk(context);
    }

    public static Ads getInstance(Activity activity) {
        return new Ads(activity);
    }

    public Ads loadInterstitialAds(String adUnitId) {
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.loadAd();
        return this;
    }

    public void showInterstitial() {
        // An interstitial that has not finished loading is skipped without a retry.
        if (interstitialAd.isReady()) interstitialAd.showAd();
    }

    public Ads loadBannerAd(MaxAdView bannerView, MaxAdViewAdListener listener) {
        this.bannerView = bannerView;
        bannerView.setListener(listener);
        bannerView.loadAd();
        return this;
    }

    public Ads showBanner() {
        bannerView.setVisibility(View.VISIBLE);
        return this;
    }
}
