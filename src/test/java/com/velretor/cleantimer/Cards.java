package com.velretor.cleantimer;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Reads the HH MM SS cards (six TextSwitchers) that the stopwatch and timer screens show. */
public final class Cards {
    private Cards() {
    }

    /** "hh:mm:ss" as the cards show it. */
    public static String of(View screen) {
        return digit(screen, R.id.hours1) + digit(screen, R.id.hours2) + ":" + digit(screen, R.id.minutes1)
                + digit(screen, R.id.minutes2) + ":" + digit(screen, R.id.seconds1) + digit(screen, R.id.seconds2);
    }

    public static int seconds(View screen) {
        return seconds(of(screen));
    }

    /** The seconds an "hh:mm:ss" stands for. */
    public static int seconds(String shown) {
        String[] hms = shown.split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    /** The view of the page of the given fragment class. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not on screen");
    }

    private static String digit(View screen, int id) {
        return Host.text(screen.findViewById(id));
    }
}
