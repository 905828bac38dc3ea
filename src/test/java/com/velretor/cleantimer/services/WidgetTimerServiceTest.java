package com.velretor.cleantimer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;

import androidx.appcompat.app.AlertDialog;

import com.velretor.cleantimer.Cards;
import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.WidgetUse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 5: the floating timer overlay. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTimerServiceTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ServiceController<WidgetTimerService> controller;
    private View layout;

    @Before
    public void host() {
        // On a device drawing a frame takes no time off the clock; Robolectric's default choreographer
        // advances the clock by a frame each time one is asked for, which races a 1 ms CountDownTimer.
        ShadowChoreographer.setPaused(true);
        // Media the host can play: any data source, told apart by its offset in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // What the settings tab stores (job 4): colours, 0:00:05.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("TimerWidgetBackgroundColor", "#563981").putString("TimerWidgetTextColor", "#FFFFFF")
                .putString("TimerWidgetStopwatchColor", "#FFFFFF")
                .putInt("TimerWidgetHours", 0).putInt("TimerWidgetMinutes", 0).putInt("TimerWidgetSeconds", 5)
                .putString("speechText", "Time is up")
                .putString("soundTimer", "{\"fileName\":\"chime\",\"fileWithExtension\":\"chime.wav\"}")
                .apply();
    }

    private void start(boolean vibration, boolean sound, boolean speech) {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("enabledVibrationTimer", vibration)
                .putBoolean("activeSoundTimer", sound).putBoolean("TimerWidgetUnlockActiveSpeechText", speech).apply();
        controller = Host.service(WidgetTimerService.class);
        Host.app().startForegroundService(new Intent(Host.app(), WidgetTimerService.class).putExtra("name", "50:00:00"));
        layout = Host.deliverStart(controller).layoutStopwatch;
    }

    /**
     * A finger down and up at once. The app times taps on the wall clock (Calendar), which Robolectric does
     * not move: two tap() in a row are a double tap; Host.pass between them (it sleeps 100 ms) makes two taps.
     */
    private void tap() {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, 20, 20, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static boolean vibrating() {
        return shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** The speech engine binds: the host's TextToSpeech reports SUCCESS to the app's listener. */
    private static ShadowTextToSpeech engineReady() {
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    private static DataSource sound(String file) throws IOException {
        AssetFileDescriptor fd = Host.app().getAssets().openFd("sounds/" + file);
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    @Test
    public void tapCountsDownNextTapHoldsDoubleTapResetsAndZeroAlarms() throws IOException {
        start(true, true, true);
        assertEquals("00:00:05", Cards.of(layout));

        tap();
        Host.pass(Duration.ofMillis(2500));
        assertEquals("00:00:02", Cards.of(layout));
        assertTrue(WidgetUse.cardsInside(layout));
        tap();
        Host.pass(Duration.ofMillis(2000));
        assertEquals("00:00:02", Cards.of(layout));
        tap();
        tap();
        Host.pass(Duration.ofMillis(2000));
        assertEquals("00:00:05", Cards.of(layout));

        tap();
        Host.pass(Duration.ofMillis(5500));
        assertEquals("00:00:00", Cards.of(layout));
        assertTrue(vibrating());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(sound("chime.wav"), players.get(0).getDataSource());
        assertEquals("Time is up", engineReady().getLastSpokenText());
        controller.destroy();
    }

    @Test
    public void aZeroDurationIgnoresADoubleTapAndARestartWithNoIntentShowsTheWidget() {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("TimerWidgetSeconds", 0).apply();
        start(true, true, true);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification().getSmallIcon());
        tap();
        tap();
        Host.pass(Duration.ofMillis(1000));
        assertEquals("00:00:00", Cards.of(layout));
        controller.destroy();

        // Android restarts the sticky service after its process died, with no intent
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("TimerWidgetSeconds", 5).apply();
        WidgetTimerService restarted = Robolectric.buildService(WidgetTimerService.class).create().get();
        restarted.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertEquals("00:00:05", Cards.of(restarted.layoutStopwatch));
        restarted.onDestroy();
    }

    @Test
    public void atZeroWithTheSwitchesOffItNeitherVibratesNorPlaysNorSpeaks() {
        start(false, false, false);
        tap();
        Host.pass(Duration.ofMillis(5500));
        assertEquals("00:00:00", Cards.of(layout));
        assertFalse(vibrating());
        assertTrue(players.isEmpty());
        assertNull(engineReady().getLastSpokenText());
        controller.destroy();
    }

    @Test
    public void droppedInTheBottomZoneItAsksAndOnYesExplodesAndStops() throws InterruptedException {
        start(true, true, true);
        WidgetTimerService service = controller.get();
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, 420, 0));
        assertEquals(View.VISIBLE, service.imageClose.getVisibility());
        Thread.sleep(450); // longer than a tap on the wall clock
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 420, 0));
        Host.pass(Duration.ofMillis(50));

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(service.getString(R.string.destroy_timer), Host.text(ask.findViewById(android.R.id.message)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(Duration.ofMillis(50));
        assertTrue(service.mFloatingView.getAnimation() instanceof AnimationSet);
        // Robolectric steps a view animation by the size of the view's parent, which a window's own view
        // lacks: the test clears the explosion, which a device plays for its 2 s
        service.mFloatingView.clearAnimation();
        Host.pass(Duration.ofMillis(2000));
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }
}
