/*
 * Robolectric tests of MainActivity's player: playback, pause and seek, stop and shake, repeat,
 * speed, playlist mode, drag reordering, settings, and back. setUp blanks the apps URL, turns off
 * the static playlist mode, makes every track 125,000 ms long and adds an accelerometer for shake
 * detection. Tests click views and advance the paused main looper with idleFor, so playback time
 * is simulated clock time. State is read from views, from the static audios list and from the
 * private mediaPlayer field.
 */
package com.teltaro.quran.surat_the_cave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltaro.quran.surat_the_cave.config.AppConfig;
import com.teltaro.quran.surat_the_cave.utils.Preferences;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackParamsShadow.class)
public class PlayerTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView rows;

    @Before
    public void setUp() {
        AppConfig.appsJsonUrl = "";
        MainActivity.playlistMode = false;
        // 125,000 ms is 2 min 5 s, which appears below as "02:05".
        trackLength(125_000);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Added before any activity starts, so the activity finds a default accelerometer when it
        // registers its listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        rows = main.findViewById(R.id.rvAudios);
        // idle(0) runs only the tasks already due, without moving the clock.
        idle(0);
    }

    private static void trackLength(int millis) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(millis, 0));
    }

    private static void idle(long millis) {
        // Advances Robolectric's clock and runs the tasks that fall due, and the shadow player's
        // position moves with that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View row(int position) {
        // Rows that are not laid out have no view holder, so a far position throws
        // NullPointerException here.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapPlay(int position) {
        row(position).findViewById(R.id.ibPlay).performClick();
        idle(0);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle(0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Assumes the background is a plain ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(main, id);
    }

    private MediaPlayer player() throws Exception {
        // Reflection is needed because the field is private, and this string must match the
        // field's name.
        Field field = MainActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(main);
    }

    private void assertStopped() {
        assertEquals(View.GONE, main.findViewById(R.id.containerPlayerParent).getVisibility());
        for (int i = 0; i < MainActivity.audios.size(); i++) {
            assertFalse(MainActivity.audios.get(i).isPlaying());
        }
    }

    @Test
    public void playTapShowsTitleDurationAndProgressThenSecondTapStops() {
        start();
        tapPlay(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerPlayerParent).getVisibility());
        assertEquals("Opening verses", text(R.id.tvTitle));
        // "02:05" is the full 125,000 ms duration; after 5,000 ms of clock time the progress shows
        // "00:05".
        assertEquals("02:05", text(R.id.tvDuration));
        assertEquals(color(R.color.item_audio_selected_bg),
                ((CardView) row(0)).getCardBackgroundColor().getDefaultColor());
        idle(5000);
        assertEquals("00:05", text(R.id.tvProgress));

        // A second tap on the playing row stops playback and restores the main label as the title.
        tapPlay(0);
        assertStopped();
        assertEquals(main.getString(R.string.label_main), text(R.id.tvTitle));

        // 3,725,000 ms is 1 h 2 min 5 s, shown as "01:02:05", so hours appear only for long
        // tracks. The new length applies to players created after this call, such as the one for
        // row 1.
        trackLength(3_725_000);
        tapPlay(1);
        assertEquals("01:02:05", text(R.id.tvDuration));
    }

    @Test
    public void pauseResumesFromStoredPositionAndSeekBarSeeks() throws Exception {
        start();
        tapPlay(0);
        idle(3000);
        click(R.id.btnPause);
        assertFalse(player().isPlaying());
        assertFalse(main.findViewById(R.id.sbTime).isEnabled());
        assertEquals(main.getString(R.string.play), text(R.id.btnPause));
        // Trace: 3 s played, then a pause, then 4 s idle that must not count. After resuming, 1 s
        // more gives "00:04".
        idle(4000);

        click(R.id.btnPause);
        assertTrue(player().isPlaying());
        assertEquals(main.getString(R.string.pause), text(R.id.btnPause));
        idle(1000);
        assertEquals("00:04", text(R.id.tvProgress));

        SeekBar seekBar = main.findViewById(R.id.sbTime);
        // setProgress alone does not reach the activity, so the touch-release callback is called
        // directly to trigger the seek.
        seekBar.setProgress(60_000);
        main.onStopTrackingTouch(seekBar);
        idle(1500);
        // Seeking to 60,000 ms and playing 1,500 ms reaches 61.5 s, shown as "01:01", so the
        // display truncates seconds.
        assertEquals("01:01", text(R.id.tvProgress));
    }

    @Test
    public void stopButtonAndShakeResetThePlayer() {
        start();
        tapPlay(0);
        click(R.id.btnStop);
        assertStopped();

        tapPlay(1);
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Six readings of (20, 20, 20), about 34.6 m/s² in magnitude, spaced 100 ms apart in
        // nanosecond timestamps, are expected to count as a shake.
        for (int i = 0; i < 6; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {20, 20, 20})
                    .setTimestamp(i * 100_000_000L).build());
        }
        idle(0);
        assertStopped();

        controller.destroy();
        // Destroying the activity must unregister its accelerometer listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void repeatTogglesLoopingWithItsToast() throws Exception {
        start();
        tapPlay(0);
        click(R.id.btnRepeat);
        assertTrue(player().isLooping());
        assertEquals(color(R.color.player_btn_selected_bg), background(R.id.btnRepeat));
        // Checks both the toast text and that it sits in the custom layout's tvToast.
        assertTrue(ShadowToast.showedCustomToast(main.getString(R.string.repeat_on), R.id.tvToast));

        click(R.id.btnRepeat);
        assertFalse(player().isLooping());
        assertEquals(color(R.color.player_btn_bg), background(R.id.btnRepeat));
        assertTrue(ShadowToast.showedCustomToast(main.getString(R.string.repeat_off), R.id.tvToast));
    }

    @Test
    public void speedButtonsSetSlowAndFastAndToggleBackToNormal() throws Exception {
        start();
        tapPlay(0);
        click(R.id.btnSpeedSlow);
        assertEquals(0.75f, player().getPlaybackParams().getSpeed(), 0);
        assertEquals(color(R.color.player_btn_selected_bg), background(R.id.btnSpeedSlow));

        // Fast replaces slow rather than stacking, so slow's button returns to the normal
        // background.
        click(R.id.btnSpeedFast);
        assertEquals(1.25f, player().getPlaybackParams().getSpeed(), 0);
        assertEquals(color(R.color.player_btn_bg), background(R.id.btnSpeedSlow));
        assertEquals(color(R.color.player_btn_selected_bg), background(R.id.btnSpeedFast));

        // Tapping the active speed again returns playback to 1.0x.
        click(R.id.btnSpeedFast);
        assertEquals(1.0f, player().getPlaybackParams().getSpeed(), 0);
        assertEquals(color(R.color.player_btn_bg), background(R.id.btnSpeedFast));
    }

    @Test
    public void playlistModeNumbersRowsAndPlaysOnToTheLastThenBackLeavesIt() {
        start();
        click(R.id.ibPlaylist);
        assertTrue(MainActivity.playlistMode);
        assertTrue(ShadowToast.showedCustomToast(main.getString(R.string.playlist_on), R.id.tvToast));
        // In playlist mode, titles gain a "1. " style prefix and a lock icon appears.
        assertEquals("1. Opening verses", ((TextView) row(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivLock).getVisibility());
        dragFirstRowToThird();
        // The drag leaves the order unchanged, so rows are expected to be locked in playlist mode.
        assertEquals("Opening verses", MainActivity.audios.get(0).getTitle());

        tapPlay(0);
        assertEquals(View.GONE, main.findViewById(R.id.btnRepeat).getVisibility());
        // Each 125,000 ms step ends one track. Tracks 0, 1 and 2 play in turn, and playback stops
        // after the third.
        idle(125_000);
        assertEquals("Middle verses", text(R.id.tvTitle));
        assertTrue(MainActivity.audios.get(1).isPlaying());
        idle(125_000);
        assertEquals("Closing verses", text(R.id.tvTitle));
        idle(125_000);
        assertStopped();

        // Back in playlist mode only leaves that mode; the activity keeps running.
        main.onBackPressed();
        idle(0);
        assertFalse(MainActivity.playlistMode);
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, row(0).findViewById(R.id.ivLock).getVisibility());
    }

    /** A long press on the first row, then a drag down to the bottom of the third. */
    private void dragFirstRowToThird() {
        View first = row(0);
        // The gesture starts at the centre of the first row and ends at the bottom of the third.
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        float to = row(2).getBottom();
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 1,000 ms exceeds the long-press timeout, so the drag starts before any move.
        idle(1000);
        for (int step = 1; step <= 10; step++) {
            long now = SystemClock.uptimeMillis();
            // Ten evenly spaced moves, 50 ms apart, all share the down time as one gesture
            // requires.
            rows.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x,
                    y + (to - y) * step / 10, 0));
            idle(50);
        }
        long up = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, to, 0));
        idle(1000);
    }

    @Test
    public void longPressDragMovesRowAndOrderNumbersFollow() {
        start();
        dragFirstRowToThird();

        // After the drag, the first track sits at index 2, and every order field is renumbered
        // 1..n to match the list positions.
        assertEquals("Opening verses", MainActivity.audios.get(2).getTitle());
        for (int i = 0; i < MainActivity.audios.size(); i++) {
            assertEquals(i + 1, MainActivity.audios.get(i).getOrder());
        }
    }

    @Test
    public void countdownScreenOnAndVibrateSettingsAreRead() {
        start();
        // Defaults: the keep-screen-on flag is set, and a stop tap vibrates for 5 ms.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        click(R.id.btnStop);
        assertEquals(5, shadowOf(vibrator).getMilliseconds());

        Preferences prefs = new Preferences(main);
        prefs.setCountdownOnMode(true);
        prefs.setScreenOnMode(false);
        prefs.setVibrateMode(false);
        // Preferences are read when the activity is created, so a new activity is started to apply
        // them.
        main.finish();
        start();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ShadowVibrator.reset();
        tapPlay(0);
        idle(5000);
        // With countdown on, 5 s into a 125 s track shows the remaining 120 s as "02:00".
        assertEquals("02:00", text(R.id.tvProgress));
        // The reset clears the earlier 5 ms, so 0 shows that no vibration happened with vibrate
        // off.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void backPressStopsPlaybackAndOpensSplash() throws Exception {
        start();
        tapPlay(0);
        // Outside playlist mode, back hides the player, nulls the player field, opens
        // SplashActivity and finishes.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.containerPlayerParent).getVisibility());
        assertEquals(null, player());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
