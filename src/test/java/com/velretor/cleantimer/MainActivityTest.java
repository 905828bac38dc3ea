/*
 * Runs the stopwatch through play, closing and reopening its activity, pause and stop. It reads
 * the display through Cards.of and Cards.seconds after simulated time has passed.
 */
package com.velretor.cleantimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The stopwatch screen that nothing in the app opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void playCountsPauseHoldsAcrossReopeningStopResets() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = first.get().getWindow().getDecorView();

        screen.findViewById(R.id.btn_Play).performClick();
        // Three simulated seconds pass after Play, so at least 3 must show; the card text is the
        // failure message.
        Host.pass(Duration.ofSeconds(3));
        assertTrue(Cards.of(screen), Cards.seconds(screen) >= 3);
        assertNotEquals("000", Host.text(screen.findViewById(R.id.txtStopwatch)));

        first.pause().stop().destroy();
        String left = Cards.of(screen);
        Host.pass(Duration.ofSeconds(3));
        assertEquals(left, Cards.of(screen)); // its thread ended with the screen
        screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        Host.settle();
        // Three seconds passed before the close and three after it, so the reopened screen must
        // show at least 6.
        assertTrue(Cards.of(screen), Cards.seconds(screen) >= 6); // the count went on

        // A second press of Play pauses, and the held value must not move over three more seconds.
        screen.findViewById(R.id.btn_Play).performClick();
        Host.settle();
        String held = Cards.of(screen);
        Host.pass(Duration.ofSeconds(3));
        assertEquals(held, Cards.of(screen));

        screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // A fresh screen still shows the held value, so the paused count outlives one activity
        // instance.
        assertEquals(held, Cards.of(screen));
        screen.findViewById(R.id.btn_Stop).performClick();
        Host.settle();
        assertEquals("00:00:00", Cards.of(screen));
        assertEquals("000", Host.text(screen.findViewById(R.id.txtStopwatch)));
    }
}
