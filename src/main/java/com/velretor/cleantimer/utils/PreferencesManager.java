package com.velretor.cleantimer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesManager {
    private static final String DEFAULT_RINGTONE = "defaultRingtone";
    private SharedPreferences Preferences;

    public PreferencesManager(Context context) {
        Preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // URI del tono por defecto elegido por el usuario, o null si no hay ninguno
    public String getDefaultRingtone() {
        return Preferences.getString(DEFAULT_RINGTONE, null);
    }
}
