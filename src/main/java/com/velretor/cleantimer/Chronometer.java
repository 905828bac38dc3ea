package com.velretor.cleantimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velretor.cleantimer.Fragments.ChronometerFragment;

/**
 * Cronómetro que corre en su propio hilo. Cuenta el tiempo transcurrido desde mStartTime y lo pasa
 * a la pantalla: a MainActivity si es su contexto, si no al ChronometerFragment que lo creó (el hilo
 * termina cuando esa actividad se destruye o ese fragmento deja su actividad). Guarda "startingTime"
 * al empezar y "PreviousTime" (milisegundos transcurridos) al detenerse, para que las pantallas lo
 * retomen.
 */
public class Chronometer implements Runnable {
    private static final long UPDATE_RATE_MS = 15;

    private Context mContext;
    private ChronometerFragment mFragment;
    private SharedPreferences Preferences;
    private long mStartTime;
    private volatile boolean mIsRunning = true;

    public Chronometer(Context context) {
        this(context, System.currentTimeMillis());
    }

    // startTime: instante tal que el tiempo transcurrido es ahora - startTime
    public Chronometer(Context context, long startTime) {
        mContext = context;
        if (!(context instanceof MainActivity)) {
            mFragment = ChronometerFragment.getInstance();
        }
        mStartTime = startTime;
        Preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void start() {
        mIsRunning = true;
    }

    public void stop() {
        mIsRunning = false;
        Preferences.edit().putLong("PreviousTime", System.currentTimeMillis() - mStartTime).apply();
    }

    public void reset() {
        mIsRunning = false;
    }

    @Override
    public void run() {
        Preferences.edit().putLong("startingTime", mStartTime).apply();
        while (mIsRunning && !Thread.currentThread().isInterrupted()) {
            long elapsed = System.currentTimeMillis() - mStartTime;
            int seconds = (int) (elapsed / 1000) % 60;
            int minutes = (int) ((elapsed / (1000 * 60)) % 60);
            int hours = (int) (elapsed / (1000 * 60 * 60));
            int milliseconds = (int) (elapsed % 1000);
            if (mContext instanceof MainActivity) {
                if (((MainActivity) mContext).isDestroyed()) {
                    return;
                }
                ((MainActivity) mContext).updateTimerText(seconds, minutes, hours, milliseconds);
            } else if (mFragment.isAdded()) {
                mFragment.updateStopwatchText(seconds, minutes, hours, milliseconds);
            } else {
                return;
            }
            try {
                Thread.sleep(UPDATE_RATE_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
