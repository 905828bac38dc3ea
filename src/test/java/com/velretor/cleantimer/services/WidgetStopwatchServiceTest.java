package com.velretor.cleantimer.services;

import static com.velretor.cleantimer.WidgetUse.cardsInside;
import static com.velretor.cleantimer.WidgetUse.overlay;
import static com.velretor.cleantimer.WidgetUse.tint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velretor.cleantimer.Cards;
import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The touch handler times taps with Calendar, the real clock, so a drag waits for real. */
@RunWith(RobolectricTestRunner.class)
public class WidgetStopwatchServiceTest {
    private View overlay;

    @Test
    public void tapCountsAndHoldsDoubleTapResetsDropCloses() throws Exception {
        ShadowChoreographer.setPaused(true); // frames move the clock only when Host.pass does
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("StopwatchWidgetBackgroundColor", "#2196F3")
                .putString("StopwatchWidgetTextColor", "#FFEB3B")
                .putString("StopwatchWidgetMillisecondsColor", "#F44336").apply();
        ServiceController<WidgetStopwatchService> service = Host.service(WidgetStopwatchService.class);
        Host.app().startForegroundService(new Intent(Host.app(), WidgetStopwatchService.class).putExtra("name", "50:00:00"));
        Host.deliverStart(service);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification().getSmallIcon());
        overlay = overlay();
        assertEquals(0xFF2196F3, tint(overlay.findViewById(R.id.seconds)));
        assertEquals(0xFFFFEB3B, ((TextView) overlay.findViewById(R.id.TextViewMinutes1_two)).getCurrentTextColor());
        assertEquals(0xFFF44336, ((TextView) overlay.findViewById(R.id.txtStopwatch)).getCurrentTextColor());

        tap();
        Host.pass(Duration.ofSeconds(65));
        assertEquals("00:01:05", Cards.of(overlay));
        assertTrue(cardsInside(overlay));
        tap();
        Host.pass(Duration.ofSeconds(10));
        assertEquals("00:01:05", Cards.of(overlay));
        tap();
        tap();
        Host.settle();
        assertEquals("00:00:00", Cards.of(overlay));

        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 300);
        assertEquals(400, ((WindowManager.LayoutParams) overlay.getLayoutParams()).y);
        Thread.sleep(450);
        touch(MotionEvent.ACTION_UP, 300);
        Host.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(Duration.ofMillis(100)); // the click waits behind the dialog's first frame
        assertTrue(service.get().mFloatingView.getAnimation() instanceof AnimationSet);
        // Robolectric steps a view animation by the size of the view's parent, which a window's own view
        // lacks: the test clears the explosion, which a device plays for its 2 s
        service.get().mFloatingView.clearAnimation();
        Host.pass(Duration.ofMillis(2000));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy(); // what Android does with a service stopped by itself and bound without BIND_AUTO_CREATE
        assertNull(overlay());

        // Android restarts the sticky service after its process died, with no intent
        Robolectric.buildService(WidgetStopwatchService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
        Host.settle();
        assertEquals("00:00:00", Cards.of(overlay()));
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 0);
    }

    private void touch(int action, float rawY) {
        overlay.findViewById(R.id.layoutStopwatch).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, rawY, 0));
    }
}
