/*
 * Walks the app from the splash screen into the audio list under Robolectric. The splash is built,
 * and the main looper is advanced by the splash delay so that the start button appears. The button
 * is then clicked. MainActivity is built from the exact intent the splash started, and each
 * RecyclerView row is checked by index against the parallel files, titles and authors string
 * arrays.
 */
package com.teltaro.quran.surat_the_cave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltaro.quran.surat_the_cave.config.AppConfig;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashStartsTheAudioListWithTitleAndReciterPerFile() {
        AppConfig.appsJsonUrl = "";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View start = splash.findViewById(R.id.btnStart);
        assertEquals(View.INVISIBLE, start.getVisibility());
        // Robolectric's clock moves only when told, so tasks posted with a delay run only once it
        // is advanced by at least that many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.splashDelay));
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        // Reusing this captured intent at setup passes any extras on to MainActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the pending main-looper work so the adapter has bound its rows before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = main.findViewById(R.id.rvAudios);
        String[] files = main.getResources().getStringArray(R.array.audios_files);
        String[] titles = main.getResources().getStringArray(R.array.audios_titles);
        String[] authors = main.getResources().getStringArray(R.array.audios_authors);
        // getChildCount counts only the rows laid out on screen, so this equality holds only while
        // every file's row fits.
        assertEquals(files.length, rows.getChildCount());
        for (int i = 0; i < files.length; i++) {
            View row = rows.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(authors[i], ((TextView) row.findViewById(R.id.tvAuthor)).getText().toString());
        }
    }
}
