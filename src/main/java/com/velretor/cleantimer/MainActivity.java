package com.velretor.cleantimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Random;

public class MainActivity extends AppCompatActivity  {

    private TextSwitcher textSwitcherHours1, textSwitcherHours2; // Horas
    private TextSwitcher textSwitcherMinutes1, textSwitcherMinutes2; // Minutos
    private TextSwitcher textSwitcherSeconds1, textSwitcherSeconds2; // Segundos
    private TextView textViewMilliseconds; // Milisegundos

    int currentIndex = -1;
    Chronometer mChrono;


    Thread mThreadChrono;

    Context mContext;
    View view;
    private Button mButton;

    /***** Manejo de Recursos*****/
    private Drawable play_image;
    private Drawable pause_image;
    private Drawable lap_image;
    private Drawable stop_image;


    private Random mRandom;
    public SharedPreferences Preferences;
    public static SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // CONTEXTO DE LA APLICACIÓN
        mContext = this;
        // Inicialización de las preferencias para compartir variables
        InitializePreferences();
        // Inicialización de los Text Switchers (ABC a 123!)
        InitializeTextSwitchers();
        // Inicialización de Imgenes
        InitializeImageResources();
        InitializeButtons();

        // Verificar si existe un Cronómetro guardado en las preferences y subirlo
        CheckChronometerStates();

    }

    // INICIALIZACIÓN DE LAS PREFERENCIAS, CREACIÓN O UBICACION
    public void InitializePreferences(){

        // Obtener las preferencias compartidas por referencia
        Preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        if (!Preferences.contains("IsRun")){Preferences.edit().putBoolean("IsRun", false).apply();}

        // Verificar si existe la key IsStop en las preferences,
        // de caso contrario asignarle el valor false y aplicarle el cambio
        if (!Preferences.contains("IsStop")) {Preferences.edit().putBoolean("IsStop", false).apply();}

        // Verificar si existe la key IsReset en las preferences,
        // de caso contrario asignarle el valor false y aplicarle el cambio
        if (!Preferences.contains("IsReset")) {Preferences.edit().putBoolean("IsReset", false).apply();}

        // Verificar si existe la key startingTime en las preferences,
        // de caso contrario asignarle el tiempo actual y aplicarle el cambio
        if (!Preferences.contains("startingTime")) {Preferences.edit().putLong("startingTime", System.currentTimeMillis()).apply();}

        // Verificar si existe la key PreviousTime en las preferences,
        // de caso contrario asignarle el valor 0 y aplicarle el cambio
        if (!Preferences.contains("PreviousTime")) {Preferences.edit().putLong("PreviousTime",0).apply();}

        // Verificar si existe la key closeappTime en las preferences,
        // de caso contrario asignarle el tiempo actual y aplicarle el cambio
        if (!Preferences.contains("closeappTime")) {Preferences.edit().putLong("closeappTime", System.currentTimeMillis()).apply();}

        // Verificar si existe la key tiempoTranscurrido en las preferences,
        // de caso contrario asignarle el valor 0 y aplicarle el cambio
        if (!Preferences.contains("tiempoTranscurrido")) {Preferences.edit().putLong("tiempoTranscurrido",0).apply();}

        // Verificar si existe la key currentTime en las preferences,
        // de caso contrario asignarle el tiempo actual y aplicarle el cambio
        if (!Preferences.contains("currentTime")) {Preferences.edit().putLong("currentTime", System.currentTimeMillis()).apply();}

        // Verificar si existe la key TotalTime en las preferences,
        // de caso contrario asignarle el valor 0 y aplicarle el cambio
        if (!Preferences.contains("TotalTime")) {Preferences.edit().putLong("TotalTime",0).apply();}

    }

    // Clase Activity en donde se llama al compnete TextSwitcher con sus respectivas animaciones
    // para cada elemento Horas : Minutos : Segundos : Milisegundos ---> HH:MM:SSxxx
    public void InitializeTextSwitchers(){
        /* ****** TextSwitcher para representar las Horas ****** */
        /*********  Texto inicial (Vertical Up-Down) **********/
        textSwitcherHours1 = findViewById(R.id.hours1);

        /*********  Texto final (Vertical Up-Down) **********/
        textSwitcherHours2 = findViewById(R.id.hours2);

        /* ****** TextSwitcher para representar los Minutos ****** */
        /*********  Texto inicial (Vertical Up-Down) **********/
        textSwitcherMinutes1 = findViewById(R.id.minutes1);

        /*********  Texto final (Vertical Up-Down) **********/
        textSwitcherMinutes2 = findViewById(R.id.minutes2);

        /* ****** TextSwitcher para representar los Segundos ****** */
        /*********  Texto inicial (Vertical Up-Down) **********/
        textSwitcherSeconds1 = findViewById(R.id.seconds1);

        /*********  Texto final  (Vertical Up-Down)**********/
        textSwitcherSeconds2 = findViewById(R.id.seconds2);
        textViewMilliseconds = findViewById(R.id.txtStopwatch);

        // Cargando la animación de entrada leyendo el archivo XML
        textSwitcherSeconds1.setInAnimation(AnimationUtils.loadAnimation(
                this, R.anim.push_up_in));
        // Cargando la animación de salida leyendo el archivo XML
        textSwitcherSeconds1.setOutAnimation(AnimationUtils.loadAnimation(
                this, R.anim.push_up_out));
        // Cargando la animación de entrada leyendo el archivo XML
        textSwitcherSeconds2.setInAnimation(AnimationUtils.loadAnimation(
                this, R.anim.push_up_in));
        // Cargando la animación de salida leyendo el archivo XML
        textSwitcherSeconds2.setOutAnimation(AnimationUtils.loadAnimation(
                this, R.anim.push_up_out));

    }


    // Inicialización de las imágenes (Play, Pause, Stop, Lap)
    public void InitializeImageResources(){
        // Definir un drawable para obtener la imagen el resource y usarla mas adelante
        play_image = ContextCompat.getDrawable(this, R.drawable.ic_play);
        // Definir un drawable para obtener la imagen el resource y usarla mas adelante
        pause_image = ContextCompat.getDrawable(this, R.drawable.ic_pause);
        // Definir un drawable para obtener la imagen el resource y usarla mas adelante
        lap_image = ContextCompat.getDrawable(this, R.drawable.ic_lap);
        // Definir un drawable para obtener la imagen el resource y usarla mas adelante
        stop_image = ContextCompat.getDrawable(this, R.drawable.ic_stop);
    }


    public void InitializeButtons(){
        final ImageButton buttonPlay = findViewById(R.id.btn_Play);

        final ImageButton buttonStop = findViewById(R.id.btn_Stop);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Preferences.edit().putLong("TotalTime",0).apply();
                Log.i("PARADO", String.valueOf(Preferences
                        .getLong("PreviousTime",0)));
                // carga la animación
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);

                // Usa bounce interpolator con cantidad de amplitud y frecuencia de rebote
                // Interpolador Bounce con el rango de la amplitud y la frecuencia
                MyBounceInterpolator interpolator_bounce = new MyBounceInterpolator(0.1,10);
                myAnim.setInterpolator(interpolator_bounce);
                buttonStop.startAnimation(myAnim);
                if (buttonStop.getDrawable().getConstantState().equals
                        (getResources().getDrawable( R.drawable.ic_stop ).getConstantState())) {

                    Handler mHandler = new Handler();
                    if (mChrono != null) {

                        mChrono.reset();
                        mThreadChrono.interrupt();
                        mThreadChrono = null;
                        mHandler.removeCallbacks(mThreadChrono);
                        mChrono = null;
                    }
                    ResetTimerText();
                    Preferences.edit().putBoolean("IsReset", true).apply();
                    Preferences.edit().putBoolean("IsStop", false).apply();
                    Preferences.edit().putBoolean("IsRun", false).apply();


                        if (buttonPlay.getDrawable().getConstantState().equals(getResources()
                                .getDrawable(R.drawable.ic_pause).getConstantState())) {

                            buttonPlay.setImageDrawable(play_image); // se cambia de icono de Pause a un Play j

                            if(Preferences.getBoolean("IsStop",false)== true) {

                                long PreviousTime = Preferences.getLong("PreviousTime",0);
                            }

                        }
                }
            }
        });
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // carga la animación
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);

                // Usa bounce interpolator con cantidad de amplitud y frecuencia de rebote
                // Interpolador Bounce con el rango de la amplitud y la frecuencia
                MyBounceInterpolator interpolator_bounce = new MyBounceInterpolator(0.1,10);
                Drawable image_buttonplay = buttonPlay.getDrawable();
                myAnim.setInterpolator(interpolator_bounce);
                buttonPlay.startAnimation(myAnim);

                if (image_buttonplay.getConstantState().equals
                        (getResources().getDrawable( R.drawable.ic_play ).getConstantState())) {

                    boolean isRun = Preferences.getBoolean("IsRun", false);
                    boolean isStop = Preferences.getBoolean("IsStop", false);
                    boolean isReset = Preferences.getBoolean("IsReset", false);

                    buttonPlay.setImageDrawable(pause_image); // se cambia de icono de Play a un Pause j
                    buttonStop.setImageDrawable(lap_image);

                    // Cuando se presiona el botón play y tanto isRun, isStop y isReset son falsos, significa que
                    // se lanza por primera vez, por lo tanto se dispara el Thread
                    if (isRun!= true && isStop!=true && isReset != true ) {

                        Log.i("PRIMER PLAY", "PASE COMPARACION");
                        if (mChrono == null) {

                            mChrono = new Chronometer(mContext);
                            mThreadChrono = new Thread(mChrono);
                            mThreadChrono.start();
                            mChrono.start();
                            Log.i("EJECUTANDO PRIMER PLAY", "PASE COMPARACION");

                        }
                        Preferences.edit().putBoolean("IsRun", true).apply(); // Al presionar play IsRun = true
                        Preferences.edit().putBoolean("IsStop", false).apply(); // Al presionar play IsStop = false
                        Preferences.edit().putBoolean("IsReset", false).apply(); // Al presionar play IsReset = false

                    }
                    // Si anteriormente ya se ciso play, pausa y vuelve a resumir esta parte de codigo es
                    // llamado
                    if (isStop) {

                        Log.i("ESTABA PARADO", "PASE COMPARACION");
                            buttonPlay.setImageDrawable(pause_image); // se cambia de icono de Play a un Pause j
                            buttonStop.setImageDrawable(lap_image);

                               long previo_tiempo = Preferences.getLong("PreviousTime",0);
                        if (mChrono == null) {
                            Log.i("CORRIENDO", String.valueOf(previo_tiempo));
                            mChrono = new Chronometer(mContext, (System.currentTimeMillis() - previo_tiempo));
                            mThreadChrono = new Thread(mChrono);
                            mThreadChrono.start();
                            mChrono.start();

                        }
                        Preferences.edit().putBoolean("IsRun", true).apply(); // Al presionar play IsRun = true
                        Preferences.edit().putBoolean("IsStop", false).apply(); // Al presionar play IsStop = false
                        Preferences.edit().putBoolean("IsReset", false).apply(); // Al presionar play IsReset = false


                    }
                    // Si anteriormente se reinició el cronómetro esta parte de codigo es
                    // llamado
                    if (isReset) {

                        Log.i("ESTABA RESETEADO", "PASE COMPARACION");
                        if (mChrono == null) {

                            Log.i("INICIALIZADO", "PASE COMPARACION");
                            mChrono = new Chronometer(mContext);
                            mThreadChrono = new Thread(mChrono);
                            mThreadChrono.start();
                            mChrono.start();
                        }
                        Preferences.edit().putBoolean("IsRun", true).apply(); // Al presionar play IsRun = true
                        Preferences.edit().putBoolean("IsStop", false).apply(); // Al presionar play IsStop = false
                        Preferences.edit().putBoolean("IsReset", false).apply(); // Al presionar play IsReset = false

                    }
                }
                if (image_buttonplay.getConstantState().equals
                        (getResources().getDrawable( R.drawable.ic_pause ).getConstantState())) {

                    boolean isRun = Preferences.getBoolean("IsRun", false);
                    boolean isStop = Preferences.getBoolean("IsStop", false);
                    boolean isReset = Preferences.getBoolean("IsReset", false);
                    Handler mHandler = new Handler();
                    buttonPlay.setImageDrawable(play_image); // se cambia de icono de Pause a un Play j
                    buttonStop.setImageDrawable(stop_image);
                    if (isRun == true) {
                        if (mChrono != null) {

                            mChrono.stop();

                            mThreadChrono.interrupt();
                            mThreadChrono = null;
                            mHandler.removeCallbacks(mThreadChrono);
                            mChrono = null;
                        }
                        Preferences.edit().putBoolean("IsStop", true).apply(); // Al presionar pausa IsStop = true
                        Preferences.edit().putBoolean("IsRun", false).apply(); // Al presionar pausa IsRun = false
                        Preferences.edit().putBoolean("IsReset", false).apply(); // Al presionar pausa IsReset = false

                        }
                    }

                }
        });
    }


    public void CheckChronometerStates(){
        //obtener el cronometró si estaba corriendo
        if (Preferences.getBoolean("IsRun", false)){

            ImageButton buttonPlay = findViewById(R.id.btn_Play);
            ImageButton buttonStop = findViewById(R.id.btn_Stop);

            buttonPlay.setImageDrawable(pause_image); // se cambia de icono de Play a un Pause j
            buttonStop.setImageDrawable(lap_image);

            Preferences.edit().putLong("currentTime", System.currentTimeMillis()).apply();

            long tiempo_previo = Preferences.getLong("PreviousTime",0); // Obtener el Tiempo Previo
            long startingTime = Preferences.getLong("startingTime",System.currentTimeMillis()); // Obtener el Tiempo de Inicio del Crono

            tiempo_previo +=  System.currentTimeMillis()-startingTime - tiempo_previo; // Calcular el tiempo corriendo

            if (mChrono == null) {
                    mChrono = new Chronometer(mContext, (System.currentTimeMillis() - tiempo_previo));
                    mThreadChrono = new Thread(mChrono);
                    mThreadChrono.start();
                    mChrono.start();

                }


        }

        if (Preferences.getBoolean("IsStop", false)){
            if (mChrono == null) {

                long tiempo_previo = Preferences.getLong("PreviousTime",0); // Obtener el Tiempo Previo

                int segundos_t = (int) (tiempo_previo / 1000) % 60;
                int minutos_t  = (int) ((tiempo_previo / (1000*60)) % 60);
                int horas_t  = (int) (tiempo_previo / (1000*60*60));
                int milisegundos_t  = (int) (tiempo_previo) % (1000);

                updateTimerText(segundos_t,minutos_t,horas_t,milisegundos_t);

            }

        }

    }

    public void ResetTimerText(){
        /* ****** TextSwitcher para representar las Horas ****** */
        textSwitcherHours1.setText("0");
        /*********  Texto final (Vertical Up-Down) **********/
        textSwitcherHours2.setText("0");

        /* ****** TextSwitcher para representar los Minutos ****** */
        textSwitcherMinutes1.setText("0");

        textSwitcherMinutes2.setText("0");

        /* ****** TextSwitcher para representar los Segundos ****** */
        textSwitcherSeconds1.setText("0");
            /*********  Texto final  (Vertical Up-Down)**********/
        textSwitcherSeconds2.setText("0");
        textViewMilliseconds = findViewById(R.id.txtStopwatch);
        Log.i("ANTES",   textViewMilliseconds.getText().toString());
        textViewMilliseconds.setText("000");

    }


    // Método para la actualización del Texto en el Cronómetro
    public void updateTimerText(final int seconds, final int minutes, final int hours, final int milliseconds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                      /* ****** TextSwitcher para representar las Horas ****** */
                TextView switcherMessageTextView1 = (TextView) textSwitcherHours1.getCurrentView();
                if(!switcherMessageTextView1.getText().toString().equals("" + hours / 10)) {
                    textSwitcherHours1.setText("" + hours / 10);
                } else {
                    textSwitcherHours1.setCurrentText("" + hours / 10);
                }
                TextView switcherMessageTextView2 = (TextView) textSwitcherHours2.getCurrentView();

                if(!switcherMessageTextView2.getText().toString().equals("" + hours % 10)) {
                    textSwitcherHours2.setText("" + hours % 10);
                } else {
                    textSwitcherHours2.setCurrentText("" + hours % 10);
                }
                /* ******** FIN textSwitcher ****** */
                      /* ****** TextSwitcher para representar los Minutos ****** */
                TextView switcherMessageTextView3 = (TextView) textSwitcherMinutes1.getCurrentView();
                if(!switcherMessageTextView3.getText().toString().equals("" + minutes / 10)) {
                    textSwitcherMinutes1.setText("" + minutes / 10);
                } else {
                    textSwitcherMinutes1.setCurrentText("" + minutes / 10);
                }

                TextView switcherMessageTextView4 = (TextView) textSwitcherMinutes2.getCurrentView();
                if(!switcherMessageTextView4.getText().toString().equals("" + minutes % 10)) {
                    textSwitcherMinutes2.setText("" + minutes % 10);
                } else {
                    textSwitcherMinutes2.setCurrentText("" + minutes % 10);
                }
               /* ********  FIN TEXT SWITCHER MINUTOS                    *********/

                /* ****** TextSwitcher para representar los Segundos ****** */
                TextView switcherMessageTextView5 = (TextView) textSwitcherSeconds1.getCurrentView();
                if(!switcherMessageTextView5.getText().toString().equals("" + seconds / 10)) {
                    textSwitcherSeconds1.setText("" + seconds / 10);
                } else {
                    textSwitcherSeconds1.setCurrentText("" + seconds / 10);
                }
                    /*********  Texto final  (Vertical Up-Down)**********/
                TextView switcherMessageTextView6 = (TextView) textSwitcherSeconds2.getCurrentView();
                if(!switcherMessageTextView6.getText().toString().equals("" + seconds % 10)) {
                    textSwitcherSeconds2.setText("" + seconds % 10);
                } else {
                    textSwitcherSeconds2.setCurrentText("" + seconds % 10);
                }

                textViewMilliseconds.setText("" + milliseconds);
                SystemClock.elapsedRealtime();

            }
        });


    }

}
