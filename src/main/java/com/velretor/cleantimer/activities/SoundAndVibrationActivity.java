package com.velretor.cleantimer.activities;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.SoundFile;
import com.velretor.cleantimer.utils.SubscriptionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoundAndVibrationActivity extends AppCompatActivity {

    private Spinner soundSpinner;

    EditText vibrationDurationEditText;
    SeekBar vibrationLevelSeekBar;
    public SharedPreferences Preferences;
    Toolbar mToolbar;
    private MediaPlayer mediaPlayer;

    private AdView adView;

    private LinearLayout playButton;

    private SubscriptionManager subscriptionManager ;
    AdRequest adRequest;
    private LabeledSwitch _SwitchActiveSound;
    private LabeledSwitch _SwitchActiveVibration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_and_vibration);

        subscriptionManager = new SubscriptionManager(this);
        MobileAds.initialize(SoundAndVibrationActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                InitializeAds();
            }
        });

        createPreferences();
        // Inicializa el Spinner en tu actividad
        soundSpinner = findViewById(R.id.sound_spinner);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        fillSoundSpinner();
        InitializeSwitchs();

        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playSelectedSound();

            }
        });

        vibrationLevelSeekBar = findViewById(R.id.vibration_level_seekbar);
        vibrationLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Preferences.edit().putInt("vibrationLevelTimer", progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        vibrationDurationEditText = findViewById(R.id.vibration_duration_edittext);
        vibrationDurationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int progress = 1; // Valor predeterminado si la entrada no es un número válido
                try {
                    progress = Integer.parseInt(s.toString());
                } catch (NumberFormatException ignored) {
                }
                Preferences.edit().putInt("soundDurationTimer", progress).apply();

            }
        });

        // Solo admite valores entre 1 y 15
        InputFilter digitsFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    // The value as it reads after this edit: the replaced range of dest gives way to source
                    int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                            + dest.subSequence(dend, dest.length()));
                    if (input >= 1 && input <= 15) {
                        return null;
                    }
                } catch (NumberFormatException ignored) {
                }
                return "";
            }
        };
        vibrationDurationEditText.setFilters(new InputFilter[]{digitsFilter});


        // Configura el Listener para el Spinner
        soundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Obtiene el objeto SoundFile seleccionado en el Spinner
                SoundFile selectedItem = (SoundFile) parentView.getSelectedItem();

                if(selectedItem != null) {
                    String serializedSound = serializeSoundFile(selectedItem);
                    Preferences.edit().putString("soundTimer", serializedSound).apply();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        loadPreferences();

    }
    private String serializeSoundFile(SoundFile soundFile) {
        Gson gson = new Gson();
        return gson.toJson(soundFile);
    }

    private void fillSoundSpinner() {
        // Crea una lista de archivos de sonido (por ejemplo, una lista vacía)
        List<SoundFile> soundFiles = new ArrayList<>();

        // Obtiene una referencia al administrador de activos (AssetManager)
        AssetManager assetManager = getAssets();
        try {
// Obtiene la lista de archivos de la carpeta assets/sounds
            String[] soundFileArray = assetManager.list("sounds");

// Verifica si se obtuvo la lista de archivos correctamente
            if (soundFileArray != null) {
                // Recorre la lista de archivos de la carpeta assets/sounds
                for (String fileName : soundFileArray) {
                    // Verifica si el archivo es mp3 o wav
                    if (fileName.endsWith(".mp3") || fileName.endsWith(".wav")) {
                        String soundFileName = fileName.substring(0, fileName.lastIndexOf('.')); // Elimina la extensión
                        // Crea un objeto SoundFile con el nombre y la extensión del archivo
                        SoundFile soundFile = new SoundFile(soundFileName, fileName);
                        // Agrega el objeto SoundFile a tu lista de sonidos
                        soundFiles.add(soundFile);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Crea un adaptador (ArrayAdapter en este caso) para el Spinner
        ArrayAdapter<SoundFile> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, soundFiles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Asigna el adaptador al Spinner
        soundSpinner.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("ONBACKPRESSED", "Presionado");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void playSelectedSound() {
        // Obtiene el objeto SoundFile seleccionado en el Spinner
        SoundFile selectedSoundFile = (SoundFile) soundSpinner.getSelectedItem();

        // Verifica si se ha seleccionado un archivo de sonido
        if (selectedSoundFile != null) {
            // Obtiene el nombre del archivo de sonido seleccionado
            String fullSoundFileName = selectedSoundFile.getFileWithExtension();

            try {
                // Obtiene una referencia al administrador de activos (AssetManager)
                AssetManager assetManager = getAssets();
                // Carga el archivo de sonido desde la carpeta assets/sounds
                AssetFileDescriptor descriptor = assetManager.openFd("sounds/" + fullSoundFileName);

                // Crea un objeto MediaPlayer para reproducir el sonido
                MediaPlayer mediaPlayer = new MediaPlayer();

                // Configura el MediaPlayer para reproducir el archivo de sonido
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                mediaPlayer.prepare();
                mediaPlayer.start();

                // Define un manejador para detener y liberar recursos después de 4 segundos
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.stop(); // Detiene la reproducción
                        mediaPlayer.release(); // Libera los recursos del MediaPlayer
                    }
                }, 4000); // 4 segundos (en milisegundos)
            } catch (IOException e) {
                // Maneja cualquier excepción que pueda ocurrir al reproducir el sonido
                Log.e("Alarm", "Error al reproducir el archivo de audio", e);
            }

        }
    }


    public void loadPreferences(){
        String serializedSound = Preferences.getString("soundTimer", null);
        if (serializedSound != null) {
            SoundFile soundFile = deserializeSoundFile(serializedSound);
            if (soundFile != null) {
                // Obtiene la posición correspondiente al archivo de sonido deserializado
                int position = getSoundFilePosition(soundFile);
                if (position != -1) {
                    // Establece el spinner en la posición correspondiente
                    soundSpinner.setSelection(position);
                }
            }
        }
        //switch sonar alarma
        boolean activeSound = Preferences.getBoolean("activeSoundTimer",false);
        _SwitchActiveSound.setOn(activeSound);
        _SwitchActiveSound.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if(isOn){
                    Preferences.edit().putBoolean("activeSoundTimer", isOn).apply();
                }else{
                    Preferences.edit().putBoolean("activeSoundTimer", isOn).apply();
                }

            }
        });
        //switch vibrar celular
        boolean activeVibration = Preferences.getBoolean("enabledVibrationTimer", false);
        _SwitchActiveVibration.setOn(activeVibration);
        _SwitchActiveVibration.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if(isOn){
                    Preferences.edit().putBoolean("enabledVibrationTimer", isOn).apply();
                }else{
                    Preferences.edit().putBoolean("enabledVibrationTimer", isOn).apply();
                }
            }
        });

        int durationSoundTimer = Preferences.getInt("soundDurationTimer", 1);
        vibrationDurationEditText.setText(String.valueOf(durationSoundTimer));

        int vibrationSoundTimer = Preferences.getInt("vibrationLevelTimer", 0);
        vibrationLevelSeekBar.setProgress(vibrationSoundTimer);

    }

    private SoundFile deserializeSoundFile(String serializedSound) {
        Gson gson = new Gson();
        return gson.fromJson(serializedSound, SoundFile.class);
    }
    private int getSoundFilePosition(SoundFile soundFile) {
        ArrayAdapter<SoundFile> adapter = (ArrayAdapter<SoundFile>) soundSpinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SoundFile item = adapter.getItem(i);
            if (item != null && item.getFileName().equals(soundFile.getFileName())) {
                return i; // Retorna la posición cuando se encuentra el elemento
            }
        }
        return -1; // Elemento no encontrado
    }
    public void InitializeAds(){
        if(subscriptionManager.getSubscriptionStatus()){
            adView = findViewById(R.id.adView);
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }else{
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Libera el MediaPlayer si está en uso
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    public void InitializeSwitchs(){
        _SwitchActiveSound = findViewById(R.id.SwitchActiveSound);
        _SwitchActiveVibration = findViewById(R.id.SwitchActiveVibration);
    }
    public void createPreferences() {

        Preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        //Alarm ring
        if(!Preferences.contains("soundTimer")){
            Preferences.edit().putString("soundTimer", "").apply();
        }

        if(!Preferences.contains("activeSoundTimer")){
            Preferences.edit().putBoolean("activeSoundTimer", false).apply();
        }

        //Alarm duration time
        if(!Preferences.contains("soundDurationTimer")){
            Preferences.edit().putInt("soundDurationTimer", 1).apply();

        }

        //sound enabled
        if(!Preferences.contains("enabledSoundTimer")){
            Preferences.edit().putBoolean("enabledSoundTimer", false).apply();
        }

        //sound vibration level
        if(!Preferences.contains("vibrationLevelTimer")){
            Preferences.edit().putInt("vibrationLevelTimer", 0).apply();
        }

        //phone vibration
        if(!Preferences.contains("enabledVibrationTimer")){
            Preferences.edit().putBoolean("enabledVibrationTimer", false).apply();
        }

    }

}
