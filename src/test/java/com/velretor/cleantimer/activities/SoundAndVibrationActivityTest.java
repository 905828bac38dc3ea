/*
 * Checks the sound and vibration settings. It lists the two bundled sounds, stores the chosen one
 * as JSON, and plays it in a single new media player. Both switches are turned on, and the
 * vibration duration field is typed into, so that accepted values are stored and rejected
 * keystrokes are undone. MediaPlayer creation is captured through a listener, and data sources are
 * told apart by their offset in the package. A reopened screen must show the stored sound.
 */
package com.velretor.cleantimer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Job 6: the sound and vibration settings of the floating timer. */
@RunWith(RobolectricTestRunner.class)
public class SoundAndVibrationActivityTest {

    /**
     * Builds the data source from the same descriptor, offset and length the asset has, so it
     * equals the player's source only if the player opened that file.
     */
    private static DataSource sound(String file) throws IOException {
        AssetFileDescriptor fd = Host.app().getAssets().openFd("sounds/" + file);
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    /**
     * Clears the field, then appends one character at a time, so the field reacts to each
     * keystroke as it would to typing.
     */
    private static void type(EditText field, String keys) {
        field.setText("");
        for (char key : keys.toCharArray()) field.getText().append(key);
    }

    @Test
    public void listsTheSoundsStoresAndPlaysTheChosenOneAndRefusesADurationOf20() throws IOException {
        // Media the host can play: any data source, told apart by its offset in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
        // Every source is reported as 2000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps the shadow of each MediaPlayer created, so the test can count players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());

        SoundAndVibrationActivity screen = Robolectric.buildActivity(SoundAndVibrationActivity.class).setup().get();
        Spinner sounds = screen.findViewById(R.id.sound_spinner);
        assertEquals(2, sounds.getCount());
        assertEquals("beep", sounds.getItemAtPosition(0).toString());
        assertEquals("chime", sounds.getItemAtPosition(1).toString());

        sounds.setSelection(1);
        Host.settle();
        // The choice is stored as JSON holding the name and the file name with its extension.
        assertEquals("{\"fileName\":\"chime\",\"fileWithExtension\":\"chime.wav\"}", prefs.getString("soundTimer", null));
        screen.findViewById(R.id.playButton).performClick();
        // Exactly one player, created by the play press.
        assertEquals(1, players.size());
        assertEquals(sound("chime.wav"), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        screen.findViewById(R.id.SwitchActiveSound).performClick();
        screen.findViewById(R.id.SwitchActiveVibration).performClick();
        assertTrue(prefs.getBoolean("activeSoundTimer", false) && prefs.getBoolean("enabledVibrationTimer", false));

        EditText duration = screen.findViewById(R.id.vibration_duration_edittext);
        // "15" is accepted and stored as 15.
        type(duration, "15");
        assertEquals(15, prefs.getInt("soundDurationTimer", -1));
        // "2" is stored, then the "0" that would make 20 is refused and removed, leaving "2" in
        // the field and 2 in the preferences.
        type(duration, "20");
        assertEquals("2", duration.getText().toString());
        assertEquals(2, prefs.getInt("soundDurationTimer", -1));
        duration.getText().replace(0, 1, "5"); // the whole value selected and typed over
        assertEquals(5, prefs.getInt("soundDurationTimer", -1));
        duration.getText().insert(0, "1"); // a digit typed before it: 15
        assertEquals(15, prefs.getInt("soundDurationTimer", -1));
        // 115 is refused, and the field goes back to "15".
        duration.getText().insert(0, "1"); // 115
        assertEquals("15", duration.getText().toString());

        // A new screen reads soundTimer and preselects chime.
        SoundAndVibrationActivity reopened = Robolectric.buildActivity(SoundAndVibrationActivity.class).setup().get();
        assertEquals("chime", ((Spinner) reopened.findViewById(R.id.sound_spinner)).getSelectedItem().toString());
    }
}
