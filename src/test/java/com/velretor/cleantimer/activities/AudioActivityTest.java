/*
 * Checks the speech settings screen against two replacement TextToSpeech engines. One reports a
 * successful bind and offers three locales; the other binds but offers none. The first test reads
 * the language spinner, then changes the selection, the text and the switch, and checks each value
 * in the default shared preferences. It then plays the preview and checks that destroying the
 * screen shuts the engine down. The second test checks the warning toasts, an empty spinner, and
 * that nothing is spoken or stored.
 */
package com.velretor.cleantimer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.Spinner;

import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** Job 7: the speech settings of the floating timer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioActivityTest.SpeechEngine.class)
public class AudioActivityTest {

    /** The host's speech engine: it binds (onInit SUCCESS, as a device does once bound) and speaks three languages. */
    @Implements(TextToSpeech.class)
    public static class SpeechEngine extends ShadowTextToSpeech {
        /**
         * Instead of binding, this posts onInit(SUCCESS) to the main looper rather than calling it
         * at once, so the listener runs on a later looper pass after the TextToSpeech constructor
         * has returned; the tests settle the host before reading the spinner for that reason.
         */
        @Implementation
        protected int initTts() {
            new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
            return TextToSpeech.SUCCESS;
        }

        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            // The set is returned in insertion order France, US, Germany, yet the test expects
            // English (United States) in position 0, so the spinner's order comes from the screen,
            // not from this set.
            return new LinkedHashSet<>(Arrays.asList(Locale.FRANCE, Locale.US, Locale.GERMANY));
        }
    }

    /** An engine that binds but has no language installed. */
    @Implements(TextToSpeech.class)
    public static class EngineWithoutLanguages extends SpeechEngine {
        /**
         * Only the language list is replaced: initTts is inherited, so this engine still reports a
         * successful bind and the test exercises an empty language list, not a failed bind.
         */
        @Override
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return Collections.emptySet();
        }
    }

    @Test
    public void listsTheEngineLanguagesStoresChoiceTextAndSwitchAndSpeaksThePreview() {
        // The controller is kept so the test can destroy the screen at the end and check that the
        // engine was shut down.
        ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class).setup();
        AudioActivity screen = controller.get();
        Host.settle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        Spinner languages = screen.findViewById(R.id.sound_spinner);
        // One entry per locale from SpeechEngine; the first one is selected and already stored
        // under selectedSpeechLanguage without any user action.
        assertEquals(3, languages.getCount());
        assertEquals("English (United States)", languages.getItemAtPosition(0).toString()); // the device's language first
        assertEquals("English (United States)", languages.getSelectedItem().toString());
        assertEquals("English (United States)", prefs.getString("selectedSpeechLanguage", null));

        // Position 1 is French (France); the host is settled before the stored language is
        // checked.
        languages.setSelection(1);
        Host.settle();
        ((EditText) screen.findViewById(R.id.text_to_speech_text)).setText("Le temps est écoulé");
        // Turning the switch on is expected to store the text typed just before it under
        // speechText, along with the switch state.
        screen.findViewById(R.id.SwitchActiveSpeechText).performClick();
        assertEquals("French (France)", prefs.getString("selectedSpeechLanguage", null));
        assertEquals("Le temps est écoulé", prefs.getString("speechText", null));
        assertTrue(prefs.getBoolean("TimerWidgetUnlockActiveSpeechText", false));

        screen.findViewById(R.id.linearUnlockAnimations).performClick();
        // The last TextToSpeech instance created is the screen's engine; its shadow records the
        // text spoken and the language that was set.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Le temps est écoulé", engine.getLastSpokenText());
        assertEquals(Locale.FRANCE, engine.getCurrentLanguage());
        // Destroying the screen must shut down the engine it created.
        controller.destroy();
        assertTrue(engine.isShutdown());
    }

    @Test
    @Config(shadows = EngineWithoutLanguages.class)
    public void anEngineWithoutLanguagesListsNothingAndThePreviewSaysSo() {
        // onInit arrives through a posted message, so the no-language toast is only checked after
        // settling.
        AudioActivity screen = Robolectric.buildActivity(AudioActivity.class).setup().get();
        Host.settle();
        assertEquals("Su dispositivo no tiene idiomas que soporten voz. Agreguelos.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) screen.findViewById(R.id.sound_spinner)).getCount());

        ((EditText) screen.findViewById(R.id.text_to_speech_text)).setText("Hola");
        // The preview with no language shows a different toast, speaks nothing and stores nothing,
        // even though text was typed.
        screen.findViewById(R.id.linearUnlockAnimations).performClick();
        assertEquals("Ningun idioma compatible con Texto a Voz en este dispositivo.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertNull(PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("speechText", null));
    }
}
