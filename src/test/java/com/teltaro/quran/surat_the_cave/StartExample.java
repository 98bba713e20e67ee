/*
 * Drives the splash screen and then the main screen in one Robolectric run with native graphics,
 * so drawing produces real pixels. The server lives for the try block, so the apps fetch must
 * finish inside it. The splash is idled for exactly splashDelay so that the start button appears
 * in its picture. The intent recorded from the button's click is then used to build MainActivity,
 * since Robolectric only records started activities and does not launch them.
 */
package com.teltaro.quran.surat_the_cave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.teltaro.quran.surat_the_cave.config.AppConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app under Robolectric as a person would (README: mvn test
 * -Dtest=StartExample), with stubs/apps.json served on 127.0.0.1 as the other-apps list, and
 * writes a picture of each screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        try (AppsServer server = new AppsServer()) {
            AppConfig.appsJsonUrl = server.url;
            startAndScreenshot();
        }
    }

    private void startAndScreenshot() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Exactly splashDelay ms makes the delayed reveal of the start button fall due and run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.splashDelay));
        screenshot(splash, "target/splash.png");

        splash.findViewById(R.id.btnStart).performClick();
        // Robolectric records the started intent instead of launching it; reusing the intent keeps
        // any extras it carries.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View apps = main.findViewById(R.id.rvApps);
        // Waits until the apps list is shown, then one more second lets posted layout and drawing
        // settle.
        AppsServer.idleUntil(() -> apps.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screenshot(main, "target/main.png");
    }

    private static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality value is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
