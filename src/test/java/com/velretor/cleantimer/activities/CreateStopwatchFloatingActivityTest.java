/*
 * Picks a text colour for the floating stopwatch and checks that it reaches the preferences, the
 * two colour flags and the preview digits. It then grants overlay permission, presses create, and
 * checks that the service is bound, the screen finishes, and the overlay shows the background and
 * text colours.
 */
package com.velretor.cleantimer.activities;

import static com.velretor.cleantimer.WidgetUse.overlay;
import static com.velretor.cleantimer.WidgetUse.pickColour;
import static com.velretor.cleantimer.WidgetUse.tint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.services.WidgetStopwatchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CreateStopwatchFloatingActivityTest {

    @Test
    public void picksAColourAndCreatesTheWidget() throws Exception {
        CreateStopwatchFloatingActivity screen = Robolectric.buildActivity(CreateStopwatchFloatingActivity.class).setup().get();
        // The colour is stored without its alpha byte: 0xFF4CAF50 becomes "#4CAF50".
        pickColour(screen.findViewById(R.id.linearVibration), 0xFF4CAF50);
        Host.pass(Duration.ofMillis(3000));
        assertEquals("#4CAF50", PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("StopwatchWidgetTextColor", ""));
        assertEquals(0xFF4CAF50, tint(screen.findViewById(R.id.flag_textColor)));
        // The background flag keeps 0xFF563981, so only the text colour changed.
        assertEquals(0xFF563981, tint(screen.findViewById(R.id.flag_backgroundColor)));
        assertEquals(0xFF4CAF50, ((TextView) screen.findViewById(R.id.TextViewHours1_one)).getCurrentTextColor());

        // Overlays are allowed before the click, so create goes on to start the service.
        ShadowSettings.setCanDrawOverlays(true);
        // The service controller exists before the click, so the start the click asks for can be
        // delivered to it afterwards.
        ServiceController<WidgetStopwatchService> service = Host.service(WidgetStopwatchService.class);
        screen.findViewById(R.id.create_floating_widget).performClick();
        Host.pass(Duration.ofMillis(3000));
        Host.deliverStart(service);
        assertFalse(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
        assertTrue(screen.isFinishing());
        assertEquals(0xFF563981, tint(overlay().findViewById(R.id.minutes)));
        assertEquals(0xFF4CAF50, ((TextView) overlay().findViewById(R.id.TextViewHours1_one)).getCurrentTextColor());
        // Destroying the service removes its overlay.
        service.destroy();
    }
}
