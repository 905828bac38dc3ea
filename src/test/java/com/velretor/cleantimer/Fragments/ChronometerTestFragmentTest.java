package com.velretor.cleantimer.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        Host.pass(Duration.ofMillis(100));

        long counted = service.getStopwatch().getElapsedTime();
        assertTrue(String.valueOf(counted), counted >= 3000);
        assertEquals(counted / 1000, Cards.seconds(view));
        assertEquals(String.valueOf(counted % 1000), Host.text(view.findViewById(R.id.txtStopwatch)));
    }
}
