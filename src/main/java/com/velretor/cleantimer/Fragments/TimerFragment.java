/*
 * Shows a countdown timer screen whose running state lives in a TimerService and whose saved state
 * is stored as Gson JSON under the keys "Timer" and "TimeManager" in the default
 * SharedPreferences, where a stored "null" means no timer. The Set and Play button handlers and
 * loadIniTimer each read those two keys, then start, pause, resume or replace the service. mTimer
 * and mThreadTimer track the service this fragment started, and a non-null mTimer makes Play act
 * as pause. updateTimerText, resetTimer and explosionCards hand their view work to the UI thread.
 * The static instance gives other code access to the last fragment constructed.
 */
package com.velretor.cleantimer.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bosphere.filelogger.FL;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.gusakov.library.PulseCountDown;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.microsoft.appcenter.utils.HandlerUtils;
import com.velretor.cleantimer.MyBounceInterpolator;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.TimeManager;
import com.velretor.cleantimer.Timer;
import com.velretor.cleantimer.TimerService;
import com.velretor.cleantimer.hhmmpicker.HHmsPickerBuilder;
import com.velretor.cleantimer.hhmmpicker.HHmsPickerDialogFragment;
import com.velretor.cleantimer.utils.SubscriptionChecker;
import com.velretor.cleantimer.utils.SubscriptionManager;

import tyrantgit.explosionfield.ExplosionField;

/**
 * Implements the picker handler so that onDialogHmsSet receives the duration chosen in the dialog
 * that the Set button opens.
 */
public class TimerFragment extends Fragment implements HHmsPickerDialogFragment.HHmsPickerDialogHandler {

    /**
     * Set by every constructor call, so it always refers to the most recently constructed
     * fragment, not necessarily the attached one.
     */
    private static TimerFragment instance;


    /**
     * Looked up in both onCreateView and onViewCreated, and hidden by InitializeAds when the
     * subscription status is true.
     */
    private AdView adView;


    private static final String TAG = Fragment.class.getSimpleName();
    public static final String SKU_ONE_TIME_PURCHASE = "01cleantimer_onetimepayment"; //Identificador de Compra de unica vez
    public static final String SKU_MONTHLY_SUBSCRIPTION = "02cleantimer_monthly_subscription"; //Identificador de Compra mensual
    public static final String SKU_YEARLY_SUBSCRIPTION = "03cleantimer_yearly_subscription"; //Identificador de Compra anual



    /**
     * Last duration chosen in the picker. Play uses it only when no timer is stored, and Set
     * resets it to zero after stopping a stored timer.
     */
    private int HHmsPickerHours = 0;
    private int HHmsPickerMinutes = 0;
    private int HHmsPickerSeconds = 0;

    /**
     * Holds the JSON strings under "Timer" and "TimeManager" that every button handler and
     * loadIniTimer read.
     */
    public SharedPreferences Preferences;


    /**
     * Horizontal scale of the hours card, read once in onViewCreated after the layouts are found.
     */
    private Float LayoutHoursScaleX;

    //Spinners,Textos,Contenedores


    private TextSwitcher textSwitcherHours1, textSwitcherHours2;
    /**
     * Each unit uses two switchers, the first for the tens digit and the second for the ones
     * digit, filled by updateTimerText.
     */
    private TextSwitcher textSwitcherMinutes1, textSwitcherMinutes2;
    private TextSwitcher textSwitcherSeconds1, textSwitcherSeconds2;

    /**
     * Card containers that explosionCards blows apart and then restores.
     */
    private LinearLayout linearLayoutHours, linearLayoutMinutes, linearLayoutSeconds;

    //Botones
    ImageButton buttonSet, buttonPlay, buttonStop, buttonCountDown;


    //Fragment
    protected FragmentActivity mActivity;
    /**
     * Set to the attaching context in onAttach, then replaced by the application context in
     * onViewCreated. The button handlers pass it to TimerService.
     */
    Context mContext;

    ExplosionField explosionField;

    private PulseCountDown pulseCountDown;


    private static final int MSG_UPDATE_TIME = 0;
    /**
     * A Handler created with no arguments binds to the looper of the thread that creates it. This
     * field is replaced before each stop and in onPause.
     */
    private Handler mHandler;

    //Imagenes
    private Drawable play_image;
    private Drawable pause_image;
    private Drawable stop_image;
    private Drawable set_image;
    /**
     * Saves itself in the static field so that getInstance returns this object until another
     * fragment is constructed.
     */
    public TimerFragment() {
        instance = this;
    }

    /**
     * Creates a fragment only when none has been constructed yet. Otherwise it returns the stored
     * one, which may be detached.
     */
    public static TimerFragment getInstance() {
        if (instance == null) {
            instance = new TimerFragment();
        }
        return instance;
    }



    /**
     * Starts myClass in a new, cleared task, then ends the process with status 0. The activity
     * must be started before exit, because nothing after exit runs.
     */
    public static void triggerRebirth(Context context, Class myClass) {
        Intent intent = new Intent(context, myClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    //Hilos
    Thread mThreadTimer;
    /**
     * TimerService is given to a Thread as a Runnable and is also controlled through start, stop
     * and reset. A non-null value means this fragment has a live service.
     */
    TimerService mTimer;

    private boolean syncVariable = false;

    private final Object attachingActivityLock = new Object();




    /**
     * Creates subscriptionManager before calling InitializeAds, which reads the subscription
     * status through it and would fail if it were null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_timer, container, false);

        subscriptionManager = new SubscriptionManager(getActivity());

        // Inicializacion de los anuncios

        adView = root.findViewById(R.id.adView);
        // Ads are set up during view creation and again in onResume, so the subscription check
        // runs on every resume.
        InitializeAds();





        return root;
    }

    /**
     * Runs after onCreateView returns, so getView() is non-null for the lookups below.
     * loadIniTimer comes last because it sets button images that InitializeButtons and
     * InitializeImageResources must already have created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // From here on, TimerService instances created by the buttons receive the application
        // context instead of the activity.
        mContext = getActivity().getApplicationContext();


        adView=view.findViewById(R.id.adView);
        // Banner request made here as well as in InitializeAds, whose subscription check decides
        // visibility.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);






        //Inicializacion de los botones
        InitializeButtons();

        //Inicializar las animaciones del textSwitcher
        InitializeTextSwitchers();


        //Acceso a todas las imagenes
        InitializeImageResources();

        //Acceso al Animador de las Cartas
        explosionField = ExplosionField.attach2Window(getActivity());


        //Inicializacion de PulseCountDown
        pulseCountDown =  getView().findViewById(R.id.pulseCountDown);


        //Acceso a los linearLayout
        linearLayoutHours =  getView().findViewById(R.id.hours_tt);
        linearLayoutMinutes = getView().findViewById(R.id.minutes_tt);
        linearLayoutSeconds =  getView().findViewById(R.id._seconds);
        // Captured only after the layouts are found, because reading it earlier would hit a null
        // view.
        LayoutHoursScaleX=linearLayoutHours.getScaleX();


        // Inicializar las Preferencias para recibir datos del servicio
        Preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // On first run, both keys are seeded with Gson's serialization of null, which is the
        // string "null". fromJson on that string returns null, so every reader treats it as no
        // stored timer, as it also does for the "" default.
        if (!Preferences.contains("Timer")) {
            Gson gson = new Gson();
            Timer objnull = null;
            String jsonnull = gson.toJson(objnull);
            Preferences.edit().putString("Timer", jsonnull).apply();
            TimeManager objnull1 = null;
            String jsonnull1 = gson.toJson(objnull1);
            Preferences.edit().putString("TimeManager", jsonnull1).apply();

        }


        // Restores the screen from whatever timer was saved before the app was closed.
        loadIniTimer();


    }






    //Acceso a todas las imagenes
    public void InitializeImageResources() {
        //Creamos las imagenes
        play_image = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_play);
        // Loaded once and reused by every handler that swaps the Play and Set icons.
        pause_image = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_pause);
        set_image = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_set);
        stop_image = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_stop);

    }

    //Inicializar valores de timer al eliminar App.

    public void loadIniTimer(){
        // A stored timer that is running, or neither running nor paused, is handed to a new
        // service thread and the pause and stop icons are shown. A paused timer only has its
        // remaining time displayed and is not started.
        Timer timer;
        TimeManager timeManager;

        String jsonTimer = Preferences.getString("Timer", "");
        String jsonTimeManager = Preferences.getString("TimeManager", "");



        Gson gson = new Gson();
        timer = gson.fromJson(jsonTimer, Timer.class);
        timeManager = gson.fromJson(jsonTimeManager, TimeManager.class);

        if (timer != null) {
            if (!timer.isRunning() && !timer.isPaused()) {
                // Uses mActivity as the context here, while the button handlers use mContext.
                mTimer = new TimerService(mActivity, timer, timeManager);
                mThreadTimer = new Thread(mTimer);
                mThreadTimer.start();
                mTimer.start();
                buttonPlay.setImageDrawable(pause_image);
                buttonSet.setImageDrawable(stop_image);
            }
            if (timer.isRunning()) {
                mTimer = new TimerService(mActivity, timer, timeManager);
                mThreadTimer = new Thread(mTimer);
                mThreadTimer.start();
                mTimer.start();
                buttonPlay.setImageDrawable(pause_image);
                buttonSet.setImageDrawable(stop_image);
            }
            if (timer.isPaused()) {

                // updateFromTimer must run before update, so the TimeInfo is filled from the
                // stored timer's state.
                TimeManager.TimeInfo temp = new TimeManager.TimeInfo();
                timeManager.updateFromTimer(timer);
                timeManager.update(temp);
                int sec = temp.getRemainingSeconds() % 60;
                int min = (temp.getRemainingSeconds() / 60) % 60;
                // Splits the remaining seconds into clock units. For example, 3725 seconds gives
                // hour 3725/3600 = 1, minute 62 % 60 = 2 and second 3725 % 60 = 5.
                int hour = temp.getRemainingSeconds() / 3600;

                // Displays through the static instance, which is this fragment only when it was
                // the last one constructed.
                getInstance().updateTimerText(sec, min, hour);
            }
        }

    }
    /**
     * Same restore as loadIniTimer, but without the branch for a timer that is neither running nor
     * paused, so such a timer stays unstarted here.
     */
    public void loadIniTimerDos(){
        Timer timer;
        TimeManager timeManager;

        String jsonTimer = Preferences.getString("Timer", "");
        String jsonTimeManager = Preferences.getString("TimeManager", "");



        Gson gson = new Gson();
        timer = gson.fromJson(jsonTimer, Timer.class);
        timeManager = gson.fromJson(jsonTimeManager, TimeManager.class);

        if (timer != null) {
            if (timer.isRunning()) {
                mTimer = new TimerService(mActivity, timer, timeManager);
                mThreadTimer = new Thread(mTimer);
                mThreadTimer.start();
                mTimer.start();
                buttonPlay.setImageDrawable(pause_image);
                buttonSet.setImageDrawable(stop_image);
            }
            if (timer.isPaused()) {

                TimeManager.TimeInfo temp = new TimeManager.TimeInfo();
                timeManager.updateFromTimer(timer);
                timeManager.update(temp);
                int sec = temp.getRemainingSeconds() % 60;
                int min = (temp.getRemainingSeconds() / 60) % 60;
                int hour = temp.getRemainingSeconds() / 3600;

                getInstance().updateTimerText(sec, min, hour);
            }
        }

    }
    //Inicializacion de los botones
    public void InitializeButtons() {
        //Inicializamos los botones y le asociamos su resource.
        buttonCountDown = getView().findViewById(R.id.btn_Countdown);

        buttonPlay = getView().findViewById(R.id.btn_Play);

        // The pause button view is bound to btn_Pause, but no click listener is attached to it in
        // this method.
        buttonStop = getView().findViewById(R.id.btn_Pause);

        buttonSet = getView().findViewById(R.id.btn_Set);


        //Codigo de buttonSet
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Drawable drawable = buttonPlay.getDrawable();
                // Bounce feedback plays on every press, before the stored state is checked.
                Animation startAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bounce);
                startAnimation.setInterpolator(new MyBounceInterpolator(0.1, 10));
                buttonSet.startAnimation(startAnimation);


                String jsonTimer = Preferences.getString("Timer", "");
                String jsonTimeManager = Preferences.getString("TimeManager", "");


                Timer timer;
                TimeManager timeManager;
                Gson gson = new Gson();
                timer = gson.fromJson(jsonTimer, Timer.class);
                timeManager = gson.fromJson(jsonTimeManager, TimeManager.class);


                // With no stored timer, Set opens the duration picker. Targeting this fragment
                // routes the chosen value to onDialogHmsSet.
                if (timer == null) {

                    HHmsPickerBuilder hpb = new HHmsPickerBuilder()
                            .setFragmentManager(getFragmentManager())
                            .setTargetFragment(TimerFragment.this)
                            .setStyleResId(R.style.BetterPickersDialogFragment);
                    hpb.show();

                } else {




                    if (timer != null) {


                        // These flags change only the local deserialized copy. Nothing in this
                        // handler writes it back to the preferences.
                        timer.setRunning(false);
                        timer.setPaused(true);

                        mHandler = new Handler();

                        // Stops and drops the live service before a new one is created, so two
                        // service threads from this fragment do not run at once.
                        if (TimerFragment.this.mTimer != null) {
                            Log.d("TIMERDIFERENTENULO", "Temporizador");

                            TimerFragment.this.mTimer.stop();
                            TimerFragment.this.mThreadTimer.interrupt();
                            TimerFragment.this.mThreadTimer = null;
                            TimerFragment.this.mHandler.removeCallbacks(mThreadTimer);
                            TimerFragment.this.mHandler = null;
                            TimerFragment.this.mTimer = null;

                        }

                        // Clears the picker values so that a later Play with nothing stored starts
                        // from zero.
                        HHmsPickerHours = 0;
                        HHmsPickerMinutes = 0;
                        HHmsPickerSeconds = 0;


                        // Starts a new service with zero hours, minutes and seconds, using the
                        // application context.
                        mTimer = new TimerService(mContext, 0, 0, 0);
                        mThreadTimer = new Thread(mTimer);
                        mThreadTimer.start();
                        mTimer.start();


                    }


                }


            }
        });

        // Play cycles through three cases. With no stored timer it starts one from the picker
        // values. With a live service it pauses. Otherwise it resumes or restarts the stored
        // timer.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation startAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bounce);
                startAnimation.setInterpolator(new MyBounceInterpolator(0.1, 10));
                buttonPlay.startAnimation(startAnimation);




                //Empieza el servicio <<TimerService>> donde realizamos el conteo para asi actualizar la vista

                //Leemos la información en device.
                String jsonTimer = Preferences.getString("Timer", "");
                String jsonTimeManager = Preferences.getString("TimeManager", "");
                Timer timer;
                TimeManager timeManager;

                //Convertimos la información a objetos.
                Gson gson = new Gson();
                timer = gson.fromJson(jsonTimer, Timer.class);
                timeManager = gson.fromJson(jsonTimeManager, TimeManager.class);

                //Caso no hay nada almacenado en device.

                if (timer == null) {
                    mTimer = new TimerService(mContext, HHmsPickerHours, HHmsPickerMinutes, HHmsPickerSeconds);
                    mThreadTimer = new Thread(mTimer);
                    mThreadTimer.start();
                    mTimer.start();
                    buttonPlay.setImageDrawable(pause_image);
                    buttonSet.setImageDrawable(stop_image);
                    return;

                }
                //Caso almacenado anteriormente.

                mHandler = new Handler();

                // A live service means Play acts as pause. It stops and discards the service,
                // shows the play icon again and keeps the stop icon on Set.
                if (mTimer != null) {

                    mTimer.stop();
                    mThreadTimer.interrupt();
                    mThreadTimer = null;
                    mHandler.removeCallbacks(mThreadTimer);
                    mHandler = null;
                    mTimer = null;


                    buttonPlay.setImageDrawable(play_image);
                    buttonSet.setImageDrawable(stop_image);
                    return;
                } else {


                    // Reads the same two keys again and logs their raw JSON before deciding how to
                    // restart.
                    String jsonTimer1 = Preferences.getString("Timer", "");
                    String jsonTimeManager1 = Preferences.getString("TimeManager", "");

                    Log.d("Print Timer", jsonTimer1);
                    Log.d("Print TimeManager", jsonTimeManager1);


                    Timer timer2;
                    TimeManager timeManager2;

                    timer2 = gson.fromJson(jsonTimer1, Timer.class);
                    timeManager2 = gson.fromJson(jsonTimeManager1, TimeManager.class);

                    if (timer2 != null) {
                        // A stored timer that is neither running nor paused is handed to a new
                        // service unchanged.
                        if (!timer2.isRunning() && !timer2.isPaused()) {
                            mTimer = new TimerService(mContext, timer2, timeManager2);
                            mThreadTimer = new Thread(mTimer);
                            mThreadTimer.start();
                            mTimer.start();
                            buttonPlay.setImageDrawable(pause_image);
                            buttonSet.setImageDrawable(stop_image);
                        }
                        if (timer2.isRunning()) {
                            mTimer = new TimerService(mContext, timer2, timeManager2);
                            mThreadTimer = new Thread(mTimer);
                            mThreadTimer.start();
                            mTimer.start();
                            buttonPlay.setImageDrawable(pause_image);
                            buttonSet.setImageDrawable(stop_image);

                        }
                        // A paused timer is switched to running, and the current time in
                        // milliseconds is stored as its creation time before the service receives
                        // it.
                        if (timer2.isPaused()) {

                            timer2.setRunning(true);
                            timer2.setPaused(false);

                            timer2.setInstanceCreatedTime(System.currentTimeMillis());

                            mTimer = new TimerService(mContext, timer2, timeManager2);
                            mThreadTimer = new Thread(mTimer);
                            mThreadTimer.start();
                            mTimer.start();
                            buttonPlay.setImageDrawable(pause_image);
                            buttonSet.setImageDrawable(stop_image);

                        }

                    }


                }


            }
        });




    }



    //Inicializar las animaciones del textSwitcher
    public void InitializeTextSwitchers() {
        textSwitcherHours1 = getView().findViewById(R.id.hours1);
        textSwitcherHours2 = getView().findViewById(R.id.hours2);

        textSwitcherMinutes1 = getView().findViewById(R.id.minutes1);
        textSwitcherMinutes2 = getView().findViewById(R.id.minutes2);

        textSwitcherSeconds1 = getView().findViewById(R.id.seconds1);
        textSwitcherSeconds2 = getView().findViewById(R.id.seconds2);


        //Animaciones Seconds
        textSwitcherSeconds1.setInAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_in));
        textSwitcherSeconds1.setOutAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_out));
        textSwitcherSeconds2.setInAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_in));
        textSwitcherSeconds2.setOutAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_out));


        //Animaciones Minutes
        textSwitcherMinutes1.setInAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_in));
        textSwitcherMinutes1.setOutAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_out));
        textSwitcherMinutes2.setInAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_in));
        textSwitcherMinutes2.setOutAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_out));


        //Animaciones Hours
        textSwitcherHours1.setInAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_in));
        textSwitcherHours1.setOutAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_out));
        textSwitcherHours2.setInAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_in));
        textSwitcherHours2.setOutAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.push_down_out));







    }










    /**
     * Called possibly off the UI thread. It returns silently when the fragment has no activity,
     * otherwise it simulates a press of the countdown button on the UI thread.
     */
    public void updateTextCountDown() {

        if (getActivity() == null) {
            getInstance().isAdded();
        }

        if (getActivity() == null) { // sometimes you have a time that null value on 'getActivity'
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() { // sync layout related stuff

                buttonCountDown.performClick();


            }
        });
    }
    /**
     * Safe to call from a worker thread because all view work is posted to the UI thread. If the
     * fragment is detached, it logs to the file logger and returns without updating.
     */
    public void updateTimerText(final int sec, final int min, final int hour) {


        if (getActivity() == null) {
            FL.v("getActivity es nulo ");
            if (!getInstance().isAdded()) {
                FL.v("El fragmento esta desatachado ");
            }
        }

        if (getActivity() == null) { // sometimes you have a time that null value on 'getActivity'
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() { // sync layout related stuff

                // Each digit is compared with the text currently shown. An equal digit is set
                // without animation through setCurrentText, and a changed one is set through
                // setText so that only changed digits play the push-down animation.
                TextView t1 = (TextView) textSwitcherHours1.getCurrentView();
                String X1 = t1.getText().toString();
                // Tens digit of the hours. For hour 12 the two switchers show "1" and "2". For 123
                // hours the first one shows "12", because the quotient is not limited to one
                // digit.
                String C1 = hour / 10 + "";


                if (X1.equals(C1)) {

                    textSwitcherHours1.setCurrentText(hour / 10 + "");

                } else {

                    textSwitcherHours1.setText(hour / 10 + "");
                }


                TextView t2 = (TextView) textSwitcherHours2.getCurrentView();
                String X2 = t2.getText().toString();
                String C2 = hour % 10 + "";


                if (X2.equals(C2)) {

                    textSwitcherHours2.setCurrentText(hour % 10 + "");

                } else {

                    textSwitcherHours2.setText(hour % 10 + "");
                }


                TextView t3 = (TextView) textSwitcherMinutes1.getCurrentView();
                String X3 = t3.getText().toString();
                // For minute 5 the minutes switchers show "0" and "5".
                String C3 = min / 10 + "";


                if (X3.equals(C3)) {

                    textSwitcherMinutes1.setCurrentText(min / 10 + "");


                } else {

                    textSwitcherMinutes1.setText(min / 10 + "");
                }


                TextView t4 = (TextView) textSwitcherMinutes2.getCurrentView();
                String X4 = t4.getText().toString();
                String C4 = min % 10 + "";


                if (X4.equals(C4)) {

                    textSwitcherMinutes2.setCurrentText(min % 10 + "");

                } else {

                    textSwitcherMinutes2.setText(min % 10 + "");
                }


                TextView t5 = (TextView) textSwitcherSeconds1.getCurrentView();
                String X5 = t5.getText().toString();
                String C5 = sec / 10 + "";


                if (X5.equals(C5)) {

                    textSwitcherSeconds1.setCurrentText(sec / 10 + "");

                } else {

                    textSwitcherSeconds1.setText(sec / 10 + "");
                }


                TextView t6 = (TextView) textSwitcherSeconds2.getCurrentView();
                String X6 = t6.getText().toString();
                String C6 = sec % 10 + "";


                if (X6.equals(C6)) {

                    textSwitcherSeconds2.setCurrentText(sec % 10 + "");

                } else {

                    textSwitcherSeconds2.setText(sec % 10 + "");
                }


            }
        });


    }




    /**
     * Fetches the three card containers again from the current view. This needs getView() to be
     * non-null.
     */
    public void resetLinearLayouts() {

        linearLayoutHours =  getView().findViewById(R.id.hours_tt);
        linearLayoutMinutes =  getView().findViewById(R.id.minutes_tt);
        linearLayoutSeconds =  getView().findViewById(R.id._seconds);



    }

    /**
     * Posts to the UI thread, shatters the three cards, then after 1000 ms resets their scale and
     * alpha to 1 within 1 ms. It then slides them back to zero translation over 2000 ms.
     */
    public void explosionCards() {

        HandlerUtils.runOnUiThread(() -> {

            explosionField.explode(linearLayoutHours);
            explosionField.explode(linearLayoutMinutes);
            explosionField.explode(linearLayoutSeconds);

            // Restore the cards after the explosion animation
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {


                    linearLayoutHours.animate().setDuration(1).setStartDelay(0).scaleX(1).scaleY(1).alpha(1).start();
                    linearLayoutMinutes.animate().setDuration(1).setStartDelay(0).scaleX(1).scaleY(1).alpha(1).start();
                    linearLayoutSeconds.animate().setDuration(1).setStartDelay(0).scaleX(1).scaleY(1).alpha(1).start();


                    // These animator calls have no explicit start(). The view's property animator
                    // starts pending changes on its own.
                    linearLayoutHours.animate().translationX(0).translationY(0).setDuration(2000);
                    linearLayoutMinutes.animate().translationX(0).translationY(0).setDuration(2000);
                    linearLayoutSeconds.animate().translationX(0).translationY(0).setDuration(2000);



                }
            }, 1000);

        });

    }







    /**
     * Same digit logic as updateTimerText, but it runs directly on the caller's thread with no
     * activity check, so it must be called from the UI thread while the views exist.
     */
    public void updateTimerTextTemp(final int sec, final int min, final int hour) {

        TextView t1 = (TextView) textSwitcherHours1.getCurrentView();
        String X1 = t1.getText().toString();
        String C1 = hour / 10 + "";


        if (X1.equals(C1)) {

            textSwitcherHours1.setCurrentText(hour / 10 + "");

        } else {

            textSwitcherHours1.setText(hour / 10 + "");
        }


        TextView t2 = (TextView) textSwitcherHours2.getCurrentView();
        String X2 = t2.getText().toString();
        String C2 = hour % 10 + "";


        if (X2.equals(C2)) {
            textSwitcherHours2.setCurrentText(hour % 10 + "");

        } else {
            textSwitcherHours2.setText(hour % 10 + "");
        }


        TextView t3 = (TextView) textSwitcherMinutes1.getCurrentView();
        String X3 = t3.getText().toString();
        String C3 = min / 10 + "";


        if (X3.equals(C3)) {
            textSwitcherMinutes1.setCurrentText(min / 10 + "");


        } else {
            textSwitcherMinutes1.setText(min / 10 + "");
        }


        TextView t4 = (TextView) textSwitcherMinutes2.getCurrentView();
        String X4 = t4.getText().toString();
        String C4 = min % 10 + "";


        if (X4.equals(C4)) {
            textSwitcherMinutes2.setCurrentText(min % 10 + "");

        } else {
            textSwitcherMinutes2.setText(min % 10 + "");
        }


        TextView t5 = (TextView) textSwitcherSeconds1.getCurrentView();
        String X5 = t5.getText().toString();
        String C5 = sec / 10 + "";


        if (X5.equals(C5)) {
            textSwitcherSeconds1.setCurrentText(sec / 10 + "");

        } else {
            textSwitcherSeconds1.setText(sec / 10 + "");
        }


        TextView t6 = (TextView) textSwitcherSeconds2.getCurrentView();
        String X6 = t6.getText().toString();
        String C6 = sec % 10 + "";


        if (X6.equals(C6)) {
            textSwitcherSeconds2.setCurrentText(sec % 10 + "");

        } else {
            textSwitcherSeconds2.setText(sec % 10 + "");
        }


    }

    /**
     * Does nothing without an attached activity. Otherwise, on the UI thread, it restores the play
     * and set icons, resets and drops any live service, and writes "null" to both keys so the next
     * press treats the timer as empty.
     */
    public void resetTimer() {

        if (mActivity == null) {
            return;
        }


        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buttonPlay.setImageDrawable(play_image);
                buttonSet.setImageDrawable(set_image);


                mHandler = new Handler();
                if (mTimer != null) {
                    mTimer.reset();
                    mThreadTimer.interrupt();
                    mThreadTimer = null;
                    mHandler.removeCallbacks(mThreadTimer);
                    mHandler = null;
                    mTimer = null;
                }


                Gson gson = new Gson();
                Timer temp = null;
                String jsontimer = gson.toJson(temp);
                Preferences.edit().putString("Timer", jsontimer).apply();
                TimeManager temp1 = null;
                String jsongtempmanager = gson.toJson(temp1);
                Preferences.edit().putString("TimeManager", jsongtempmanager).apply();


            }
        });

    }


    /**
     * Stores the chosen duration for Play and shows it normalized. For example, 0 h, 90 m, 5 s
     * gives a total of 5405 seconds, which displays as hour 1, minute 90 % 60 = 30 and second 5.
     * The reference argument is not used.
     */
    @Override
    public void onDialogHmsSet(int reference, int hours, int minutes, int seconds) {

        HHmsPickerHours = hours;
        HHmsPickerMinutes = minutes;
        HHmsPickerSeconds = seconds;
        int TotalSeconds = hours * 60 * 60 + minutes * 60 + seconds;


        int sec = TotalSeconds % 60;
        int min = (TotalSeconds / 60) % 60;
        int hour = TotalSeconds / 3600;



        updateTimerText(sec, min, hour);


    }


    /**
     * Creates a new subscription checker and reruns the ad setup on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();


        subscriptionChecker = new SubscriptionChecker(getActivity());

        InitializeAds();
        Log.d("OnResume", "Fui Resumida");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Replaces the handler when paused. Timer state and the service are left untouched.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d("onPause", "Fui pausado");

        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Saves the attaching context. When the static instance is already added, mActivity is taken
     * from that instance's activity instead of this context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        FL.v("Fragmento TimerFragment atachado");
        mContext = context;

        if (context instanceof Activity) {
            mActivity = (FragmentActivity) context;

        }

        if (!getInstance().isAdded()) {

            FL.v("El fragmento sigue desatachado ");
        } else {

            mActivity = getInstance().getActivity();
        }


    }

    /**
     * A retained instance keeps fields such as mTimer, mThreadTimer and the picker values across
     * configuration changes, while onCreateView and onViewCreated still rebuild the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }

    //Metodo para recrear la aplicación
    public void restartApplication(final Activity activity) {
        Intent intent = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        activity.finishAffinity();
        activity.startActivity(intent);
        System.exit(0);
    }

    /**
     * Restarts the whole process through ProcessPhoenix, using the application context.
     */
    public void restart() {
        ProcessPhoenix.triggerRebirth(getActivity().getApplicationContext());
    }

    private void updateUITimer() {
    }

    /**
     * Created in onResume. In this class it is only assigned.
     */
    private SubscriptionChecker subscriptionChecker;
    /**
     * Created in onCreateView, and it must exist before InitializeAds runs.
     */
    private SubscriptionManager subscriptionManager;
    AdRequest adRequest;

    /**
     * When the subscription status is true, the banner is hidden and no ad is requested. Otherwise
     * the ads SDK is initialized, a banner request is loaded and a listener with empty callbacks
     * is attached. Because it runs on every resume, each resume sends a new request.
     */
    public void InitializeAds() {


        //Revisa Si la suscripción ya fue activada revisando si esta libre de anuncios.
        //Si el usuario compro un permiso de una aplicación libre de anuncios los anuncios no deben ser cargados

        //En caso de no haber sido comprada la suscripción los anuncios se cargaran de forma normal


        if (subscriptionManager.getSubscriptionStatus()) {



            if (adView != null) {
                adView.setVisibility(View.GONE);



            }


        } else {

            // The completion callback is empty, so the load request below is issued without
            // waiting for initialization to finish.
            MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }
                @Override
                public void onAdClosed() {
                }
            });


        }

    }


    @Override
    public void onStart() {
        super.onStart();


    }
}
