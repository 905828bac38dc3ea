/*
 * Keeps two separate flags in the default preferences: one for a subscription and one for a
 * one-time purchase. Each flag is overwritten only by its own setter. getSubscriptionStatus ORs
 * them, so either flag alone is enough; a flag that was never written reads as false.
 */
package com.velretor.cleantimer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// Guarda si el usuario tiene una suscripción o un pago único
public class SubscriptionManager {
    private static final String IS_SUBSCRIBED = "is_subscribed";
    private static final String IS_PURCHASED = "is_purchased";
    private SharedPreferences Preferences;

    public SubscriptionManager(Context context) {
        Preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void saveSubscriptionStatus(boolean isSubscribed) {
        Preferences.edit().putBoolean(IS_SUBSCRIBED, isSubscribed).apply();
    }

    public void savePurchasedStatus(boolean isPurchased) {
        Preferences.edit().putBoolean(IS_PURCHASED, isPurchased).apply();
    }

    // Tengo una subscripción o pago
    public boolean getSubscriptionStatus() {
        return Preferences.getBoolean(IS_SUBSCRIBED, false) || Preferences.getBoolean(IS_PURCHASED, false);
    }
}
