/*
 * Robolectric tests of MainActivity's other-apps list. Each test starts an AppsServer, points
 * AppConfig at it, empties MainActivity's static apps list and sets the network country to "eg".
 * start builds the activity and waits until the apps button turns visible, which is taken as the
 * sign that the list was fetched. The tests cover which apps are listed, the show/hide toggle kept
 * in Preferences, hiding on a request error, and the install-or-run dialog.
 */
package com.teltaro.quran.surat_the_cave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltaro.quran.surat_the_cave.config.AppConfig;
import com.teltaro.quran.surat_the_cave.utils.Preferences;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    private AppsServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new AppsServer();
        AppConfig.appsJsonUrl = server.url;
        // The list is a static field, so it survives between tests in one process. Clearing it
        // makes each test depend on its own fetch.
        Field apps = MainActivity.class.getDeclaredField("apps");
        apps.setAccessible(true);
        ((ArrayList<?>) apps.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("eg");
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's server binds afresh.
        server.close();
    }

    private void start() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View appsButton = main.findViewById(R.id.ibApps);
        // Visibility of the apps button is the readiness signal; a timeout only shows up in the
        // assertions that follow.
        AppsServer.idleUntil(() -> appsButton.getVisibility() == View.VISIBLE);
    }

    private RecyclerView appRows() {
        return main.findViewById(R.id.rvApps);
    }

    private String title(int row) {
        return ((TextView) appRows().getChildAt(row).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void keptAppsAreListedAndTheAppsButtonTogglesAndRemembersTheList() throws Exception {
        start();
        View container = main.findViewById(R.id.containerApps);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Exactly two rows are expected, in this order.
        assertEquals(2, appRows().getChildCount());
        assertEquals("Morning Remembrance", title(0));
        assertEquals("Names Recitation", title(1));

        main.findViewById(R.id.ibApps).performClick();
        assertEquals(View.GONE, container.getVisibility());
        // Hiding is persisted in Preferences. The second start reads it and keeps the list hidden
        // until the button is tapped again.
        assertFalse(new Preferences(main).isShowOtherApps());
        start();
        assertEquals(View.GONE, main.findViewById(R.id.containerApps).getVisibility());
        main.findViewById(R.id.ibApps).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerApps).getVisibility());
    }

    @Test
    public void requestErrorHidesTheList() throws Exception {
        // This path is outside the server's context, so the request gets a 404 and is expected to
        // hide the container.
        AppConfig.appsJsonUrl = server.url.replace("apps.json", "missing.json");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View container = main.findViewById(R.id.containerApps);
        AppsServer.idleUntil(() -> container.getVisibility() == View.GONE);
        // Asserted again because idleUntil returns on timeout without failing.
        assertEquals(View.GONE, container.getVisibility());
    }

    /** No store app is installed: a market link finds no activity, an https link a browser. */
    static void onlyABrowserOpensLinks(Activity activity) {
        // With activity checking on, starting an intent that resolves to no activity fails. With
        // no store app present, market: links fail this way.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addDataScheme("https");
        // CATEGORY_DEFAULT is required because implicit intents passed to startActivity only match
        // filters that declare it.
        https.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, https);
    }

    private Dialog tapApp(int row) {
        appRows().getChildAt(row).findViewById(R.id.containerApp).performClick();
        // Returns the dialog most recently shown by the tap.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void appDialogOffersInstallOrRunAndConfirmOpensStoreOrApp() throws Exception {
        start();
        onlyABrowserOpensLinks(main);
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        String names = "com.example.names_recitation";
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + names));

        // Row 1's app is not installed, so the message is its description plus the install text.
        // Confirm must open the https store page, because the market link finds no activity.
        Dialog dialog = tapApp(1);
        assertEquals("The names, recited.\n" + main.getString(R.string.install_app_message),
                ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

        dialog = tapApp(0);
        assertEquals("Daily remembrance with audio.\n" + main.getString(R.string.install_app_message),
                ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        // Exit starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        String morning = "com.example.morning_remembrance";
        PackageInfo installed = new PackageInfo();
        installed.packageName = morning;
        // Installs the package and gives it a MAIN/LAUNCHER activity so it has a launch entry
        // point. The same row then switches to the run message, and confirm starts that component.
        packages.installPackage(installed);
        ComponentName launcher = new ComponentName(morning, "Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main_ = new IntentFilter(Intent.ACTION_MAIN);
        main_.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main_);
        dialog = tapApp(0);
        assertEquals(main.getString(R.string.run_app_message),
                ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
    }
}
