package com.teltaro.quran.surat_the_cave.application;

import a.m.a_2;
import a.m.b_2;

import android.content.Context;

import b.a.a.o;
import b.a.a.w.n;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.teltaro.quran.surat_the_cave.config.AppConfig;
import com.teltaro.quran.surat_the_cave.utils.TypefaceOverride;

/**
 * Keeps one process-wide instance and a request queue created on first use.
 */
public class StarterApplication extends b_2{

    public static final String TAG = StarterApplication.class.getSimpleName();
    private o requestQueue;
    private static StarterApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized StarterApplication getInstance() {
        return instance;
    }

    public o getRequestQueue() {
        // Built from the application context, so the queue does not hold on to an activity.
        if (requestQueue == null) {
            requestQueue = n.a(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(b.a.a.n<T> req) {
        req.b(TAG);
        getRequestQueue().a(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a_2.d(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // Runs in the application's onCreate, before any activity starts, so views created later
        // see the replaced font.
        String serif = "fonts/Tajawal-Light.ttf";
        TypefaceOverride.replaceFont(this, "SERIF", serif);

        //update consent info
        ConsentInformation.a(this).a(new String[]{AppConfig.publisherId}, new ConsentInfoUpdateListener() {

            @Override
            public void a(ConsentStatus consentStatus) {
            }

            @Override
            public void a(String s) { }
        });
    }
}
