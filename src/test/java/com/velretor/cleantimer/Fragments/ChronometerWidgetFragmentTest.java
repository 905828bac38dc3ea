/*
 * Robolectric tests of the stopwatch-widget settings tab inside FloatingWidgetsActivity.
 * openFirstTab builds the activity and picks out the ChronometerWidgetFragment's view. Each test
 * then drives that view through the WidgetUse and Host helpers and checks the default preferences,
 * tints, started activities, dialogs, toasts and the widget service. The tests cover stored
 * colours, transparency and switches, the unlock dialog, the overlay-permission request, leaving
 * the screen while creation is still pending, and the thirty-minute expiry of an unlock.
 */
package com.velretor.cleantimer.Fragments;

import static com.velretor.cleantimer.WidgetUse.overlay;
import static com.velretor.cleantimer.WidgetUse.pickColour;
import static com.velretor.cleantimer.WidgetUse.tint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.microsoft.appcenter.AppCenter;
import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.activities.AboutActivity;
import com.velretor.cleantimer.activities.FloatingWidgetsActivity;
import com.velretor.cleantimer.activities.MyIntroActivity;
import com.velretor.cleantimer.activities.PurchaseActivity;
import com.velretor.cleantimer.activities.TransformationActivity;
import com.velretor.cleantimer.services.WidgetStopwatchService;
import com.velretor.cleantimer.utils.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChronometerWidgetFragmentTest {
    /**
     * Rebuilt, along with tab, on every openFirstTab call.
     */
    private ActivityController<FloatingWidgetsActivity> screen;
    private View tab;
    /**
     * These are the same default preferences the app uses, so a test can seed values before
     * opening the tab and read back what the tab wrote.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());

    private void openFirstTab() {
        AppCenter.setNetworkRequestsAllowed(false);
        screen = Robolectric.buildActivity(FloatingWidgetsActivity.class).setup();
        Host.settle();
        // If several fragments match, the last one's view is used; if none matches, tab keeps the
        // view from any earlier call.
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChronometerWidgetFragment) {
                tab = fragment.getView();
            }
        }
    }

    @Test
    public void settingsAreStoredAndCreateShowsTheWidget() throws Exception {
        openFirstTab();
        // Colours are picked as ARGB ints and stored as #RRGGBB strings without alpha, so
        // 0xFF2196F3 becomes "#2196F3".
        pickColour(tab.findViewById(R.id.linearBackgroundColor), 0xFF2196F3);
        pickColour(tab.findViewById(R.id.linearVibration), 0xFFFFEB3B);
        Host.pass(Duration.ofMillis(3000));
        assertEquals("#2196F3", prefs.getString("StopwatchWidgetBackgroundColor", ""));
        assertEquals("#FFEB3B", prefs.getString("StopwatchWidgetTextColor", ""));
        // The background colour must reach both its flag and the preview's hour card, and the text
        // colour must reach both its flag and the preview digits.
        assertEquals(0xFF2196F3, tint(tab.findViewById(R.id.flag_backgroundColor)));
        assertEquals(0xFF2196F3, tint(tab.findViewById(R.id.hours_tt)));
        assertEquals(0xFFFFEB3B, tint(tab.findViewById(R.id.flag_textColor)));
        assertEquals(0xFFFFEB3B, ((TextView) tab.findViewById(R.id.TextViewSeconds2_one)).getCurrentTextColor());

        View slider = tab.findViewById(R.id.fluidSlider);
        // Only ACTION_DOWN is sent, at half the slider's width; the value must be stored from that
        // single event, with no move or up event.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 1, 0));
        assertEquals(127, prefs.getInt("StopwatchWidgetTransparency", 0));

        tab.findViewById(R.id.linearUnlockAnimations).performClick();
        // Confirming the unlock dialog must lead, in this environment, to a second dialog saying
        // the video could not be loaded.
        ShadowDialog.getLatestDialog().findViewById(R.id.fancyPositiveBtn).performClick();
        Host.settle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("The video could not be loaded", ((TextView) error.findViewById(R.id.fancyTitle)).getText().toString());

        // Each button is paired by index with the activity it must start; getNextStartedActivity
        // takes each intent off the queue before the next click.
        int[] buttons = {R.id.linearInstructions, R.id.fabButton_pin, R.id.btnSettings, R.id.btnInternalStopwatch};
        Class<?>[] screens = {MyIntroActivity.class, PurchaseActivity.class, AboutActivity.class, TransformationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tab.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        }

        // With overlay permission granted, create must bind the widget service, and the overlay
        // must then use the colours picked above.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<WidgetStopwatchService> service = Host.service(WidgetStopwatchService.class);
        tab.findViewById(R.id.create_floating_widget).performClick();
        Host.pass(Duration.ofMillis(3000));
        Host.deliverStart(service);
        assertFalse(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
        assertEquals(0xFF2196F3, tint(overlay().findViewById(R.id.hours)));
        assertEquals(0xFFFFEB3B, ((TextView) overlay().findViewById(R.id.TextViewSeconds2_one)).getCurrentTextColor());

        // A second create while the widget is up shows only a toast.
        tab.findViewById(R.id.create_floating_widget).performClick();
        assertEquals("A floating widget of this kind is already on the screen.", ShadowToast.getTextOfLatestToast());
        service.destroy();
    }

    @Test
    public void aSubscriberComesBackToStoredColoursSwitchesAndNoWait() throws Exception {
        // The values are seeded before the activity exists, so the tab must read them when it
        // opens; with the subscription flag set, the unlock row stays hidden.
        prefs.edit().putString("StopwatchWidgetBackgroundColor", "#2196F3").putString("StopwatchWidgetTextColor", "#FFEB3B").apply();
        new SubscriptionManager(Host.app()).saveSubscriptionStatus(true);
        openFirstTab();
        assertEquals(0xFF2196F3, tint(tab.findViewById(R.id.minutes_tt)));
        assertEquals(0xFFFFEB3B, tint(tab.findViewById(R.id.flag_textColor)));
        assertFalse(tab.findViewById(R.id.linearUnlockAnimations).isShown());

        // Each click toggles a switch and stores the change at once: animations end up off and
        // initial letters on.
        tab.findViewById(R.id.SwitchActiveAnimations).performClick();
        tab.findViewById(R.id.SwitchShowInitialLetters).performClick();
        assertFalse(prefs.getBoolean("StopwatchWidgetActiveAnimations", true));
        assertTrue(prefs.getBoolean("StopwatchWidgetShowInitialLetters", false));

        // The milliseconds colour is stored as #RRGGBB and applied to the preview's millisecond
        // text.
        pickColour(tab.findViewById(R.id.linearDurationTime), 0xFFF44336);
        assertEquals("#F44336", prefs.getString("StopwatchWidgetMillisecondsColor", ""));
        assertEquals(0xFFF44336, ((TextView) tab.findViewById(R.id.txtStopwatch)).getCurrentTextColor());
    }

    @Test
    public void createWithoutTheOverlayPermissionAsksForIt() {
        openFirstTab();
        shadowOf(Host.app()).clearStartedServices(); // what the activity itself binds on start (Play Core)
        ShadowSettings.setCanDrawOverlays(false);
        View create = tab.findViewById(R.id.create_floating_widget);
        create.performClick();
        // Without the permission, create opens the overlay settings screen for a result, with this
        // app's package in the data URI.
        ShadowActivity.IntentForResult ask = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals("package:com.velretor.cleantimer", ask.intent.getDataString());
        // After a cancelled result, a toast explains the refusal and create stays enabled for
        // another try.
        shadowOf(screen.get()).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Without the permission to draw over other apps no floating widget can be shown.", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isEnabled());

        // On the second try the permission is switched on before the OK result arrives. The
        // granted toast appears, but the result on its own starts no service.
        create.performClick();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Permission granted: you can create floating widgets.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void leavingWhileCreateWaitsOrAnAdLoadsStartsNothingAndDoesNotCrash() {
        openFirstTab();
        shadowOf(Host.app()).clearStartedServices(); // what the activity itself binds on start (Play Core)
        ShadowSettings.setCanDrawOverlays(true);
        // Create is pressed with permission and the unlock dialog is confirmed; then the activity
        // is destroyed while both are still pending. After 3000 ms no service may have started and
        // nothing may throw.
        tab.findViewById(R.id.create_floating_widget).performClick();
        tab.findViewById(R.id.linearUnlockAnimations).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fancyPositiveBtn).performClick();
        screen.pause().stop().destroy();
        Host.pass(Duration.ofMillis(3000));
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void anUnlockLastsThirtyMinutes() {
        // The unlock time is written as a local yyyy-MM-dd HH:mm:ss string.
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // An unlock from 29 minutes ago is still within thirty minutes, so the animations switch
        // must show.
        prefs.edit().putBoolean("StopwatchWidgetUnlockActiveAnimations", true)
                .putString("TimeUnlockStopwatchActiveAnimations", stamp.format(new Date(System.currentTimeMillis() - 29 * 60000))).apply();
        openFirstTab();
        assertTrue(tab.findViewById(R.id.SwitchActiveAnimations).isShown());

        // At 31 minutes the unlock has expired: the unlock row shows again, the switch is hidden
        // and the stored unlock flag is reset to false.
        prefs.edit().putString("TimeUnlockStopwatchActiveAnimations", stamp.format(new Date(System.currentTimeMillis() - 31 * 60000))).apply();
        // openFirstTab builds a new activity, so the tab rereads the changed time.
        openFirstTab();
        assertTrue(tab.findViewById(R.id.linearUnlockAnimations).isShown());
        assertFalse(tab.findViewById(R.id.SwitchActiveAnimations).isShown());
        assertFalse(prefs.getBoolean("StopwatchWidgetUnlockActiveAnimations", true));
    }
}
