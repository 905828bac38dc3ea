/*
 * Each static helper opens the default SharedPreferences for the given context and then checks,
 * writes or removes a single key. Writes use apply(), so the in-memory value changes at once while
 * the write to disk is queued.
 */
package com.velretor.cleantimer.utils;

import android.content.Context;
import android.preference.PreferenceManager;

// Acceso estático a las preferencias compartidas por defecto
public class PreferenceUtils {

    public static boolean preferenceExists(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static void savePreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void deletePreference(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
}
