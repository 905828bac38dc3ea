/*
 * Checks the in-app stopwatch on tab 0 and the timer on tab 1 under simulated time. Play toggles
 * between running and paused, stop resets a paused count, and a running or paused state survives
 * closing and reopening the screen. The timer is set through the digit picker dialog, and at zero
 * the Timer preference becomes the string "null". open() sets up both services through Host before
 * each build and checks which tab shows, so every reopen goes through it.
 */
package com.velretor.cleantimer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.microsoft.appcenter.AppCenter;
import com.velretor.cleantimer.Cards;
import com.velretor.cleantimer.Fragments.ChronometerFragment;
import com.velretor.cleantimer.Fragments.TimerFragment;
import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.services.StopwatchService;
import com.velretor.cleantimer.services.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The in-app stopwatch (tab 0) and timer (tab 1), opened from the floating-widget tabs. */
@RunWith(RobolectricTestRunner.class)
public class TransformationActivityTest {

    @Test
    public void internalStopwatchButtonOpensStopwatchThatCountsHoldsResetsAndSurvivesReopening() {
        // The same intent from the floating tab 0 button is used for both opens.
        Intent opened = pressInFloatingWidgets(0, R.id.btnInternalStopwatch);
        ActivityController<TransformationActivity> screen = open(opened, 0);
        View stopwatch = Cards.page(screen.get(), ChronometerFragment.class);

        stopwatch.findViewById(R.id.btn_Play).performClick();
        Host.pass(Duration.ofSeconds(3));
        // At least 3 rather than exactly 3, which allows for tick timing.
        assertTrue(Cards.of(stopwatch), Cards.seconds(stopwatch) >= 3);

        // The stopwatch keeps counting while the screen is closed, so 3 s open plus 5 s closed
        // should show at least 8.
        screen.pause().stop().destroy();
        Host.pass(Duration.ofSeconds(5));
        screen = open(opened, 0);
        stopwatch = Cards.page(screen.get(), ChronometerFragment.class);
        assertTrue(Cards.of(stopwatch), Cards.seconds(stopwatch) >= 8);

        // A second Play press pauses the stopwatch, so the text stays the same over the next 3 s.
        stopwatch.findViewById(R.id.btn_Play).performClick();
        Host.settle();
        String held = Cards.of(stopwatch);
        Host.pass(Duration.ofSeconds(3));
        assertEquals(held, Cards.of(stopwatch));

        // Stop on a paused stopwatch resets both the clock and the milliseconds.
        stopwatch.findViewById(R.id.btn_Stop).performClick();
        Host.settle();
        assertEquals("00:00:00", Cards.of(stopwatch));
        assertEquals("000", Host.text(stopwatch.findViewById(R.id.txtStopwatch)));
    }

    @Test
    public void internalTimerButtonOpensTimerThatCountsDownHoldsAndExplodesAtZero() {
        ActivityController<TransformationActivity> screen = open(pressInFloatingWidgets(1, R.id.btnInternalTimer), 1);
        View timer = Cards.page(screen.get(), TimerFragment.class);

        timer.findViewById(R.id.btn_Set).performClick();
        Host.settle();
        View picker = picker(screen.get());
        // These two presses set ten seconds, as checked after Set.
        picker.findViewById(R.id.first).findViewById(R.id.key_left).performClick();
        picker.findViewById(R.id.fourth).findViewById(R.id.key_middle).performClick();
        picker.findViewById(R.id.set_button).performClick();
        Host.settle();
        assertEquals("00:00:10", Cards.of(timer));

        timer.findViewById(R.id.btn_Play).performClick();
        Host.pass(Duration.ofSeconds(3));
        int left = Cards.seconds(timer);
        // Ten seconds minus about three leaves 7 at most and 5 at least, which allows for tick
        // slack.
        assertTrue(Cards.of(timer), left <= 7 && left >= 5);

        timer.findViewById(R.id.btn_Play).performClick();
        Host.settle();
        String held = Cards.of(timer);
        Host.pass(Duration.ofSeconds(3));
        assertEquals(held, Cards.of(timer));

        screen.pause().stop().destroy(); // a paused timer stays paused on the reopened screen
        // With no intent, the screen is expected to reopen on tab 1, the tab the closed screen
        // showed.
        screen = open(null, 1);
        timer = Cards.page(screen.get(), TimerFragment.class);
        Host.pass(Duration.ofSeconds(2));
        assertEquals(held, Cards.of(timer));
        // The paused timer shows the play icon.
        assertEquals(R.drawable.ic_play, icon(timer, R.id.btn_Play));

        left = Cards.seconds(timer);
        timer.findViewById(R.id.btn_Play).performClick();
        Host.pass(Duration.ofSeconds(1));
        // After one more second, the count must have dropped by one or two seconds.
        assertTrue(held + " then " + Cards.of(timer), Cards.seconds(timer) < left && Cards.seconds(timer) >= left - 2);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen.get());
        // Polls for up to 60 × 250 ms = 15 s until Timer becomes "null" when the countdown reaches
        // zero; the loop ends as soon as it does.
        for (int i = 0; i < 60 && !"null".equals(preferences.getString("Timer", "")); i++) {
            Host.pass(Duration.ofMillis(250));
        }
        assertEquals("null", preferences.getString("Timer", ""));
        // Right at zero the hours view is hidden with alpha 0; three seconds later it is fully
        // visible again.
        assertEquals(0f, timer.findViewById(R.id.hours_tt).getAlpha(), 0f);
        assertEquals("00:00:00", Cards.of(timer));
        assertEquals(R.drawable.ic_play, icon(timer, R.id.btn_Play));
        assertEquals(R.drawable.ic_set, icon(timer, R.id.btn_Set));
        Host.pass(Duration.ofSeconds(3));
        assertEquals(1f, timer.findViewById(R.id.hours_tt).getAlpha(), 0f);
    }

    @Test
    public void pausedStopwatchKeepsItsTimeWhileClosedAndResumesFromIt() {
        ActivityController<TransformationActivity> screen = open(null, 0);
        View stopwatch = Cards.page(screen.get(), ChronometerFragment.class);
        stopwatch.findViewById(R.id.btn_Play).performClick();
        Host.pass(Duration.ofSeconds(2));
        stopwatch.findViewById(R.id.btn_Stop).performClick();
        Host.pass(Duration.ofSeconds(1));
        // About 3 s shows after 2 s running and 1 s more, because stop does not reset a running
        // stopwatch.
        assertTrue("stop only resets a paused count", Cards.seconds(stopwatch) >= 3);

        stopwatch.findViewById(R.id.btn_Play).performClick();
        Host.settle();
        String held = Cards.of(stopwatch);
        // Paused before closing, the count must not move during the 5 s away.
        screen.pause().stop().destroy();
        Host.pass(Duration.ofSeconds(5));
        screen = open(null, 0);
        stopwatch = Cards.page(screen.get(), ChronometerFragment.class);
        assertEquals(held, Cards.of(stopwatch));

        stopwatch.findViewById(R.id.btn_Play).performClick();
        Host.pass(Duration.ofSeconds(1));
        screen.pause().stop().destroy();
        screen = open(null, 0);
        stopwatch = Cards.page(screen.get(), ChronometerFragment.class);
        // Cards.seconds also reads the held text string, so this is the time gained since the
        // pause: about the one second run before closing.
        int resumed = Cards.seconds(stopwatch) - Cards.seconds(held);
        assertTrue(held + " then " + Cards.of(stopwatch), resumed >= 1 && resumed <= 3);
        stopwatch.findViewById(R.id.btn_Play).performClick();
        Host.settle();
        stopwatch.findViewById(R.id.btn_Stop).performClick();
        Host.settle();
        assertEquals("00:00:00", Cards.of(stopwatch));
    }

    @Test
    public void stopwatchTabClosesWhenOnlyTheStopwatchServiceHasConnected() {
        // Binding to TimerService is made to fail, so only the stopwatch service connects; closing
        // the screen must still unbind two connections.
        shadowOf(Host.app()).declareComponentUnbindable(new ComponentName(Host.app(), TimerService.class));
        ActivityController<TransformationActivity> screen = open(null, 0);
        screen.pause().stop().destroy();
        assertEquals(2, shadowOf(Host.app()).getUnboundServiceConnections().size());
    }

    @Test
    public void timerPickerTakesDigitsFromTheRightAndStopSetsTheTimerBackToZero() {
        // Tab 1 is stored as a string before opening, so a null intent opens the timer tab.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("last_tab", "1").commit();
        ActivityController<TransformationActivity> screen = open(null, 1);
        View timer = Cards.page(screen.get(), TimerFragment.class);
        timer.findViewById(R.id.btn_Set).performClick();
        Host.settle();
        View picker = picker(screen.get());
        // Three digit presses, a delete that drops the last one, and one more press give 2 min 50
        // s, with digits filling from the right.
        for (int row : new int[] {R.id.first, R.id.second, R.id.third}) {
            picker.findViewById(row).findViewById(R.id.key_middle).performClick();
        }
        picker.findViewById(R.id.delete).performClick();
        picker.findViewById(R.id.fourth).findViewById(R.id.key_middle).performClick();
        picker.findViewById(R.id.set_button).performClick();
        Host.settle();
        assertEquals("00:02:50", Cards.of(timer));

        timer.findViewById(R.id.btn_Play).performClick();
        Host.pass(Duration.ofSeconds(2));
        assertTrue(Cards.of(timer), Cards.seconds(timer) < 170);
        // While the timer runs, Set shows the stop icon, and pressing it sets the timer back to
        // zero.
        assertEquals(R.drawable.ic_stop, icon(timer, R.id.btn_Set));
        timer.findViewById(R.id.btn_Set).performClick();
        Host.settle();
        assertEquals("00:00:00", Cards.of(timer));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen.get());
        // Waits up to 20 × 250 ms = 5 s for Timer to become "null", after which Set shows its own
        // icon and opens the picker again.
        for (int i = 0; i < 20 && !"null".equals(preferences.getString("Timer", "")); i++) {
            Host.pass(Duration.ofMillis(250));
        }
        assertEquals(R.drawable.ic_set, icon(timer, R.id.btn_Set));
        timer.findViewById(R.id.btn_Set).performClick();
        Host.settle();
        assertTrue(picker(screen.get()).isShown());
    }

    /** Opens FloatingWidgetsActivity on the given tab, presses the button and returns what it started. */
    private static Intent pressInFloatingWidgets(int tab, int button) {
        // SDK network requests are turned off before the floating screen is built.
        AppCenter.setNetworkRequestsAllowed(false);
        FloatingWidgetsActivity floating = Robolectric.buildActivity(FloatingWidgetsActivity.class).setup().get();
        ((ViewPager) floating.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        Host.settle();
        floating.findViewById(button).performClick();
        // The press must start TransformationActivity; its intent is returned so tests can open
        // the screen exactly as the button did.
        Intent started = shadowOf(floating).getNextStartedActivity();
        assertEquals(TransformationActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static ActivityController<TransformationActivity> open(Intent intent, int expectedTab) {
        // The screen binds to both services, so both are set up before each build.
        Host.service(TimerService.class);
        Host.service(StopwatchService.class);
        ActivityController<TransformationActivity> screen =
                Robolectric.buildActivity(TransformationActivity.class, intent).setup();
        Host.pass(Duration.ofMillis(100));
        assertEquals(expectedTab, ((ViewPager) screen.get().findViewById(R.id.viewpager)).getCurrentItem());
        return screen;
    }

    private static View picker(TransformationActivity activity) {
        // The picker is the dialog fragment tagged hhms_dialog, reached through its view.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("hhms_dialog")).getView();
    }

    private static int icon(View page, int button) {
        // The image shadow gives the resource id the button's icon was loaded from.
        return shadowOf(((ImageButton) page.findViewById(button)).getDrawable()).getCreatedFromResId();
    }
}
