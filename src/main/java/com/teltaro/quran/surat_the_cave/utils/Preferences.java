/*
 * Wraps one private SharedPreferences file that holds the app settings: app colour, last audio,
 * click counters for the main and splash screens, and on/off switches for countdown, screen-on,
 * shake, vibrate and showing other apps. Every setter writes through one shared editor and commits
 * at once, so the value is stored when the call returns. Every getter gives its own default when
 * the key is absent.
 */
package com.teltaro.quran.surat_the_cave.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.teltaro.quran.surat_the_cave.R;

public class Preferences {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    public Preferences(Context context){

        prefs = context.getSharedPreferences("com.teltaro.quran.surat_the_cave", Context.MODE_PRIVATE);
        // One editor is reused for all writes; each setter commits right after its put, so no
        // change waits on a later call.
        editor = prefs.edit();

        this.context = context;
    }

    public String getAppColor(){

        // With no stored colour, the default is "#" plus the hex of the resource's ARGB int, so
        // 0xFF3F51B5 gives "#ff3f51b5", an eight-digit form that Color.parseColor accepts.
        return prefs.getString("COLOR_APP", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_default)));
    }

    public void setLastAudio(int audioId){

        editor.putInt("LAST_AUDIO", audioId);
        // commit writes on the calling thread and blocks until the write is done, unlike apply.
        editor.commit();
    }

    public void setCountdownOnMode(boolean value){

        editor.putBoolean("COUNTDOWN_ON_MODE", value);
        editor.commit();
    }

    public int getLastAudio(){

        // Returns 0 when no audio has been saved yet.
        return prefs.getInt("LAST_AUDIO", 0);
    }

    public void setTotalItemClickInMain(int value){

        editor.putInt("TOTAL_ITEM_CLICK_IN_MAIN", value);
        editor.commit();
    }

    public void setScreenOnMode(boolean value){

        editor.putBoolean("SCREEN_ON_MODE", value);
        editor.commit();
    }

    public int getTotalItemClickInMain(){

        // The main-screen counter starts at 3 when unset, while the splash counter starts at 0.
        return prefs.getInt("TOTAL_ITEM_CLICK_IN_MAIN", 3);
    }

    public void setTotalItemClickInSplash(int value){

        editor.putInt("TOTAL_ITEM_CLICK_IN_SPLASH", value);
        editor.commit();
    }

    public void setShakeOnMode(boolean value){

        editor.putBoolean("SHAKE_ON_MODE", value);
        editor.commit();
    }

    public int getTotalItemClickInSplash(){

        return prefs.getInt("TOTAL_ITEM_CLICK_IN_SPLASH", 0);
    }

    public void setShowOtherApps(boolean value){

        editor.putBoolean("SHOW_OTHER_APPS", value);
        editor.commit();
    }

    public void setVibrateMode(boolean value){

        editor.putBoolean("VIBRATE_MODE", value);
        editor.commit();
    }

    public boolean isShowOtherApps(){

        // Showing other apps, screen-on, shake and vibrate default to true; countdown defaults to
        // false.
        return prefs.getBoolean("SHOW_OTHER_APPS", true);
    }

    public boolean isCountdownOnMode(){

        return prefs.getBoolean("COUNTDOWN_ON_MODE", false);
    }

    public boolean isScreenOnMode(){

        return prefs.getBoolean("SCREEN_ON_MODE", true);
    }

    public boolean isShakeOnMode(){

        return prefs.getBoolean("SHAKE_ON_MODE", true);
    }

    public boolean isVibrateMode(){

        return prefs.getBoolean("VIBRATE_MODE", true);
    }
}
