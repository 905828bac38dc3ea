package com.velretor.cleantimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The stopwatch screen that nothing in the app opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void playCountsPauseHoldsAcrossReopeningStopResets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();

        screen.findViewById(R.id.btn_Play).performClick();
        Host.pass(Duration.ofSeconds(3));
        assertTrue(Cards.of(screen), Cards.seconds(screen) >= 3);
        assertNotEquals("000", Host.text(screen.findViewById(R.id.txtStopwatch)));

        screen.findViewById(R.id.btn_Play).performClick();
        Host.settle();
        String held = Cards.of(screen);
        Host.pass(Duration.ofSeconds(3));
        assertEquals(held, Cards.of(screen));

        screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        assertEquals(held, Cards.of(screen));
        screen.findViewById(R.id.btn_Stop).performClick();
        Host.settle();
        assertEquals("00:00:00", Cards.of(screen));
        assertEquals("000", Host.text(screen.findViewById(R.id.txtStopwatch)));
    }
}
