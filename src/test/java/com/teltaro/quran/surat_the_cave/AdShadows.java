/*
 * Robolectric shadows for the ads SDK's banner base view and its interstitial that replace network
 * loading with plain fields. Tests read those fields through Shadow.extract. Each real ad object
 * gets its own shadow instance, so the counters and request start empty for every new ad.
 */
package com.teltaro.quran.surat_the_cave;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: no ad server answers here, so these record the requests that the real ads SDK is
 * given, and let a test say that an interstitial has loaded.
 */
public class AdShadows {

    /**
     * The class is matched by name and marked as outside the Android SDK, since it comes from the
     * ads library.
     */
    @Implements(className = "com.google.android.gms.ads.BaseAdView", isInAndroidSdk = false)
    public static class Banner extends ShadowViewGroup {
        /**
         * Only the most recent request passed to loadAd is kept; each call overwrites the previous
         * one.
         */
        AdRequest request;

        @Implementation
        protected void loadAd(AdRequest request) {
            this.request = request;
        }
    }

    @Implements(value = InterstitialAd.class, isInAndroidSdk = false)
    public static class Interstitial {
        AdRequest request;
        /**
         * loads counts loadAd calls and shows counts show calls; both start at zero per ad.
         */
        int loads, shows;
        /**
         * isLoaded reports this flag, which stays false until a test sets it.
         */
        boolean loaded;

        @Implementation
        protected void loadAd(AdRequest request) {
            this.request = request;
            loads++;
        }

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            // Only counts the call; nothing is displayed and no listener is invoked.
            shows++;
        }
    }
}
