/*
 * Robolectric tests that put ChronometerTestFragment in a plain FragmentActivity beside a
 * StopwatchService obtained through Host. The first test presses play, pause, stop and then play
 * again, and compares the cards and millisecond text with the service's elapsed time. The second
 * destroys the host to check that the fragment's connection is unbound, then destroys the service
 * and checks that its count stops moving.
 */
package com.velretor.cleantimer.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.velretor.cleantimer.Cards;
import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.services.StopwatchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The stopwatch view over StopwatchService, placed in an activity of its own. */
@RunWith(RobolectricTestRunner.class)
public class ChronometerTestFragmentTest {

    @Test
    public void showsTheCountOfStopwatchService() {
        StopwatchService service = Host.service(StopwatchService.class).get();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChronometerTestFragment fragment = new ChronometerTestFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Host.pass(Duration.ofMillis(100));
        View view = fragment.getView();

        view.findViewById(R.id.btn_Play).performClick();
        Host.pass(Duration.ofSeconds(3));
        view.findViewById(R.id.btn_Pause).performClick();
        Host.settle();
        // The cards are compared only after the pause, when the count and the display should both
        // stay fixed.
        Host.pass(Duration.ofMillis(100));

        long counted = service.getStopwatch().getElapsedTime();
        // The exact count is the expected display. For example, 3042 ms must show 3 s on the cards
        // and "42" as the millisecond text, with no zero padding.
        assertTrue(String.valueOf(counted), counted >= 3000);
        assertEquals(counted / 1000, Cards.seconds(view));
        assertEquals(String.valueOf(counted % 1000), Host.text(view.findViewById(R.id.txtStopwatch)));

        view.findViewById(R.id.btn_Stop).performClick(); // stop after a pause resets the count
        view.findViewById(R.id.btn_Play).performClick();
        Host.pass(Duration.ofSeconds(1));
        // One second after stop and a fresh play, the cards must show at most 2 s, so the earlier
        // three seconds were not carried over.
        assertTrue(Cards.of(view), Cards.seconds(view) <= 2);
    }

    @Test
    public void leavingUnbindsAndADestroyedServiceStopsCounting() {
        ServiceController<StopwatchService> service = Host.service(StopwatchService.class);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ChronometerTestFragment fragment = new ChronometerTestFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Host.pass(Duration.ofMillis(100));
        fragment.getView().findViewById(R.id.btn_Play).performClick();
        Host.pass(Duration.ofSeconds(1));

        // Taking the host through pause, stop and destroy must leave the fragment's mConnection
        // among the unbound connections.
        host.pause().stop().destroy();
        assertTrue(shadowOf(Host.app()).getUnboundServiceConnections().contains(fragment.mConnection));
        service.destroy();
        Host.settle();
        // The count read after the service is destroyed must be unchanged two seconds later.
        long left = service.get().getStopwatch().getElapsedTime();
        Host.pass(Duration.ofSeconds(2));
        assertEquals(left, service.get().getStopwatch().getElapsedTime());
    }
}
