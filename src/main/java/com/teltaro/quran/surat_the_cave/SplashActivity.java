/*
 * Shows the launch layout, reveals the start button after a delay, and on a tap launches
 * MainActivity and finishes itself. The delayed runnable and the click listener share the same
 * final button reference. onDestroy drops the pending reveal so it never runs against a destroyed
 * activity.
 */
package com.teltaro.quran.surat_the_cave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.teltaro.quran.surat_the_cave.config.AppConfig;

/**
 * The launcher screen, and where MainActivity's back press returns. The start button shows after
 * AppConfig.splashDelay ms and opens MainActivity; back here leaves the app.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * A Handler made with no Looper argument binds to the creating thread's looper, here the main
     * thread, so its runnables may touch views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final Button startButton = findViewById(R.id.btnStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing removes this screen from the back stack, so backing out of
                // MainActivity does not land here.
                finish();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startButton.setVisibility(View.VISIBLE);
            }
        }, AppConfig.splashDelay);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the button reveal.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
