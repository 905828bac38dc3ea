/*
 * Shows a stopwatch as six animated digit switchers plus a milliseconds field, driven by two
 * independent mechanisms. The first is a local Chronometer runnable on its own thread, whose run,
 * pause and reset state is stored in default SharedPreferences flags (IsRun, IsStop, IsReset) with
 * timing keys, so the display can be rebuilt after the view is recreated. The second is a bound
 * StopwatchService and TimerService, polled by two Handlers every 15 ms and 1000 ms while running.
 * onViewCreated starts the stopwatch service, wires the views and restores state, and onResume
 * rebinds both services. onPause and onStop end polling, call foreground() on running services,
 * stop idle ones and unbind. Ads are loaded unless the subscription status is set.
 */
package com.velretor.cleantimer.Fragments;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bosphere.filelogger.FL;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.velretor.cleantimer.Chronometer;
import com.velretor.cleantimer.MyBounceInterpolator;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.Stopwatch;
import com.velretor.cleantimer.TimeManager;
import com.velretor.cleantimer.services.StopwatchService;
import com.velretor.cleantimer.services.TimerService;
import com.velretor.cleantimer.services.WidgetStopwatchService;
import com.velretor.cleantimer.utils.PreferenceUtils;
import com.velretor.cleantimer.utils.SubscriptionChecker;
import com.velretor.cleantimer.utils.SubscriptionManager;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Every construction, including one made by the framework, overwrites the static instance, so
 * getInstance returns the most recently built fragment.
 */
public class ChronometerFragment extends Fragment {
    /**
     * Written by the constructor and by getInstance; holds the last constructed fragment, not
     * necessarily the one currently attached.
     */
    private static ChronometerFragment instance;
    View rootView;
    View view;
    Context mContext;
    /**
     * Paired with mChrono: both are non-null only while a local chronometer runs, and the play and
     * stop handlers set both back to null.
     */
    Thread mThreadChrono;
    /**
     * Null means no local chronometer is active; CheckChronometerStates and the play handler build
     * a new one only in that case, so a running one is never duplicated.
     */
    Chronometer mChrono;
    /**
     * Assigned in InitializePreferences, which must run before the button handlers or
     * CheckChronometerStates read any flag.
     */
    public SharedPreferences Preferences;
    public static SharedPreferences.Editor editor;
    public static final String SKU_ONE_TIME_PURCHASE = "01cleantimer_onetimepayment";
    public static final String SKU_MONTHLY_SUBSCRIPTION = "02cleantimer_monthly_subscription";
    public static final String SKU_YEARLY_SUBSCRIPTION = "03cleantimer_yearly_subscription";
    private Button mButton;
    private TextSwitcher textSwitcherHours1;
    private TextSwitcher textSwitcherHours2;
    private TextSwitcher textSwitcherMinutes1;
    private TextSwitcher textSwitcherMinutes2;
    private TextSwitcher textSwitcherSeconds1;
    private TextSwitcher textSwitcherSeconds2;
    private TextView textViewMilliseconds;
    private TextView timerTextView;
    private TextView timerButton;
    private Button runButton;
    /**
     * Play and pause icons are swapped on the play button to show the local chronometer state.
     */
    private Drawable pause_image;
    private Drawable play_image;
    /**
     * Loaded from the same drawable as stop_image, so the stop button icon looks the same whether
     * running or paused.
     */
    private Drawable lap_image;
    private Drawable stop_image;
    private Animation animFadeIn;
    /**
     * stopPauseMode ends it only when it is non-null.
     */
    private ValueAnimator textAlphaAnimator;
    private Random mRandom;
    AdRequest adRequest;
    private AdView adView;
    private LinearLayout linearLayoutHours;
    private LinearLayout currentLap;
    /**
     * Set by conn when a widget service binder arrives; isService tracks whether that connection
     * is live.
     */
    WidgetStopwatchService widgetService;

    private SubscriptionChecker subscriptionChecker;
    private SubscriptionManager subscriptionManager;
    //StopWatch
    private static final int MSG_UPDATE_TIME = 0;

    /**
     * Refreshes the digits from StopwatchService every 15 ms while its loop runs.
     */
    private final Handler mUpdateStopwatchHandler = new UIUpdateStopwatchHandler(this);
    /**
     * Refreshes tInfo from TimerService once per second while its loop runs.
     */
    private final Handler mUpdateTimeHandler = new UIUpdateHandler(this);
    String time = "50:00:00";
    boolean isService = false;

    int messageCount = 60;
    int currentIndex = -1;

    /**
     * The binder is cast to WidgetStopwatchService.MyBinder, so this connection may only be used
     * to bind that service; any other binder type throws ClassCastException.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WidgetStopwatchService.MyBinder binder = (WidgetStopwatchService.MyBinder) service;
            widgetService = binder.getService();
            isService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isService = false;
        }
    };

    /**
     * Lazily creates an instance only when none has been constructed yet; because the constructor
     * assigns the field, this never creates a second one when the framework already built one.
     */
    public static ChronometerFragment getInstance() {
        if(instance == null){
            instance = new ChronometerFragment();
        }
        return instance;
    }

    /**
     * Besides satisfying the framework's no-argument requirement, this records the new object as
     * the shared instance.
     */
    public ChronometerFragment() {
        // Required empty public constructor
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The ad view and subscription manager are set up here because InitializeAds reads both;
        // the manager must exist before that call or getSubscriptionStatus fails.
        View view = inflater.inflate(R.layout.fragment_chronometer, container, false);
        adView = view.findViewById(R.id.adView);
        this.subscriptionManager = new SubscriptionManager(getActivity());
        // InitializeAds is also called from onViewCreated and onResume, so a fresh ad request is
        // issued on each of those when not subscribed.
        InitializeAds();
        return view;
    }


    /**
     * On API 23 and later, opens the system overlay-permission screen for this package with
     * request code 1 when the permission is missing; below API 23 it does nothing, since the
     * permission is granted at install there.
     */
    public void getPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(requireContext())) {
                Intent intent =  new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireContext().getPackageName()));
                startActivityForResult(intent,  1);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitializeAds();



        // The service is started before it is bound so it keeps running after unbinding until
        // stopService is called; on API 26+ startForegroundService obliges the service to call
        // startForeground shortly after it starts.
        Intent stopwatchIntent = new Intent(getActivity(), StopwatchService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(stopwatchIntent);
            getActivity().bindService(stopwatchIntent, mConnectionStopwatch, Context.BIND_AUTO_CREATE);
        } else {
            getActivity().startService(stopwatchIntent);
            getActivity().bindService(stopwatchIntent, mConnectionStopwatch, Context.BIND_AUTO_CREATE);
        }
        // Guarding with isLoggable avoids building the message when verbose logging for TAG is
        // off.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Starting and binding service");
        }





        // getView() now returns the view built in onCreateView. The init order matters:
        // CheckChronometerStates reads Preferences, the switchers, the drawables, animFadeIn and
        // mContext, so it must run after all the Initialize calls.
        runButton = getView().findViewById(R.id.runbutton);
        timerButton = getView().findViewById(R.id.timer_button);
        timerTextView = getView().findViewById(R.id.timer_text_view);
        mContext= getActivity().getApplicationContext();
        InitializePreferences();
        InitializeTextSwitchers();
        InitializeImageResources();
        InitializeButtons();
        InitializeAnimations();
        CheckChronometerStates();
        // onResume reads linearLayoutHours; if it is still null there, the view setup did not
        // finish and the process is restarted.
        linearLayoutHours = getView().findViewById(R.id.hours_tt);
        currentLap = getView().findViewById(R.id.currentLap);

         // The current-lap row is hidden each time the view is created.
         currentLap.setVisibility(View.GONE);
    }

    /**
     * Seeds each state key only when absent, so values left by an earlier session survive. On a
     * first run the three flags are false, startingTime, closeappTime and currentTime are set to
     * now, and the remaining longs to 0. apply() writes asynchronously, but the in-memory values
     * are visible to later reads at once.
     */
    public void InitializePreferences(){
        Preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        if(!Preferences.contains("IsRun")){
            Preferences.edit().putBoolean("IsRun",false).apply();
        }
        if(!Preferences.contains("IsStop")){
            Preferences.edit().putBoolean("IsStop",false).apply();
        }
        if(!Preferences.contains("IsReset")){
            Preferences.edit().putBoolean("IsReset",false).apply();
        }
        // CheckChronometerStates measures the running time from startingTime, so a missing value
        // falls back to now and restores as zero elapsed.
        if (!Preferences.contains("startingTime")) {
            Preferences.edit().putLong("startingTime", System.currentTimeMillis()).apply();
        }
        if (!Preferences.contains("PreviousTime")) {
            Preferences.edit().putLong("PreviousTime", 0).apply();
        }
        if (!Preferences.contains("closeappTime")) {
            Preferences.edit().putLong("closeappTime", System.currentTimeMillis()).apply();
        }
        if (!Preferences.contains("tiempoTranscurrido")) {
            Preferences.edit().putLong("tiempoTranscurrido", 0).apply();
        }
        if (!Preferences.contains("currentTime")) {
            Preferences.edit().putLong("currentTime", System.currentTimeMillis()).apply();
        }
        if (!Preferences.contains("TotalTime")) {
            Preferences.edit().putLong("TotalTime", 0).apply();
        }

    }
    /**
     * Each digit switcher gets its own push-up in and out animations, loaded separately so each
     * switcher holds its own Animation instances. setText on a switcher plays these animations,
     * while setCurrentText replaces the text without them.
     */
    public void InitializeTextSwitchers(){
        textSwitcherHours1 = getView().findViewById(R.id.hours1);
        textSwitcherHours2 = getView().findViewById(R.id.hours2);
        textSwitcherMinutes1 = getView().findViewById(R.id.minutes1);
        textSwitcherMinutes2 = getView().findViewById(R.id.minutes2);
        textSwitcherSeconds1 = getView().findViewById(R.id.seconds1);
        textSwitcherSeconds2 = getView().findViewById(R.id.seconds2);
        textViewMilliseconds = getView().findViewById(R.id.txtStopwatch);
        // getInAnimation and getOutAnimation return the animations set just above, so the set
        // calls must come first or the listener calls below would hit null.
        textSwitcherSeconds1.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherSeconds1.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_out));
        textSwitcherSeconds1.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        textSwitcherSeconds1.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        textSwitcherSeconds2.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherSeconds2.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_out));

        textSwitcherSeconds2.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        textSwitcherSeconds2.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        textSwitcherMinutes1.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherMinutes1.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_out));

        textSwitcherMinutes2.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherMinutes2.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_out));

        textSwitcherHours1.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherHours1.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_out));

        textSwitcherHours2.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherHours2.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_up_out));



    }

    /**
     * A single fade animation object is shared by every view in stopAnimation, so those views fade
     * in step.
     */
    public void InitializeAnimations(){
        animFadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade);
    }
    public void InitializeImageResources(){
        play_image = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_play);
        pause_image =   ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_pause);
        lap_image =  ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_stop);
        stop_image =  ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_stop);
    }

    /**
     * Wires three listeners: the run button toggles the services, the play button toggles the
     * local chronometer between running and paused, and the stop button resets a paused
     * chronometer.
     */
    public void InitializeButtons() {

        final ImageButton buttonPlay = getView().findViewById(R.id.btn_Play);
        final ImageButton buttonStop = getView().findViewById(R.id.btn_Stop);

        // This local variable hides the runButton field and finds the same view again.
        final Button runButton = getView().findViewById(R.id.runbutton);
        // Toggles TimerService and StopwatchService independently; each branch needs serviceBound
        // and a non-null service. serviceBound is shared by both connections, so with only the
        // stopwatch connected, timerService is null, the timer branch is skipped and just the
        // stopwatch toggles.
        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (serviceBound && timerService != null && !timerService.isTimerRunning()) {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "Starting timer");
                    }
                    timerService.startTimer();
                    updateUIStartRun();
                } else if (serviceBound && timerService != null && timerService.isTimerRunning()) {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "Stopping timer");
                    }
                    timerService.stopTimer();
                    updateUIStopRun();
                }

                if (serviceBound && stopwatchService != null && !stopwatchService.isStopwatchRunning()) {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "Starting stopwatch");
                    }
                    stopwatchService.startStopwatch();
                    updateUIStartRunStopwatch();
                } else if (serviceBound && stopwatchService != null && stopwatchService.isStopwatchRunning()) {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "Stopping stopwatch");
                    }
                    stopwatchService.stopStopwatch();
                    updateUIStopRunStopwatch();
                }
            }
        });

            // Reads the three flags once at the start, so the branches test the state from before
            // this click and the writes inside one branch cannot trigger a later branch. With
            // consistent flags only one branch runs: idle or reset to running, paused to running,
            // or running to paused.
            buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new animation object is loaded on every click, so the interpolator set on it
                // does not affect other users of the bounce resource.
                final Animation myAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bounce);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 10);
                myAnim.setInterpolator(interpolator);
                Drawable valorActualPlay = buttonPlay.getDrawable();
                String valorActualPlayconstantState= valorActualPlay.getConstantState().toString();
                String valorActualPlayconstantStatePause= getResources().getDrawable(R.drawable.ic_pause).getConstantState().toString();
                buttonPlay.startAnimation(myAnim);
                boolean IsRun = Preferences.getBoolean("IsRun",false);
                boolean IsStop = Preferences.getBoolean("IsStop",false);
                boolean IsReset = Preferences.getBoolean("IsReset",false);
                // First start: no flag set yet, so a chronometer is created with the current time
                // as its base and its thread is started.
                if(IsRun == false && IsStop == false && IsReset == false){
                    Log.i("PRIMER PLAY","PASE COMPARACION");
                    if (mChrono == null) {
                        mChrono = new Chronometer(mContext,System.currentTimeMillis());
                        mThreadChrono = new Thread(mChrono);
                        mThreadChrono.start();
                        Log.i("EJECUTANDO PRIMER PLAY","PASE COMPARACION");
                        buttonPlay.setImageDrawable(pause_image);
                        buttonStop.setImageDrawable(lap_image);
                        Preferences.edit().putBoolean("IsRun",true).apply();
                        Preferences.edit().putBoolean("IsStop",false).apply();
                        Preferences.edit().putBoolean("IsReset",false).apply();

                    }
                }

                // Resume from pause: the base is moved back by PreviousTime so the count
                // continues. For example, PreviousTime of 65000 ms gives a base 65 s in the past,
                // and the display resumes at 00:01:05. cancelAnimation first removes the fade
                // started on pause.
                if(IsStop){
                    Log.i("ESTABA PARADO","PASE COMPARACION");
                    cancelAnimation();
                    long PreviousTime = Preferences.getLong("PreviousTime",0);
                    if (mChrono == null) {
                        Log.i("CORRIENDO",String.valueOf(PreviousTime));
                        mChrono = new Chronometer(mContext,System.currentTimeMillis()-PreviousTime);
                        mThreadChrono = new Thread(mChrono);
                        mThreadChrono.start();
                        mChrono.start();
                        buttonPlay.setImageDrawable(pause_image);
                        buttonStop.setImageDrawable(lap_image);
                        Preferences.edit().putBoolean("IsRun",true).apply();
                        Preferences.edit().putBoolean("IsStop",false).apply();
                        Preferences.edit().putBoolean("IsReset",false).apply();

                        if(valorActualPlay.getConstantState().equals(getResources().getDrawable(R.drawable.ic_play).getConstantState())){
                        }
                    }
                }
                // Start after reset: the stop handler has deleted the timing keys, so a
                // chronometer is built with its one-argument constructor.
                if(IsReset){
                    Log.i("ESTABA RESETEADO","PASE COMPARACION");
                    if (mChrono == null) {
                        Log.i("INICIALIZADO","PASE COMPARACION");
                        mChrono = new Chronometer(mContext);
                        mThreadChrono = new Thread(mChrono);
                        mThreadChrono.start();
                        mChrono.start();
                        buttonPlay.setImageDrawable(pause_image);
                        buttonStop.setImageDrawable(lap_image);
                        Preferences.edit().putBoolean("IsRun",true).apply();
                        Preferences.edit().putBoolean("IsStop",false).apply();
                        Preferences.edit().putBoolean("IsReset",false).apply();
                    }
                }
                // Pause: stops and interrupts the chronometer thread, drops both references so a
                // later resume builds a new one, swaps to the play icon and starts the fade on the
                // digits.
                if(IsRun){
                    final Handler handle = new Handler();
                    if (mChrono != null) {
                        mChrono.stop();
                        mThreadChrono.interrupt();
                        mThreadChrono = null;
                        handle.removeCallbacks(mThreadChrono);
                        mChrono = null;
                        buttonPlay.setImageDrawable(play_image);
                        buttonStop.setImageDrawable(stop_image);
                        Preferences.edit().putBoolean("IsStop",true).apply();
                        Preferences.edit().putBoolean("IsRun",false).apply();
                        Preferences.edit().putBoolean("IsReset",false).apply();
                        stopAnimation();
                    }

                }
            }

        });

        // TotalTime is cleared to 0 on every press, even while running. The rest acts only when
        // paused: it sets IsReset, zeroes the digits and deletes the timing keys, so the next
        // start begins from zero.
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.edit().putLong("TotalTime", 0).apply();

                Log.i("PARADO", String.valueOf(Preferences.getLong("PreviousTime",0)));



                final Animation myAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bounce);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 10);
                myAnim.setInterpolator(interpolator);
                buttonStop.startAnimation(myAnim);

                Drawable valorActualStop = buttonStop.getDrawable();
                Drawable valorActualPlay = buttonPlay.getDrawable();

                boolean IsStop = Preferences.getBoolean("IsStop",false);
                if (IsStop){
                    // Removes the fade started on pause before the digits are zeroed.
                    cancelAnimation();
                    Preferences.edit().putBoolean("IsReset",true).apply();
                    Preferences.edit().putBoolean("IsStop",false).apply();
                    Preferences.edit().putBoolean("IsRun",false).apply();
                    buttonPlay.setImageDrawable(play_image);
                    ResetStopwatchText();

                    long PreviousTime = Preferences.getLong("PreviousTime",0);

                    // Each key is deleted only if present. InitializePreferences seeds them again
                    // only when the view is next created.
                    if (PreferenceUtils.preferenceExists(mContext,"tiempoTranscurrido")) {
                        PreferenceUtils.deletePreference(mContext,"tiempoTranscurrido");
                    }
                    if (PreferenceUtils.preferenceExists(mContext,"currentTime")) {
                        PreferenceUtils.deletePreference(mContext,"currentTime");
                    }
                    if (PreferenceUtils.preferenceExists(mContext,"PreviousTime")) {
                        PreferenceUtils.deletePreference(mContext,"PreviousTime");
                    }
                    if (PreferenceUtils.preferenceExists(mContext,"startingTime")) {
                        PreferenceUtils.deletePreference(mContext,"startingTime");
                    }
                    if (PreferenceUtils.preferenceExists(mContext,"TotalTime")) {
                        PreferenceUtils.deletePreference(mContext,"TotalTime");
                    }if (PreferenceUtils.preferenceExists(mContext,"closeappTime")) {
                        PreferenceUtils.deletePreference(mContext,"closeappTime");
                    }



                    final Handler handle = new Handler();

                    // Pausing already sets mChrono to null, so this block matters only if a
                    // chronometer object still exists when resetting.
                    if (mChrono != null) {
                        mChrono.reset();
                        mThreadChrono.interrupt();
                        mThreadChrono = null;
                        handle.removeCallbacks(mThreadChrono);
                        mChrono = null;
                    }

                }
            }


        });


    }

    /**
     * Rebuilds the display from stored state. When running, the elapsed time reduces to now minus
     * startingTime: with startingTime T, now T+90000 and PreviousTime 30000, TiempoEnCero is
     * 60000, TiempoTranscurrido is 90000 and the new base is T again. When paused, the stored
     * PreviousTime is shown as fixed digits and the fade is started.
     */
    public void CheckChronometerStates(){
        boolean IsRun = Preferences.getBoolean("IsRun",false);
        if(IsRun){
            final ImageButton buttonPlay = getView().findViewById(R.id.btn_Play);
            final ImageButton buttonStop = getView().findViewById(R.id.btn_Stop);
            // Stamps currentTime with the moment of restoration.
            Preferences.edit().putLong("currentTime",System.currentTimeMillis()).apply();
            long PreviousTime = Preferences.getLong("PreviousTime",0);
            long startingTime = Preferences.getLong("startingTime",System.currentTimeMillis());
            long TiempoEnCero = System.currentTimeMillis() - startingTime - PreviousTime;
            long TiempoTranscurrido = PreviousTime + TiempoEnCero;
            // Only builds a chronometer when none exists, so onResume calling this on an already
            // running fragment does not start a second thread.
            if (this.mChrono == null) {
                FL.v("El servicio era null y entre a iniciarlo ");
                this.mChrono = new Chronometer(mContext,System.currentTimeMillis()-TiempoTranscurrido);
                mThreadChrono = new Thread(this.mChrono);
                mThreadChrono.start();
                this.mChrono.start();
                buttonPlay.setImageDrawable(pause_image);
            }

        }else {
            FL.v("El servicio no estaba en nulo ");
        }

        if(Preferences.getBoolean("IsStop",false)){
            long PreviousTime = Preferences.getLong("PreviousTime",0);
            if (this.mChrono == null) {
                long mElapsedMillis = PreviousTime;
                // Splits milliseconds into fields; 3723456 ms gives 3 s, 2 min, 1 h and 456 ms,
                // shown as 01:02:03 456. Hours have no modulo, so 125 h puts 12 in the first hour
                // switcher.
                int mSeconds = (int)(mElapsedMillis / 1000L) % 60;
                int mMinuntes = (int)((mElapsedMillis / (1000L * 60L)) % 60L);
                int mHours = (int)(mElapsedMillis / (1000L * 60L * 60L));
                int mMilliseconds = (int) mElapsedMillis % 1000;
                updateStopwatchText(mSeconds,mMinuntes,mHours,mMilliseconds);
                stopAnimation();
            }

    }



    }


    /**
     * Starts the shared fade animation on the six digit switchers and the three unit labels; the
     * labels are looked up on every call.
     */
    public void stopAnimation() {
        TextView hours_lb = getView().findViewById(R.id.hoursLabel);
        TextView minutes_lb = getView().findViewById(R.id.minsLabel);
        TextView seconds_lb = getView().findViewById(R.id.secsLabel);
        textSwitcherHours1.startAnimation(animFadeIn);
        textSwitcherHours2.startAnimation(animFadeIn);
        textSwitcherMinutes1.startAnimation(animFadeIn);
        textSwitcherMinutes2.startAnimation(animFadeIn);
        textSwitcherSeconds1.startAnimation(animFadeIn);
        textSwitcherSeconds2.startAnimation(animFadeIn);
        hours_lb.startAnimation(animFadeIn);
        minutes_lb.startAnimation(animFadeIn);
        seconds_lb.startAnimation(animFadeIn);
    }


    /**
     * clearAnimation stops and detaches the fade on the same nine views that stopAnimation
     * animates.
     */
    public void cancelAnimation() {
        TextView hours_lb = getView().findViewById(R.id.hoursLabel);
        TextView minutes_lb = getView().findViewById(R.id.minsLabel);
        TextView seconds_lb = getView().findViewById(R.id.secsLabel);

        textSwitcherHours1.clearAnimation();
        textSwitcherHours2.clearAnimation();
        textSwitcherMinutes1.clearAnimation();
        textSwitcherMinutes2.clearAnimation();
        textSwitcherSeconds1.clearAnimation();
        textSwitcherSeconds2.clearAnimation();
        hours_lb.clearAnimation();
        minutes_lb.clearAnimation();
        seconds_lb.clearAnimation();

    }

    /**
     * ValueAnimator.end jumps the animator to its final value and fires its end callbacks.
     */
    public void stopPauseMode() {

        if(textAlphaAnimator != null)
            textAlphaAnimator.end();



    }

    /**
     * setText plays the push-up animation on each digit as it changes to zero; the milliseconds
     * view is looked up again before being set to 000.
     */
    public void ResetStopwatchText() {
        textSwitcherHours1.setText("0");
        textSwitcherHours2.setText("0");
        textSwitcherMinutes1.setText("0");
        textSwitcherMinutes2.setText("0");
        textSwitcherSeconds1.setText("0");
        textSwitcherSeconds2.setText("0");
        textViewMilliseconds = getView().findViewById(R.id.txtStopwatch);
        Log.i("ANTES", textViewMilliseconds.getText().toString());
        textViewMilliseconds.setText("000");


    }

    /**
     * May be called from any thread: the work is posted to the UI thread, and nothing happens if
     * the fragment is not attached. A digit is animated with setText only when its text changes;
     * otherwise setCurrentText sets it silently, so for example at 7 h the tens digit stays 0
     * without animating and only the ones digit shows 7. Milliseconds are shown as a plain int, so
     * 5 ms appears as 5.
     */
    public void updateStopwatchText(final int seconds, final int minutes, final int hours, final int milliseconds) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView currentHours1 = (TextView) textSwitcherHours1.getCurrentView();
                if(!currentHours1.getText().toString().equals("" + hours / 10)){
                    textSwitcherHours1.setText(hours / 10 + "");
                }else{
                    textSwitcherHours1.setCurrentText(hours / 10 + "");
                }



                TextView currentHours2 = (TextView) textSwitcherHours2.getCurrentView();
                if(!currentHours2.getText().toString().equals("" +hours % 10)){
                    textSwitcherHours2.setText(hours % 10 + "");
                }else{
                    textSwitcherHours2.setCurrentText(hours % 10 + "");
                }
                TextView currentMins1 = (TextView) textSwitcherMinutes1.getCurrentView();
                if(!currentMins1.getText().toString().equals("" +minutes / 10)){
                    textSwitcherMinutes1.setText(minutes / 10 + "");
                }else{
                    textSwitcherMinutes1.setCurrentText(minutes / 10 + "");
                }
                TextView currentMins2 = (TextView) textSwitcherMinutes2.getCurrentView();
                if(!currentMins2.getText().toString().equals("" +minutes % 10)){
                    textSwitcherMinutes2.setText(minutes % 10 + "");
                }else{
                    textSwitcherMinutes2.setCurrentText(minutes % 10 + "");
                }
                TextView currentSecs1 = (TextView) textSwitcherSeconds1.getCurrentView();
                if(!currentSecs1.getText().toString().equals("" +seconds / 10)){
                    textSwitcherSeconds1.setText(seconds / 10 + "");
                }else{
                    textSwitcherSeconds1.setCurrentText(seconds / 10 + "");
                }
                TextView currentSecs2 = (TextView) textSwitcherSeconds2.getCurrentView();
                if(!currentSecs2.getText().toString().equals("" +seconds % 10)){
                    textSwitcherSeconds2.setText(seconds % 10 + "");
                }else{
                    textSwitcherSeconds2.setCurrentText(seconds % 10 + "");
                }
                textViewMilliseconds.setText(milliseconds + "");
                SystemClock.elapsedRealtime();

            }
        });
    }


    public void startPauseMode() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView txtView = (TextView) textSwitcherHours1.getCurrentView();
            }
        });
    }

    /**
     * Binding is asynchronous, so the updateUITimer and updateUIStopwatch calls right after
     * bindService do nothing unless serviceBound is already true; the connections start polling
     * once they arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.subscriptionChecker = new SubscriptionChecker(getActivity());
        InitializeAds();
        Intent intent = new Intent(getActivity(), TimerService.class);
        getActivity().bindService(intent, this.mConnection,Context.BIND_AUTO_CREATE);
        updateUITimer();

        Intent Stopwatchintent= new Intent(getActivity(), StopwatchService.class);
        getActivity().bindService(Stopwatchintent, this.mConnectionStopwatch,Context.BIND_AUTO_CREATE);
        updateUIStopwatch();



        // linearLayoutHours is null only when onViewCreated did not complete. In that case
        // restart() relaunches the whole process rather than working with half-initialised views.
        try{
            Float scale = linearLayoutHours.getScaleX();
        }catch (NullPointerException e) {
            System.out.print("Caught the NullPointerException");
            restart();
        }



        if (mThreadChrono != null) {
            Thread.State mcurrentState  = mThreadChrono.getState();
        }

        // Both branches call CheckChronometerStates; only the log text differs.
        if (this.mChrono == null) {
            Log.d("OnResume","El servicio  esta detenido");
            FL.d("El servicio  esta detenido");
            CheckChronometerStates();
        } else {
            Log.d("OnResume","El servicio  esta activo");
            FL.d("El servicio  esta activo");
            CheckChronometerStates();
        }

    }


    /**
     * Ends both poll loops first so no tick touches the UI after the pause. A running service gets
     * foreground() and an idle one is stopped. Clearing serviceBound here means onStop's matching
     * block normally does nothing after a pause. Both unbind calls need the connections registered
     * by onResume, because unbindService throws IllegalArgumentException for a connection that is
     * not bound.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("onPause","Fui pausado");
        updateUIStopRun();
        updateUIStopRunStopwatch();
        if (serviceBound) {
            // If a timer is active, foreground the service, otherwise kill the service
            if (timerService != null && timerService.isTimerRunning()) {
                timerService.foreground();
            } else {
                getActivity().stopService(new Intent(getActivity(), TimerService.class));
            }


            if (stopwatchService != null && stopwatchService.getStopwatch().isRunning()) {
                stopwatchService.foreground();
            } else {
                getActivity().stopService(new Intent(getActivity(), StopwatchService.class));
            }
            serviceBound = false;
        }
        // Unbind both services, also those whose connection has not arrived yet
        getActivity().unbindService(mConnection);
        getActivity().unbindService(mConnectionStopwatch);
    }

    /**
     * On connect, stores the stopwatch service, marks the shared serviceBound flag, calls
     * background() on the service and resumes polling if the stopwatch is already running.
     */
    private ServiceConnection mConnectionStopwatch = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Service bound");
            }

            // Cast the IBinder and get the service instance
            StopwatchService.RunServiceBinder sBinder = (StopwatchService.RunServiceBinder) binder;
            stopwatchService = sBinder.getService();
            serviceBound = true;
            stopwatchService.background();
            if (stopwatchService.isStopwatchRunning()) {
                updateUIStartRunStopwatch();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Service disconnect");
            }
            // serviceBound is shared with the timer connection, so this disconnect also blocks the
            // timer paths until either service connects again.
            serviceBound = false;
        }
    };
    /* UPDATE UI METHODS */

    private void updateUIStartRunStopwatch() {
        // Starts the 15 ms loop by queuing the first tick; calling it again while a loop runs adds
        // a second chain, and updateUIStopRunStopwatch removes every queued tick at once.
        mUpdateStopwatchHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        timerButton.setText("START");
    }

    private void updateUIStopRunStopwatch() {
        // Removing every queued tick ends the loop, because each tick schedules the next one only
        // when it is handled.
        mUpdateStopwatchHandler.removeMessages(MSG_UPDATE_TIME);
        timerButton.setText("STOP");
    }
    /**
     * Set only by mConnectionStopwatch and never cleared, so it can still hold the last service
     * after unbinding.
     */
    private StopwatchService stopwatchService;
    /**
     * True once either service connection arrives; cleared by either disconnect and by onPause or
     * onStop.
     */
    private boolean serviceBound;
    public Stopwatch stopwatch;

    /**
     * Same as the stopwatch connection, but it also copies the service's tInfo so it is readable
     * before the first poll tick.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Service bound");
            }

            // Cast the IBinder and get the service instance
            TimerService.RunServiceBinder sBinder = (TimerService.RunServiceBinder) binder;
            timerService = sBinder.getService();
            tInfo = sBinder.getService().tInfo;
            serviceBound = true;
            timerService.background();
            if (timerService.isTimerRunning()) {
                updateUIStartRun();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Service disconnect");
            }
            serviceBound = false;
        }
    };

    private void updateUIStartRun() {
        // Starts the one-second loop that refreshes tInfo; the same duplicate-chain rule as the
        // stopwatch loop applies.
        mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        timerButton.setText("START");
    }

    private void updateUIStopRun() {
        mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
        timerButton.setText( "STOP");
    }
    /**
     * ProcessPhoenix.triggerRebirth ends the current process and starts the app again from its
     * launcher activity.
     */
    public void restart(){
        ProcessPhoenix.triggerRebirth(getActivity().getApplicationContext());
    }
/**
 * Mirrors onPause, but it unbinds only inside the serviceBound check, so after onPause has cleared
 * the flag it does not unbind a second time.
 */
@Override
    public void onStop() {
        super.onStop();
    updateUIStopRun();
    updateUIStopRunStopwatch();
    if (serviceBound) {
        // If a timer is active, foreground the service, otherwise kill the service
        if (timerService != null && timerService.isTimerRunning()) {
            timerService.foreground();
        } else {
            getActivity().stopService(new Intent(getActivity(), TimerService.class));
        }
        // Unbind the service
        getActivity().unbindService(mConnection);


        if (stopwatchService != null && stopwatchService.getStopwatch().isRunning()) {
            stopwatchService.foreground();
        } else {
            getActivity().stopService(new Intent(getActivity(), StopwatchService.class));
        }
        // Unbind the service
        getActivity().unbindService(mConnectionStopwatch);
        serviceBound = false;
    }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts TimerService and then binds it, as onViewCreated does for StopwatchService; on API
     * 26+ startForegroundService is used instead of startService.
     */
    public void initService(){
        Intent intent = new Intent(getActivity(), TimerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(intent);
            getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            getActivity().startService(intent);
            getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Starting and binding service");
        }
    }

    /**
     * Static with a weak reference so queued ticks do not keep the fragment reachable. The
     * no-argument Handler constructor ties it to the Looper of the thread that constructs the
     * fragment, and each tick reschedules itself until its messages are removed.
     */
    static class UIUpdateStopwatchHandler extends android.os.Handler {
        /**
         * 15 ms gives about 66 refreshes a second, enough for the milliseconds field to change
         * smoothly.
         */
        private static final int UPDATE_RATE_MS = 15;
        private final WeakReference<ChronometerFragment> fragment;

        UIUpdateStopwatchHandler(ChronometerFragment fragment) {
            this.fragment = new WeakReference<ChronometerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (MSG_UPDATE_TIME == message.what) {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "updating stopwatch");
                }

                fragment.get().updateUIStopwatch();
                sendEmptyMessageDelayed(MSG_UPDATE_TIME, UPDATE_RATE_MS);
            }
        }
    }
    private TimerService timerService;
    /**
     * Copied from the bound TimerService on connect and on every one-second tick.
     */
    public TimeManager.TimeInfo tInfo;
    /* UPDATE UI METHODS */

    private void updateUITimer() {
        if (serviceBound) {
            tInfo = timerService.getTimeInfo();
        }
    }
    /**
     * Reads the service's Stopwatch, writes the elapsed seconds into timerTextView and passes the
     * split fields to updateStopwatchText, which posts the digit changes to the UI thread.
     */
    void updateUIStopwatch(){
        if (serviceBound) {
            stopwatch = stopwatchService.getStopwatch();
            timerTextView.setText("Tiempo transcurrido en segundos " + String.valueOf(stopwatch.getElapsedSeconds()));
            updateStopwatchText(stopwatch.getElapsedSeconds(), stopwatch.getElapsedMinutes(), stopwatch.getElapsedHours(), stopwatch.getElapsedMilliseconds());
            Log.e("Segundos", String.valueOf(stopwatch.getElapsedSeconds()));
        }
    }

    /**
     * Same pattern as the stopwatch handler, with a one-second period that drives updateUITimer.
     */
    static class UIUpdateHandler extends android.os.Handler {
        private static final int UPDATE_RATE_MS = 1000;
        private final WeakReference<ChronometerFragment> fragment;

        UIUpdateHandler(ChronometerFragment fragment) {
            this.fragment = new WeakReference<ChronometerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (MSG_UPDATE_TIME == message.what) {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "updating time");
                }

                fragment.get().updateUITimer();
                sendEmptyMessageDelayed(MSG_UPDATE_TIME, UPDATE_RATE_MS);
            }
        }
    }

    /**
     * Its public single-View signature is the form an android:onClick handler needs. It toggles
     * both services like the run button listener, but checks the stopwatch through
     * getStopwatch().isRunning().
     */
    public void runButtonClick(View v) {
        if(serviceBound && timerService != null && !timerService.isTimerRunning()) {
            if(Log.isLoggable(TAG, Log.VERBOSE)){
                Log.v(TAG, "Starting timer");
            }
            timerService.startTimer();
            updateUIStartRun();
        } else if(serviceBound && timerService != null && timerService.isTimerRunning()){
            if(Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Stopping timer");
            }
            timerService.stopTimer();
            updateUIStopRun();
        }

        if (serviceBound && stopwatchService != null && !stopwatchService.getStopwatch().isRunning()) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Starting stopwatch");
            }
            stopwatchService.startStopwatch();
            updateUIStartRunStopwatch();
        } else if (serviceBound && stopwatchService != null && stopwatchService.getStopwatch().isRunning()) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Stopping stopwatch");
            }
            stopwatchService.stopStopwatch();
            updateUIStopRunStopwatch();
        }
    }

    /**
     * With an active subscription only the ad view is hidden. Otherwise the Mobile Ads SDK is
     * initialised and a new request is loaded into adView; repeated calls from onCreateView,
     * onViewCreated and onResume each load another request.
     */
    public void InitializeAds(){
        if(subscriptionManager.getSubscriptionStatus()){
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }else{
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

    /**
     * Used with Log.isLoggable, which on older Android versions rejects tags longer than 23
     * characters; this one has 19.
     */
    private static final String TAG = "ChronometerFragment";

}
