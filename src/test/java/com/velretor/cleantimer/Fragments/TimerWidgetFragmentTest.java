/*
 * Drives the floating timer's settings tab inside its real activity. Each test opens tab 1, then
 * works the duration keypad, the Create button or the unlock dialog. It then checks the keypad's
 * digits, the duration ints in default preferences, the tab's and the overlay's views, and what
 * was started. Waits are simulated main-looper time through Host.pass, followed by a short real
 * pause in Host.settle.
 */
package com.velretor.cleantimer.Fragments;

import static com.velretor.cleantimer.WidgetUse.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.microsoft.appcenter.AppCenter;
import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.activities.FloatingWidgetsActivity;
import com.velretor.cleantimer.services.WidgetTimerService;
import com.velretor.cleantimer.services.WidgetTimerServiceTest;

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

import java.time.Duration;

/** Job 4: the floating timer's settings tab (tab 1 of FloatingWidgetsActivity). */
@RunWith(RobolectricTestRunner.class)
public class TimerWidgetFragmentTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());

    /**
     * Set by openTimerTab and kept so a test can pause, stop and destroy that activity.
     */
    private ActivityController<FloatingWidgetsActivity> screen;

    private TimerWidgetFragment openTimerTab() {
        // Turns off AppCenter network requests before the activity is built.
        AppCenter.setNetworkRequestsAllowed(false);
        screen = Robolectric.buildActivity(FloatingWidgetsActivity.class).setup();
        FloatingWidgetsActivity activity = screen.get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Lets the pager create the tab's fragment before the search; false switches pages without
        // a scroll animation.
        Host.settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TimerWidgetFragment) return (TimerWidgetFragment) fragment;
        }
        throw new AssertionError("no floating timer tab");
    }

    /** Opens the duration row's keypad and presses the keys given as digits. */
    private static Dialog typeOnKeypad(View tab, String digits) {
        tab.findViewById(R.id.linearDurationTime).performClick();
        Host.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] rows = {R.id.first, R.id.second, R.id.third};
        int[] keys = {R.id.key_left, R.id.key_middle, R.id.key_right};
        for (char c : digits.toCharArray()) {
            int d = c - '0';
            // Maps a digit onto a phone-style grid where 1 to 9 fill three rows of three. So 5
            // gives row (5-1)/3 = 1, the second, and key (5-1)%3 = 1, the middle. 0 is the middle
            // key of the fourth row. Only '0' to '9' are expected.
            View row = picker.findViewById(d == 0 ? R.id.fourth : rows[(d - 1) / 3]);
            row.findViewById(d == 0 ? R.id.key_middle : keys[(d - 1) % 3]).performClick();
        }
        return picker;
    }

    /**
     * Six digit views, hours then minutes then seconds, tens before ones, so five seconds reads
     * 000005.
     */
    private static String shown(Dialog picker) {
        int[] ids = {R.id.hours_tens, R.id.hours_ones, R.id.minutes_tens, R.id.minutes_ones, R.id.seconds_tens, R.id.seconds_ones};
        StringBuilder text = new StringBuilder();
        for (int id : ids) text.append(Host.text(picker.findViewById(id)));
        return text.toString();
    }

    /**
     * Joins the three ints as h:m:s; a key never written reads -1.
     */
    private String stored() {
        return prefs.getInt("TimerWidgetHours", -1) + ":" + prefs.getInt("TimerWidgetMinutes", -1) + ":" + prefs.getInt("TimerWidgetSeconds", -1);
    }

    @Test
    public void pickedDurationIsStoredAndShownAndCreateStartsAndBindsTheWidget() {
        TimerWidgetFragment tab = openTimerTab();
        View root = tab.requireView();

        Dialog picker = typeOnKeypad(root, "5");
        assertEquals("000005", shown(picker));
        // Set closes the keypad, but preferences keep the earlier value until the wait has passed.
        picker.findViewById(R.id.set_button).performClick();
        assertFalse(picker.isShowing());
        assertEquals("0:0:30", stored()); // an unpaid user waits 3 s
        Host.pass(Duration.ofMillis(3000));
        // After 3000 ms of looper time the picked 0:0:5 replaces it.
        assertEquals("0:0:5", stored());
        assertEquals("00 00 05", Host.text(root.findViewById(R.id.txtTimerTime)));
        assertEquals("05", Host.text(root.findViewById(R.id.seconds1)) + Host.text(root.findViewById(R.id.seconds2)));

        // Overlay drawing is allowed and the service's binder is registered before the click, so
        // Create can both start and bind it.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<WidgetTimerService> service = Host.service(WidgetTimerService.class);
        root.findViewById(R.id.create_floating_widget).performClick();
        Host.pass(Duration.ofMillis(3000));
        // Hands the queued start to the service and lists it as running; settle then lets the bind
        // reach the fragment.
        WidgetTimerService widget = Host.deliverStart(service);
        Host.settle();
        assertSame(widget, tab.widgetService);
        View overlay = overlay();
        assertEquals("05", Host.text(overlay.findViewById(R.id.seconds1)) + Host.text(overlay.findViewById(R.id.seconds2)));

        shadowOf(Host.app()).clearStartedServices(); // the bind of the first Create
        // A second Create while the widget runs only shows a toast; the empty list shows no new
        // start or bind.
        root.findViewById(R.id.create_floating_widget).performClick();
        assertEquals(tab.getString(R.string.exist_floating_widget), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(Host.app()).getAllStartedServices().isEmpty());
        service.destroy();
    }

    @Test
    public void leavingWhileAnAdLoadsDoesNotCrashAndEndsTheMinuteCheck() {
        TimerWidgetFragment tab = openTimerTab();
        tab.requireView().findViewById(R.id.linearUnlockAnimations).performClick();
        // The positive button is pressed and the activity torn down at once, with no time passed,
        // so whatever the button began is still pending.
        ShadowDialog.getLatestDialog().findViewById(R.id.fancyPositiveBtn).performClick();
        screen.pause().stop().destroy();
        Host.settle();
        // The paused looper reports zero when no task is left queued, so any delayed check that
        // survives the teardown fails this.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void keypadDeletesTheLastDigitAndCancelKeepsTheStoredDuration() {
        TimerWidgetFragment tab = openTimerTab();
        Dialog picker = typeOnKeypad(tab.requireView(), "1234567");
        assertEquals("123456", shown(picker)); // six digits at most
        // Delete drops the newest digit and shifts the rest right.
        picker.findViewById(R.id.delete).performClick();
        assertEquals("012345", shown(picker));
        // Cancel writes nothing: even after the 3000 ms a Set waits, preferences still hold
        // 0:0:30.
        picker.findViewById(R.id.cancel_button).performClick();
        Host.pass(Duration.ofMillis(3000));
        assertFalse(picker.isShowing());
        assertEquals("0:0:30", stored());
    }

    @Test
    public void createWithoutOverlayPermissionAsksForItAndStartsNothing() {
        TimerWidgetFragment tab = openTimerTab();
        shadowOf(Host.app()).clearStartedServices(); // what the activity itself binds on start (Play Core)
        // Overlay drawing is denied, so Create must ask for the permission instead of starting
        // anything.
        ShadowSettings.setCanDrawOverlays(false);
        View create = tab.requireView().findViewById(R.id.create_floating_widget);
        create.performClick();
        Host.pass(Duration.ofMillis(3000));
        ShadowActivity activity = shadowOf(tab.requireActivity());
        // Started for a result, which lets the test hand a refusal back below.
        Intent asked = activity.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertTrue(shadowOf(Host.app()).getAllStartedServices().isEmpty());

        activity.receiveResult(asked, Activity.RESULT_CANCELED, null); // back without granting it
        assertEquals(tab.getString(R.string.failed_permission_floating_app), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isEnabled());
    }
}
