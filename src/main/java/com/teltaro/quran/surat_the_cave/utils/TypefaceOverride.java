/*
 * Loads a font from the app's assets and writes it by reflection into the named static field of
 * Typeface. If that field is missing or cannot be written, the error is logged and the static
 * default is left as it was.
 */
package com.teltaro.quran.surat_the_cave.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (such as SERIF) with a font from assets, so
 * views that ask for that face afterwards get the app's font.
 */
public class TypefaceOverride {

    public static void replaceFont(Context context, String staticTypefaceFieldName, String fontAssetName) {

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            // This lifts Java access checks before the write. Passing null as the receiver in set
            // addresses the static field, so no instance is needed.
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("TypefaceOverride", "Cannot replace " + staticTypefaceFieldName, e);
        }
    }
}
