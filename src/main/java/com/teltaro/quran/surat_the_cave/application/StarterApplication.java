/*
 * Sets up the process-wide application object. On create it stores itself in a static field for
 * getInstance, replaces the SERIF typeface with a bundled font and asks the consent library to
 * refresh consent for the configured publisher ID. It also creates one Volley request queue on
 * first use, shared by every request added through addToRequestQueue, with each request tagged by
 * the class name.
 */
package com.teltaro.quran.surat_the_cave.application;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.teltaro.quran.surat_the_cave.config.AppConfig;
import com.teltaro.quran.surat_the_cave.utils.TypefaceOverride;

public class StarterApplication extends MultiDexApplication {

    public static final String TAG = StarterApplication.class.getSimpleName();
    private RequestQueue requestQueue;
    private static StarterApplication instance;

    public static synchronized StarterApplication getInstance() {
        // Returns null until onCreate has stored the instance.
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created on first use; the application context keeps the queue from holding on to any
            // activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // All requests carry the same tag, so they can be cancelled together by that tag.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded from then on.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        TypefaceOverride.replaceFont(this, "SERIF", "fonts/Tajawal-Light.ttf");

        //update consent info
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{AppConfig.publisherId}, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) { }
        });
    }
}
