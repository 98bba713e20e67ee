/*
 * Robolectric tests of MainActivity's rate dialog, banner, interstitial and consent handling. They
 * run with the ad shadows and the playback-params shadow, and with the two ad classes instrumented
 * so that their methods route to the shadows. Each test builds a fresh activity and idles the main
 * looper. It reaches the banner as the ad container's first child and the interstitial through
 * MainActivity's private field. Assertions read what the shadows recorded: the last ad request,
 * and the load and show counts.
 */
package com.teltaro.quran.surat_the_cave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.teltaro.quran.surat_the_cave.config.AppConfig;
import com.teltaro.quran.surat_the_cave.utils.Preferences;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdShadows.Banner.class, AdShadows.Interstitial.class, PlaybackParamsShadow.class},
        instrumentedPackages = {"com.google.android.gms.ads.BaseAdView", "com.google.android.gms.ads.InterstitialAd"})
public class AdsTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // playlistMode is static on MainActivity, so it is reset here; otherwise a value left by
        // an earlier test would carry over. Every data source reports a 125,000 ms track with no
        // preparation delay.
        AppConfig.appsJsonUrl = "";
        MainActivity.playlistMode = false;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(125_000, 0));
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work already posted to the main looper so the ads and the list are set up
        // before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup adContainer() {
        return main.findViewById(R.id.containerAds);
    }

    private AdView banner() {
        // Assumes the banner is the container's first child; any other layout makes this cast
        // fail.
        return (AdView) adContainer().getChildAt(0);
    }

    private InterstitialAd interstitial() throws Exception {
        // Reflection is needed because the field is private, and this string must match the
        // field's name in MainActivity.
        Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(main);
    }

    private static String npa(AdRequest request) {
        // Yields null when no AdMob extras bundle is attached. Otherwise it yields the bundle's
        // "npa" value, which is expected to be "1" for non-personalized consent.
        return request.getNetworkExtrasBundle(AdMobAdapter.class) == null ? null
                : request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void rateDialogColoursTheAppNameAndConfirmOpensThisAppsStorePage() {
        start();
        main.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tvContent);
        String name = main.getString(R.string.app_name);
        String message = String.format(main.getString(R.string.vote_message), name);
        assertEquals(message, content.getText().toString());
        Spanned spanned = (Spanned) content.getText();
        // The last character of the app name must carry the accent colour. The character just
        // after the name, and the first character of the message, must carry the base dialog
        // colour.
        int at = message.indexOf(name);
        assertEquals(ContextCompat.getColor(main, R.color.dialog_accent_color), colourAt(spanned, at + name.length() - 1));
        assertEquals(ContextCompat.getColor(main, R.color.dialog_color), colourAt(spanned, at + name.length()));
        assertEquals(ContextCompat.getColor(main, R.color.dialog_color), colourAt(spanned, 0));

        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
        // Before any activity checking is enabled, the market URI is started as-is.
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()),
                shadowOf(main).getNextStartedActivity().getData());

        // From here a market: intent resolves to no activity. The same confirm is expected to fall
        // back to the https store page.
        AppsTest.onlyABrowserOpensLinks(main);
        main.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()),
                shadowOf(main).getNextStartedActivity().getData());

        main.findViewById(R.id.fab).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        // Exit must start nothing, so the queue of started activities is empty.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static int colourAt(Spanned text, int index) {
        // If several ForegroundColorSpans cover the character, the last one returned is taken as
        // the effective colour. If none covers it, the index -1 throws.
        ForegroundColorSpan[] spans = text.getSpans(index, index + 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    @Test
    public void bannerFollowsItsListenerAndInterstitialShowsOnEverySeventhPlayTapWhenLoaded() throws Exception {
        start();
        assertEquals(AppConfig.bannerAdUnit, banner().getAdUnitId());
        // Trace of the listener: a failure hides the container and a load shows it. A failure
        // followed by onAdOpened leaves it visible, so opening wins over the earlier failure.
        banner().getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals(View.GONE, adContainer().getVisibility());
        banner().getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, adContainer().getVisibility());
        banner().getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        banner().getAdListener().onAdOpened();
        assertEquals(View.VISIBLE, adContainer().getVisibility());

        InterstitialAd interstitial = interstitial();
        AdShadows.Interstitial ad = Shadow.extract(interstitial);
        assertEquals(AppConfig.interstitialAdUnit, interstitial.getAdUnitId());
        // Exactly one interstitial load is made at start.
        assertEquals(1, ad.loads);
        RecyclerView rows = main.findViewById(R.id.rvAudios);
        Preferences prefs = new Preferences(main);
        // The stored counter is preset to 6, so the tap below is the 7th. The ad is not loaded, so
        // nothing is shown.
        prefs.setTotalItemClickInMain(6);
        tapPlay(rows);
        assertEquals(0, ad.shows);

        ad.loaded = true;
        // Taps 8 to 15 with the ad loaded: shows stays 0 until tap 14, the next multiple of 7,
        // then becomes 1. The skipped 7th tap is not retried at tap 8.
        for (int tap = 8; tap <= 15; tap++) {
            tapPlay(rows);
            assertEquals(tap < 14 ? 0 : 1, ad.shows);
        }
        // 15 confirms that each tap raised the stored counter exactly once, whether or not an ad
        // showed.
        assertEquals(15, prefs.getTotalItemClickInMain());
        interstitial.getAdListener().onAdClosed();
        // Closing the interstitial is expected to request the next one, taking loads from 1 to 2.
        assertEquals(2, ad.loads);
    }

    private static void tapPlay(RecyclerView rows) {
        rows.getChildAt(0).findViewById(R.id.ibPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nonPersonalizedConsentAddsTheNpaExtraToEveryAdRequest() throws Exception {
        ConsentInformation consent = ConsentInformation.getInstance(null);
        // Consent is set before start because the ad requests are expected to be built while the
        // activity starts up.
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        start();
        assertNull(npa(((AdShadows.Banner) Shadow.extract(banner())).request));
        assertNull(npa(((AdShadows.Interstitial) Shadow.extract(interstitial())).request));

        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        // A second start builds a new activity with new ad objects, so fresh shadows record
        // requests made under the new status.
        start();
        assertEquals("1", npa(((AdShadows.Banner) Shadow.extract(banner())).request));
        AdShadows.Interstitial ad = Shadow.extract(interstitial());
        assertEquals("1", npa(ad.request));
        interstitial().getAdListener().onAdClosed();
        // The reload after closing overwrites ad.request, so this checks that the new request also
        // carries npa.
        assertEquals("1", npa(ad.request));
    }
}
