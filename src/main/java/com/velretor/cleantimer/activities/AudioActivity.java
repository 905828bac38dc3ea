/*
 * Lets the user pick a text-to-speech language, type a phrase, hear it spoken while a Lottie
 * animation plays, and toggle a switch, saving the language, text and switch state to the default
 * shared preferences. onCreate binds the views and starts Mobile Ads, with InitializeAds hiding
 * the banner for subscribers and loading one otherwise. It also creates a TextToSpeech engine
 * whose asynchronous onInit fills the spinner with the engine's locales, device locale first, then
 * calls createPreferences and loadPreferences. Preferences stays null until that callback has run.
 * The speak button sets the engine language from the spinner, plays the animation and cancels it
 * in onDone; onDestroy stops and shuts down the engine.
 */
package com.velretor.cleantimer.activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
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
import com.velretor.cleantimer.Languages;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.utils.SubscriptionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AudioActivity extends AppCompatActivity {

    private Spinner soundSpinner;
    private LottieAnimationView lottieAnimationView;
    Toolbar mToolbar;
    private LabeledSwitch _SwitchActiveSpeechText;

    /**
     * Null until createPreferences runs inside the TTS onInit callback; the text watcher checks
     * for null because it can fire before then.
     */
    public SharedPreferences Preferences;

    private TextToSpeech _textToSpeech;
    private EditText textToSpeechText;
    /**
     * Filled in onInit with the display names of the engine's locales; it backs the spinner
     * adapter and is searched by loadPreferences for the stored language.
     */
    List<Languages> languageNames;
    String selectedLanguage;

    private LinearLayout createFloatingWidgetButton;

    AdRequest adRequest;
    private AdView adView;
    private SubscriptionManager subscriptionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        subscriptionManager = new SubscriptionManager(this);

        // Asynchronous; InitializeAds runs only once the SDK reports completion, independent of
        // the TTS setup below.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                InitializeAds();
            }
        });

        soundSpinner = findViewById(R.id.sound_spinner);

        mToolbar = findViewById(R.id.toolbar);

        //Toolbar
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textToSpeechText = findViewById(R.id.text_to_speech_text);
        createFloatingWidgetButton = findViewById(R.id.linearUnlockAnimations);

        lottieAnimationView = findViewById(R.id.lottie_main_wwdos);

        // Inicialiar
        InitializeSwitchs();

        // Iteracion y funciones secundarias
        languageNames =  new ArrayList<>();
        // The device locale's display name, captured here so onInit can compare it with the
        // engine's locale display names.
        final String deviceLanguage = getResources().getConfiguration().locale.getDisplayName();

        _textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    // getAvailableLanguages needs API 21; on older devices the spinner stays empty
                    // and createPreferences is never called.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Set<Locale> availableLanguages = _textToSpeech.getAvailableLanguages();
                        if (availableLanguages != null && !availableLanguages.isEmpty()) {
                            for (Locale locale : availableLanguages) {
                                Log.i("TTS", "Disponible: " + locale.getDisplayName());
                                languageNames.add(new Languages(locale.getDisplayName()));
                            }

                            // Mover un elemento a la primera posición si se encuentra
                            int languageIndex = languageNames.indexOf(new Languages(deviceLanguage));
                            if (languageIndex != -1) {
                                languageNames.remove(languageIndex);
                                languageNames.add(0, new Languages(deviceLanguage));
                            }

                            ArrayAdapter<Languages> adapter = new ArrayAdapter<Languages>
                                    (getApplicationContext(), android.R.layout.simple_spinner_item, languageNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            soundSpinner.setAdapter(adapter);
                            // Called only after the adapter is set, so loadPreferences can select
                            // the stored language by its index in languageNames.
                            createPreferences(_textToSpeech);
                            loadPreferences();
                        } else {
                            Toast.makeText(getApplicationContext(), "Su dispositivo no tiene idiomas que soporten voz. Agreguelos.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "No se pueda cargar la funcionalidad texto a voz en este dispositvo", Toast.LENGTH_SHORT).show();
                }
            }
        });
        soundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This local shadows the field of the same name, which is never assigned.
                String selectedLanguage = parent.getItemAtPosition(position).toString();
                Preferences.edit().putString("selectedSpeechLanguage", selectedLanguage).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        textToSpeechText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // se va a editar, no hace nada
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // las preferencias solo existen cuando el texto a voz se inicializó
                if (Preferences == null) {
                    return;
                }
                String edittedText = s.toString();
                Preferences.edit().putString("speechText", edittedText).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ya se editó
            }
        });

        createFloatingWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selection means the spinner never received any languages, so the user is
                // told none is compatible.
                if(soundSpinner.getSelectedItem() != null) {
                    String selectedLanguage = soundSpinner.getSelectedItem().toString();
                    String text = textToSpeechText.getText().toString();

                    if (_textToSpeech != null) {
                        // Maps the display name back to a Locale; if none matches, setLanguage and
                        // the animation are skipped, but the text is still spoken in the engine's
                        // current language.
                        Locale selectedLocale = getLocaleFromLanguageName(selectedLanguage);
                        if (selectedLocale != null) {
                            _textToSpeech.setLanguage(selectedLocale);
                            lottieAnimationView.playAnimation();
                        }

                       // The progress listener is replaced on every tap, so only the latest one
                       // receives callbacks.
                       _textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            // No hace falta hacer nada
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // onDone is delivered off the main thread, so stopping the animation
                            // view is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Aquí puedes detener la animación Lottie
                                    lottieAnimationView.cancelAnimation();
                                }
                            });
                        }
                        @Override
                        public void onError(String utteranceId) {
                            // No hace falta hacer nada
                        }
                    });

                        // The utterance id param lets the progress listener receive callbacks for
                        // this utterance; the same fixed id is reused on every tap, and
                        // QUEUE_FLUSH drops anything still being spoken.
                        HashMap<String, String> params = new HashMap<>();
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceId");

                        // Start speaking the text
                        _textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                    } else
                        Toast.makeText(getApplicationContext(), "No se pudo cargar la funcionalidad de Texto a Voz", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(getApplicationContext(), "Ningun idioma compatible con Texto a Voz en este dispositivo.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // --------------------- Events Toolbar -------------------------------
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("ONBACKPRESSED", "Presionado");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem m)
    {
        // Only the up arrow is handled, by finishing the activity; other items go to the
        // superclass.
        switch (m.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(m);
    }

    /**
     * Linear search over every locale the runtime knows, comparing display names exactly; returns
     * the first match or null. Both sides use display names in the default locale's language, like
     * the entries in languageNames.
     */
    private Locale getLocaleFromLanguageName(String languageName) {
        Locale[] availableLocales = Locale.getAvailableLocales();
        for (Locale locale : availableLocales) {
            if (languageName.equals(locale.getDisplayName())) {
                return locale;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cuando se cierra la actividad deshabilitar el texto a voz
        if (_textToSpeech != null) {
            // stop ends any speech in progress, then shutdown releases the engine's resources.
            _textToSpeech.stop();
            _textToSpeech.shutdown();
        }
    }

    /**
     * Writes defaults only for keys that are missing, so values saved on earlier launches survive.
     */
    public void createPreferences(TextToSpeech mTTS){
        // obtiene la referencia a las preferencias compartidas
        Preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (!Preferences.contains("selectedSpeechLanguage")) {
            // obtener el idioma actual del dispositivo
            String currentLanguage = getResources().getConfiguration().locale.getLanguage();

            // si no existe, obtener el primer idioma disponible compatible con el actual
            String defaultLanguage = "";

            // Takes the first engine locale, in the set's iteration order, whose language code
            // equals the device's. For example, a device code "es" matches any Spanish voice
            // regardless of country. If none matches, an empty string is stored and
            // loadPreferences finds no position.
            Set<Locale> availableLanguages = mTTS.getAvailableLanguages();
            for (Locale locale : availableLanguages) {
                if(locale.getLanguage().equals(currentLanguage)){
                    // asignar el idioma compatible como el idioma seleccionado
                    defaultLanguage = locale.getDisplayName();
                    break;
                }
            }
            Preferences.edit().putString("selectedSpeechLanguage", defaultLanguage).apply();
        }

        if (!Preferences.contains("speechText")) {
            Preferences.edit().putString("speechText", "").apply();
        }

        // Stored as false here, so the true default read in loadPreferences never applies after
        // this.
        if (!Preferences.contains("TimerWidgetUnlockActiveSpeechText")) {
            Preferences.edit().putBoolean("TimerWidgetUnlockActiveSpeechText", false).apply();
        }
    }

    /**
     * Restores the saved state into the views; it needs languageNames filled and Preferences set,
     * which onInit ensures by calling it last.
     */
    public void loadPreferences() {

        String storedSelectedLanguage = Preferences.getString("selectedSpeechLanguage", "");

        // -1 marks "not found", leaving the spinner on its first entry, which is the device
        // language if it was found in onInit.
        int position = -1;
        for (int i = 0; i < languageNames.size(); i++) {
            if (languageNames.get(i).getLanguageName().equals(storedSelectedLanguage)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            soundSpinner.setSelection(position);
        }

        String storedText = Preferences.getString("speechText", "");
        // setText fires the text watcher, which writes the same text back to preferences.
        textToSpeechText.setText(storedText);

        _SwitchActiveSpeechText.setOn(Preferences.getBoolean("TimerWidgetUnlockActiveSpeechText", true));
        // Each toggle stores the new state under the same key, whichever branch runs.
        _SwitchActiveSpeechText.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                // Guardar el estado del Switch en SharedPreferences
                if(isOn) {
                    Preferences.edit().putBoolean("TimerWidgetUnlockActiveSpeechText", isOn).apply();
                }else{
                    Preferences.edit().putBoolean("TimerWidgetUnlockActiveSpeechText", isOn).apply();
                }
            }
        });
    }

    public void InitializeSwitchs()
    {
        // Bound from onCreate before the TTS engine is created, so the switch exists when
        // loadPreferences uses it.
        _SwitchActiveSpeechText = findViewById(R.id.SwitchActiveSpeechText);
    }

    public void InitializeAds()
    {

        // Subscribers only have the banner hidden when it exists; no ad is requested for them.
        if(subscriptionManager.getSubscriptionStatus()) {
            adView = findViewById(R.id.adView);
            if(adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
        else
        {
            // Referencia al AdView
            adView = findViewById(R.id.adView);

            // Iniciar la carga de anuncios
            AdRequest request = new AdRequest.Builder().build();
            // Non-subscribers get a banner loaded with a default request; the listener is attached
            // afterwards, and its failure callback takes no action.
            adView.loadAd(request);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                }
            });
        }
    }

    private void cargarAdView() {
    }
}
