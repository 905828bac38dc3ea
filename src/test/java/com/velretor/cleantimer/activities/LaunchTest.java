/*
 * Launches the app through the splash screen and checks when the rating prompt appears. The first
 * launch opens the two-tab floating widgets screen with no dialog, and the second launch shows the
 * rating dialog. That dialog's positive button opens the app's store page and its negative button
 * only closes it; after a cancel, a later launch asks no more. Each launch() call counts as one
 * launch, so the order of calls in a test decides what appears.
 */
package com.velretor.cleantimer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.microsoft.appcenter.AppCenter;
import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The intent a home screen uses to start the app.
     */
    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void offline() {
        // Runs before each test so the SDK makes no network requests during launches.
        AppCenter.setNetworkRequestsAllowed(false);
    }

    /**
     * Runs the splash and waits half a second for it to hand over. It checks that the splash
     * started FloatingWidgetsActivity and is finishing, then builds that screen from the very
     * intent the splash started.
     */
    private FloatingWidgetsActivity launch() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        Host.pass(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FloatingWidgetsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        FloatingWidgetsActivity floating = Robolectric.buildActivity(FloatingWidgetsActivity.class, next).setup().get();
        Host.settle();
        return floating;
    }

    @Test
    public void splashOpensBothTabsAndTheSecondLaunchAsksForARating() {
        FloatingWidgetsActivity first = launch();
        ViewPager pager = first.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(first.getString(R.string.label_floating_stopwatch_timer), pager.getAdapter().getPageTitle(0));
        assertEquals(first.getString(R.string.label_floating_widget_timer), pager.getAdapter().getPageTitle(1));
        // No prompt appears on the first launch.
        assertNull(ShadowDialog.getLatestDialog());

        FloatingWidgetsActivity second = launch();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertEquals(second.getString(R.string.dear_user), ((TextView) rating.findViewById(R.id.fancyTitle)).getText().toString());
        assertEquals(second.getString(R.string.message_rating), ((TextView) rating.findViewById(R.id.fancyMessage)).getText().toString());
        // The positive button closes the dialog and starts an ACTION_VIEW intent for the app's
        // store details page.
        rating.findViewById(R.id.fancyPositiveBtn).performClick();
        assertFalse(rating.isShowing());
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velretor.cleantimer", store.getData().toString());
    }

    @Test
    public void cancellingTheRatingOnlyClosesItAndLaterLaunchesDoNotAskAgain() {
        launch();
        FloatingWidgetsActivity second = launch();
        Dialog rating = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog and starts nothing.
        rating.findViewById(R.id.fancyNegativeBtn).performClick();
        assertFalse(rating.isShowing());
        assertNull(shadowOf(second).getNextStartedActivity());

        // Without the reset, getLatestDialog would still return the dialog from the second launch,
        // and the check after the third launch could not pass.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
