/*
 * Runs the settings screen for the floating timer widget. It keeps the widget's colours,
 * transparency, default duration and feature toggles in the default SharedPreferences and mirrors
 * them on an in-screen preview made of text switchers and tinted layouts. onViewCreated works in a
 * fixed order: seed the preferences, look up the views, then load the preferences into them. It
 * also starts a minute loop that, like onStart, onResume and onPause, relocks the animation and
 * stopwatch features 30 minutes after they were unlocked, unless subscriptionManager reports a
 * subscription. Non-subscribers unlock a feature by watching a rewarded ad, which stamps the
 * unlock time, and wait three seconds behind a spinner before a colour, duration or widget launch
 * is applied. The create button requests overlay permission when needed, then starts and binds
 * WidgetTimerService, whose binder fills widgetService through conn.
 */
package com.velretor.cleantimer.Fragments;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.github.ybq.android.spinkit.style.RotatingPlane;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.microsoft.appcenter.analytics.Analytics;
import com.ramotion.fluidslider.FluidSlider;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.flag.BubbleFlag;
import com.skydoves.colorpickerview.flag.FlagMode;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.velretor.cleantimer.CustomFlag;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.activities.AboutActivity;
import com.velretor.cleantimer.activities.AudioActivity;
import com.velretor.cleantimer.activities.MyIntroActivity;
import com.velretor.cleantimer.activities.PurchaseActivity;
import com.velretor.cleantimer.activities.SoundAndVibrationActivity;
import com.velretor.cleantimer.activities.TransformationActivity;
import com.velretor.cleantimer.fancygifdialoglib.FancyGifDialog;
import com.velretor.cleantimer.hhmmpicker.HHmsPickerBuilder;
import com.velretor.cleantimer.hhmmpicker.HHmsPickerDialogFragment;
import com.velretor.cleantimer.services.WidgetTimerService;
import com.velretor.cleantimer.utils.PreferenceUtils;
import com.velretor.cleantimer.utils.SubscriptionChecker;
import com.velretor.cleantimer.utils.SubscriptionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Receives the hours-minutes-seconds picker result through onDialogHmsSet, because initPickerTime
 * registers this fragment as the picker's target fragment.
 */
public class TimerWidgetFragment extends Fragment implements HHmsPickerDialogFragment.HHmsPickerDialogHandler {
    public static final String SKU_ONE_TIME_PURCHASE = "01cleantimer_onetimepayment";
    public static final String SKU_MONTHLY_SUBSCRIPTION = "02cleantimer_monthly_subscription";
    public static final String SKU_YEARLY_SUBSCRIPTION = "03cleantimer_yearly_subscription";
    /**
     * Banner request built in InitializeAds on the non-subscriber path; a new one is built and
     * loaded on each onResume.
     */
    AdRequest adRequest;
    /**
     * Set to true when a rewarded-ad load starts and set to false by its success or failure
     * callback. While it is true, showRewardedAd and showRewardedAdStopwatch skip showing the ad.
     */
    boolean isLoading;
    /**
     * Animated view that opens PurchaseActivity. DisablePurchaseButton hides it, so it must be
     * assigned before the minute loop or onResume can reach a subscription check.
     */
    LottieAnimationView fab;
    private AdView adView;
    public Button buttonCreate;
    /**
     * Handler and runnable for the once-a-minute subscription and relock check. They are created
     * in onViewCreated, and onDestroyView removes the runnable so the loop stops with the view.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private LinearLayout _linearLayoutBackgroundColor;
    private LinearLayout _linearLayoutTextColor;
    private LinearLayout _linearLayoutStopwatchColor;
    private LinearLayout _linearLayoutMillisecondsColor;
    private LinearLayout _linearHours;
    private LinearLayout _linearSeconds;
    private LinearLayout _linearMinutes;
    private LinearLayout _linearUnlockAnimations;
    private LinearLayout _linearUnlockStopwatch;
    private TextView _txtStopwatchBackgroundcolor;
    private TextView _txtTimerTextColor;
    private TextView _txtStopwatchTextColor;
    private TextView _txtTimerTime;
    private TextView _txtInstructions;
    private LinearLayout _linearActiveAnimations;
    private LinearLayout _linearActiveStopwatch;
    private LinearLayout _linearInstructions;
    private LabeledSwitch _SwitchShowInitialLetters;
    private LabeledSwitch _SwitchActiveAnimations;
    private LabeledSwitch _SwitchActiveStopwatch;
    private LinearLayout _linearActiveInitialLetters;
    private TextSwitcher textSwitcherSeconds1;
    private TextSwitcher textSwitcherSeconds2;
    private TextSwitcher textSwitcherMinutes1;
    private TextSwitcher textSwitcherMinutes2;
    private TextSwitcher textSwitcherHours1;
    private TextSwitcher textSwitcherHours2;
    private TextView _TextViewHours1_one;
    private TextView _TextViewHours1_two;
    private TextView _TextViewHours2_one;
    private TextView _TextViewHours2_two;
    private TextView _TextViewMinutes1_one;
    private TextView _TextViewMinutes1_two;
    private TextView _TextViewMinutes2_one;
    private TextView _TextViewMinutes2_two;
    private TextView _TextViewSeconds1_one;
    private TextView _TextViewSeconds1_two;
    private TextView _TextViewSeconds2_one;
    private TextView _TextViewSeconds2_two;
    private TableRow _labels;
    private LinearLayout _flagBackgroundColor;
    private LinearLayout _flagTextColor;
    private LinearLayout _flagStopwatchColor;
    private LinearLayout _linearSoundVibration;
    private LinearLayout _linearSpeechText;
    private TextView _txtStopwatch;
    private FloatingActionButton _btnInternalTimer;
    private FloatingActionButton _btnSettings;
    /**
     * One ad slot shared by the animation and stopwatch unlock paths. A load starts only while it
     * is null, and the full-screen callbacks set it back to null after dismissal or a failed show.
     * While one path holds an ad, the other path's load call returns without doing anything.
     */
    private RewardedAd rewardedAd;
    /**
     * Spinner from the layout, restyled in onViewCreated. It is shown during rewarded-ad loads,
     * during the three-second wait for non-subscribers, and until the overlay-permission result
     * returns.
     */
    private ProgressBar progressDialog;
    private InterstitialAd mInterstitialAd;


    /**
     * Last duration, either from the picker or loaded from preferences. setHms and loadPreferences
     * always overwrite all three together before computing the preview's total seconds.
     */
    private int HHmsPickerHours = 0;
    private int HHmsPickerMinutes = 0;
    private int HHmsPickerSeconds = 0;

    /**
     * Passed to WidgetTimerService as the "name" extra by setCreateTimerWidget; no method here
     * assigns it.
     */
    String time = "50:00:00";



    /**
     * Maintained by conn: true once onServiceConnected runs, false after onServiceDisconnected.
     */
    boolean isService = false;

    private static final String AD_UNIT_ID =
            "ca-app-pub-0000000000000000/0000000000";
    private RewardedAd ad;

    /**
     * Range of the transparency slider. Positions 0..1 map to alpha min..max, so total is 255. A
     * position of 0.5 gives (int)(0 + 0.5 * 255) = 127, and a stored alpha of 255 maps back to
     * position 1.0.
     */
    final int max = 255;
    final int min = 0;
    final int total = max - min;

    /**
     * Service instance handed over by conn.onServiceConnected after setCreateTimerWidget binds; it
     * stays null until then.
     */
    WidgetTimerService widgetService;

    boolean isRunning = false;

    /**
     * Created in onCreateView. Its getSubscriptionStatus result decides every subscriber versus
     * non-subscriber branch in this class.
     */
    private SubscriptionManager subscriptionManager;
    /**
     * Default shared preferences, assigned in createPreferences. All widget setting keys here are
     * read and written through it, so createPreferences has to run before any method that touches
     * it.
     */
    public SharedPreferences Preferences;
    private SubscriptionChecker subscriptionChecker;


    /**
     * Connection passed to bindService in setCreateTimerWidget. The cast expects the binder to be
     * WidgetTimerService's MyBinder, from which the service instance is taken.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Referenciamos al servicio y ya podemos llamar sus metodos
            WidgetTimerService.MyBinder binder = (WidgetTimerService.MyBinder) service;
            widgetService = binder.getService();
            isService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; widgetService keeps the last instance it received.
            isService = false;
        }
    };

    private static final String nameClass = WidgetTimerService.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timer_widget, container, false);
        // subscriptionManager and adView are set here, before onViewCreated runs, because the
        // minute loop, checkAds and InitializeAds read them.
        subscriptionManager = new SubscriptionManager(getActivity());
        adView = rootView.findViewById(R.id.adView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Looked up before anything else, since DisablePurchaseButton hides it and the minute loop
        // posted below can call that on its first pass.
        fab = getView().findViewById(R.id.fabButton_pin);

        //Crear las preferencias al iniciar la aplicación
        createPreferences();
        // The view lookups must follow createPreferences and come before loadPreferences, which
        // fills and tints these views from the seeded keys. getView() here returns the view passed
        // to this method.
        InitializeButtons();
        InitializeLinearLayouts();
        InitializeTextSwitchers();
        InitializeTextViews();
        InitializeSwitchs();

        // The default indeterminate animation is replaced with a rotating-plane drawable; the bar
        // itself stays in the layout and is toggled between VISIBLE and INVISIBLE.
        progressDialog = getView().findViewById(R.id.progressBar);
        RotatingPlane doubleBounce = new RotatingPlane();
        progressDialog.setIndeterminateDrawable(doubleBounce);
        //Cargar las preferencias al iniciar la aplicación
        loadPreferences();
        // The slider edits the preview's background alpha. Its end labels show the numeric range 0
        // and 255, and the bubble shows the current alpha.
        FluidSlider fluidSlider = view.findViewById(R.id.fluidSlider);

        fluidSlider.setStartText(String.valueOf(min));
        fluidSlider.setEndText(String.valueOf(max));
        // Stored alpha is 0..255. Dividing by total converts it to the slider's 0..1 position: the
        // default 255 becomes 1.0 (the right end), and 51 becomes 0.2.
        float value = Preferences.getInt("TimerWidgetTransparency", 255);
        // Analytics event first, then PurchaseActivity; the view is hidden for subscribers, so
        // only non-subscribers can reach this.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("Click Purchase Activity");
                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                startActivity(intent);
            }
        });
        fluidSlider.setPosition(value / total);

        // The bubble shows the whole-number alpha, so a stored 127 reads "127" without a fraction.
        fluidSlider.setBubbleText(String.valueOf((int) (value)));
        // Both tracking listeners do nothing. They exist because the slider takes Kotlin function
        // types, so each returns Unit.INSTANCE.
        fluidSlider.setBeginTrackingListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });
        fluidSlider.setEndTrackingListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });
        // Each move converts the position to an integer alpha, saves it and fades the three
        // preview backgrounds at once, so the preview matches what loadPreferences restores later.
        // Example: pos 0.2 gives (int)(0 + 0.2 * 255) = 51, which is saved as
        // TimerWidgetTransparency and set as each background's alpha.
        fluidSlider.setPositionListener(pos -> {
            final String value1 = String.valueOf((int) (min + (pos * total)));
            fluidSlider.setBubbleText(value1);
            Integer transparency = Integer.parseInt(value1);
            Preferences.edit().putInt("TimerWidgetTransparency", transparency).apply();
            _linearHours.getBackground().setAlpha(transparency);
            _linearSeconds.getBackground().setAlpha(transparency);
            _linearMinutes.getBackground().setAlpha(transparency);
            return Unit.INSTANCE;
        });

        //background tasks
        mHandler = new Handler();
        // Each run checks the subscription again. Subscribers get the purchase view hidden. Others
        // go through both relock checks, which may swap an expired feature back to its unlock row.
        mRunnable = new Runnable() {
            @Override
            public void run() {

                // ParseException can only come from parsing the stored unlock timestamps inside
                // the relock checks; it is printed and the loop continues.
                try {
                    //Comprobar si el usuario ha comprado
                    if (getActivity() != null) {

                        // A fresh SubscriptionChecker is built on every tick; the branch below
                        // still decides by subscriptionManager's status.
                        subscriptionChecker = new SubscriptionChecker(getActivity());
                        if (subscriptionManager.getSubscriptionStatus()) {
                            DisablePurchaseButton();
                        }else {
                            CalculateRemainingTime();
                            CalculateRemainingTimeActiveStopwatch();
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reposted even when the activity is missing or parsing failed, so the check keeps
                // ticking on the main looper until onDestroyView.
                mHandler.postDelayed(this, 60000);
            }

        };
        // post rather than postDelayed, so the first check runs on the next main-loop pass instead
        // of a minute later.
        mHandler.post(mRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the minute loop started in onViewCreated, so it no longer holds a destroyed layout.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * On API 23 and above, if drawing over other apps is not allowed yet, opens the system
     * overlay-permission screen for this package with request code 1, which onActivityResult
     * matches. If permission is already granted, or on older versions, nothing happens.
     */
    public void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity().getApplicationContext())) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getApplicationContext().getPackageName())),
                        1);
            }
        }
    }

    /**
     * Subscribers get the purchase view and the banner hidden, the banner only when it was found.
     * Non-subscribers get the banner made visible. No ad request is made here; InitializeAds loads
     * the banner.
     */
    public void checkAds() {
        if (subscriptionManager.getSubscriptionStatus()) {
            DisablePurchaseButton();
            if (adView != null) {
                adView.setVisibility(AdView.GONE);
            }
        }else{
            adView.setVisibility(AdView.VISIBLE);
        }
    }

    /**
     * Handles the return from the overlay-permission screen (request code 1 from getPermission).
     * On either outcome the spinner is hidden and the create button re-enabled, and a toast
     * reports whether permission is now granted. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String success_app = getActivity().getApplicationContext().getString(R.string.success_permission_floating_app);
        String failed_app = getActivity().getApplicationContext().getString(R.string.failed_permission_floating_app);
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity().getApplicationContext())) {
                    Toast.makeText(getActivity(), failed_app, Toast.LENGTH_SHORT).show();
                    progressDialog.setVisibility(View.INVISIBLE);
                    buttonCreate.setEnabled(true);

                    /// TODO de alguna forma le deberemos informar al usuario que se requiere permiso para poder visualizar cierta información.

                } else {
                    Toast.makeText(getActivity(), success_app, Toast.LENGTH_SHORT).show();
                    progressDialog.setVisibility(View.INVISIBLE);
                    buttonCreate.setEnabled(true);
                }
            }
        }
    }

    /**
     * Assigns the Preferences field, then stores a default for each widget key only when the key
     * is absent, so saved choices survive restarts. Defaults: a fixed background colour, white
     * text and stopwatch colours, 0 h 0 m 30 s, full opacity, both features locked and off, and
     * initials hidden.
     */
    public void createPreferences() {

        Preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        if (!Preferences.contains("TimerWidgetBackgroundColor")) {
            Preferences.edit().putString("TimerWidgetBackgroundColor", "#563981").apply();
        }
        if (!Preferences.contains("TimerWidgetTextColor")) {
            Preferences.edit().putString("TimerWidgetTextColor", "#FFFFFF").apply();
        }
        if (!Preferences.contains("TimerWidgetStopwatchColor")) {
            Preferences.edit().putString("TimerWidgetStopwatchColor", "#FFFFFF").apply();
        }
        if (!Preferences.contains("TimerWidgetHours")) {
            Preferences.edit().putInt("TimerWidgetHours", 0).apply();
        }
        if (!Preferences.contains("TimerWidgetMinutes")) {
            Preferences.edit().putInt("TimerWidgetMinutes", 0).apply();
        }
        if (!Preferences.contains("TimerWidgetSeconds")) {
            Preferences.edit().putInt("TimerWidgetSeconds", 30).apply();
        }
        if (!Preferences.contains("TimerWidgetTransparency")) {
            Preferences.edit().putInt("TimerWidgetTransparency", 255).apply();
        }
        if (!Preferences.contains("TimerWidgetUnlockActiveAnimations")) {
            Preferences.edit().putBoolean("TimerWidgetUnlockActiveAnimations", false).apply();
        }
        if (!Preferences.contains("TimerWidgetActiveAnimations")) {
            Preferences.edit().putBoolean("TimerWidgetActiveAnimations", false).apply();
        }
        if (!Preferences.contains("TimerWidgetUnlockActiveStopwatch")) {
            Preferences.edit().putBoolean("TimerWidgetUnlockActiveStopwatch", false).apply();
        }
        if (!Preferences.contains("TimerWidgetActiveStopwatch")) {
            Preferences.edit().putBoolean("TimerWidgetActiveStopwatch", false).apply();
        }
       if (!Preferences.contains("TimerWidgetShowInitialLetters")) {
            Preferences.edit().putBoolean("TimerWidgetShowInitialLetters", false).apply();
        }

            // The unlock timestamps default to now, in the pattern the relock checks parse.
            // Because the unlock flags start false, the relock checks change nothing until an ad
            // reward or a subscription sets a flag to true.
            if (!Preferences.contains("TimeUnlockTimerActiveAnimations")) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new java.util.Date();
            Preferences.edit().putString("TimeUnlockTimerActiveAnimations", df.format(date)).apply();
        }
        if (!Preferences.contains("TimeUnlockTimerActiveStopwatch")) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new java.util.Date();
            Preferences.edit().putString("TimeUnlockTimerActiveStopwatch", df.format(date)).apply();
        }
    }

    /**
     * Relocks the animations feature for non-subscribers. It parses the time stored by the reward
     * callback and splits the elapsed milliseconds into days, hours and the remaining minutes.
     * When that minute value is at least 30 and the feature is unlocked, it clears both flags and
     * swaps the active row for the unlock row. Example: an unlock 45 minutes ago gives 2,700,000
     * ms, so 0 days, 0 hours and 45 minutes, and the feature relocks.
     */
    public void CalculateRemainingTime() throws ParseException {
        if (subscriptionManager.getSubscriptionStatus()) {
            DisablePurchaseButton();
            Log.d("Deshabilitar", "Tengo una subscripción o pago");
        } else {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // parse throws ParseException when the stored text does not match the pattern. Every
            // caller (the minute loop, onStart, onResume and onPause) catches it.
            Date d1 = format.parse(Preferences.getString("TimeUnlockTimerActiveAnimations", ""));
            Date d2 = new Date();

            // Get msec from each, and subtract.
            long diff = d2.getTime() - d1.getTime();
            // Integer division drops partial units. For 5,400,000 ms: 0 days, then 5,400,000 /
            // 3,600,000 = 1 hour, then (5,400,000 - 3,600,000) / 60,000 = 30 minutes.
            int diffDays = (int) (diff / (1000 * 60 * 60 * 24));
            int diffHrs = (int) ((diff - (diffDays * 1000 * 60 * 60 * 24)) /
                    (1000 * 60 * 60));
            int diffMins = (int) (((diff - (diffDays * 1000 * 60 * 60 * 24)) -
                    (diffHrs * 1000 * 60 * 60)) / (1000 * 60));

            if (diffMins >= 30) {
                // Relocking only happens while the flag is true. Setting it to false here makes
                // the check act once per unlock, until a reward or subscription sets it again.
                if (Preferences.getBoolean("TimerWidgetUnlockActiveAnimations", true)) {
                    Preferences.edit().putBoolean("TimerWidgetUnlockActiveAnimations", false).apply();
                    Preferences.edit().putBoolean("TimerWidgetActiveAnimations", false).apply();
                    _linearUnlockAnimations.setVisibility(LinearLayout.VISIBLE);
                    _linearActiveAnimations.setVisibility(LinearLayout.GONE);
                }
            }
        }
    }

    /**
     * Same relock rule as CalculateRemainingTime, applied to the stopwatch unlock time and flags.
     * Relocking also hides the stopwatch preview text, which the reward callback and
     * loadPreferences make visible.
     */
    public void CalculateRemainingTimeActiveStopwatch() throws ParseException {
        if (subscriptionManager.getSubscriptionStatus()) {
            DisablePurchaseButton();
            Log.d("Deshabilitar", "Tengo una subscripción o pago");
        } else {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Reads the stopwatch's own timestamp, so the two features expire independently; a
            // ParseException goes to the caller.
            Date d1 = format.parse(Preferences.getString("TimeUnlockTimerActiveStopwatch", ""));
            Date d2 = new Date();

            // Get msec from each, and subtract.
            long diff = d2.getTime() - d1.getTime();
            int diffDays = (int) (diff / (1000 * 60 * 60 * 24));
            int diffHrs = (int) ((diff - (diffDays * 1000 * 60 * 60 * 24)) /
                    (1000 * 60 * 60));
            int diffMins = (int) (((diff - (diffDays * 1000 * 60 * 60 * 24)) -
                    (diffHrs * 1000 * 60 * 60)) / (1000 * 60));

            // Example: unlocked 35 minutes ago gives diffMins 35. If
            // TimerWidgetUnlockActiveStopwatch is true, the stopwatch returns to its locked layout
            // and both stopwatch flags become false.
            if (diffMins >= 30) {
                if (Preferences.getBoolean("TimerWidgetUnlockActiveStopwatch", true)) {
                    Preferences.edit().putBoolean("TimerWidgetUnlockActiveStopwatch", false).apply();
                    Preferences.edit().putBoolean("TimerWidgetActiveStopwatch", false).apply();
                    _linearUnlockStopwatch.setVisibility(LinearLayout.VISIBLE);
                    _linearActiveStopwatch.setVisibility(LinearLayout.GONE);
                    _txtStopwatch.setVisibility(TextView.INVISIBLE);
                }
            }
        }
    }


    /**
     * Looks up the preview blocks and setting rows and attaches their click handlers. Three rows
     * open colour pickers, one opens the duration picker, and three start other activities. Each
     * of the two unlock rows opens a dialog whose positive button starts that feature's
     * rewarded-ad flow.
     */
    public void InitializeLinearLayouts() {
        // These three blocks form the preview. loadPreferences, the slider and
        // setColorPickerBackgroundColor always tint or fade all three together.
        _linearHours = getView().findViewById(R.id.hours_tt);
        _linearMinutes = getView().findViewById(R.id._seconds);
        _linearSeconds = getView().findViewById(R.id.minutes_tt);
        _flagBackgroundColor = getView().findViewById(R.id.flag_backgroundColor);
        _flagTextColor = getView().findViewById(R.id.flag_textColor);
        _flagStopwatchColor = getView().findViewById(R.id.flag_StopwatchColor);
        _linearLayoutStopwatchColor = getView().findViewById(R.id.linearStopwatchColor);
        _linearLayoutStopwatchColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initColorPickerStopwatchColor();
            }
        });
        _linearLayoutBackgroundColor = getView().findViewById(R.id.linearBackgroundColor);
        _linearLayoutBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initColorPickerBackgroundColor();
            }
        });
        // This row opens the text-colour picker; the colour it saves drives every digit text view
        // in the preview.
        _linearLayoutTextColor = getView().findViewById(R.id.linearVibration);
        _linearLayoutTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initColorPickerTextColor();
            }
        });
        // This row opens the duration picker. The chosen time comes back through onDialogHmsSet,
        // not through this listener.
        _linearLayoutMillisecondsColor = getView().findViewById(R.id.linearDurationTime);
        _linearLayoutMillisecondsColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPickerTime();
            }
        });
        _linearSoundVibration = getView().findViewById(R.id.linearSoundVibration);
        _linearSoundVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation row logs an analytics event and then starts its activity with
                // the host activity as context.
                Analytics.trackEvent("Click Activity SoundAndVibration");
                Intent intent = new Intent(getActivity(), SoundAndVibrationActivity.class);
                startActivity(intent);
            }
        });
        _linearSpeechText = getView().findViewById(R.id.linearSpeechText);
        _linearSpeechText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("Click Activity SpeechText");
                Intent intent = new Intent(getActivity(), AudioActivity.class);
                startActivity(intent);
            }
        });

        // These rows are only looked up here. loadPreferences, the reward callbacks, InitializeAds
        // and the relock checks later switch them between the locked and unlocked layouts.
        _linearActiveAnimations = getView().findViewById(R.id.linearActiveAnimations);
        _linearActiveStopwatch = getView().findViewById(R.id.linearActiveStopwatch);
        _linearLayoutStopwatchColor = getView().findViewById(R.id.linearStopwatchColor);
        _linearActiveInitialLetters = getView().findViewById(R.id.linearActiveInitialLetters);

        _linearInstructions = getView().findViewById(R.id.linearInstructions);
        _linearInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("Click Instructions Button");
                Intent intent = new Intent(getActivity(), MyIntroActivity.class);
                startActivity(intent);
            }
        });


        _linearUnlockAnimations = getView().findViewById(R.id.linearUnlockAnimations);
        // The dialog's positive button runs unlockButton, which loads and then shows a rewarded ad
        // for the animations; the negative button only closes the dialog.
        _linearUnlockAnimations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FancyGifDialog.Builder(getActivity())
                        .setTitle(getActivity().getApplicationContext().getString(R.string.messageunlock))
                        .setMessage(getActivity().getApplicationContext().getString(R.string.largemessageunlock))
                        .setNegativeBtnText(getActivity().getApplicationContext().getString(R.string.cancel))
                        .setTitleTextColor(R.color.white)
                        .setDescriptionTextColor(R.color.white)
                        .setPositiveBtnBackground(R.color.red_btn_bg_pressed_color)
                        .setPositiveBtnText(getActivity().getApplicationContext().getString(R.string.unlock))
                        .setNegativeBtnBackground(R.color.button_grey)
                        .setheadRelativeLayoutBackground(R.color.green_500)
                        .setGifResource(R.drawable.back_circle)   //Pass your Gif here
                        .isCancellable(true)
                        .OnPositiveClicked(() -> unlockButton("ok"))
                        .OnNegativeClicked(() -> cancelButton("cancel"))
                        .build();
                // The event is logged when the dialog is built, whether or not the user goes on to
                // unlock.
                Analytics.trackEvent("Click Unlock Animations Button");
            }
        });
        _linearUnlockStopwatch = getView().findViewById(R.id.linearUnlockStopwatch);

        // Same dialog as the animations row, with its own title, message and header colour; the
        // positive button runs the stopwatch ad path.
        _linearUnlockStopwatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FancyGifDialog.Builder(getActivity())
                        .setTitle(getActivity().getApplicationContext().getString(R.string.messageunlockStopwatch))
                        .setMessage(getActivity().getApplicationContext().getString(R.string.largemessageunlockStopwatch))
                        .setNegativeBtnText(getActivity().getApplicationContext().getString(R.string.cancel))
                        .setTitleTextColor(R.color.white)
                        .setDescriptionTextColor(R.color.white)
                        .setPositiveBtnBackground(R.color.red_btn_bg_pressed_color)
                        .setPositiveBtnText(getActivity().getApplicationContext().getString(R.string.unlock))
                        .setNegativeBtnBackground(R.color.button_grey)
                        .setheadRelativeLayoutBackground(R.color.md_deep_orange_900)
                        .setGifResource(R.drawable.back_circle)   //Pass your Gif here
                        .isCancellable(true)
                        .OnPositiveClicked(() -> unlockButtonStopwatch("ok"))
                        .OnNegativeClicked(() -> cancelButton("cancel"))
                        .build();
                Analytics.trackEvent("Click Unlock Animations Button");

            }
        });

    }

    //unlock button: loads the rewarded ad
    private void unlockButton(String message) {
        loadRewardedAd();
    }

    /**
     * Entry point from the positive button of the stopwatch unlock dialog.
     */
    private void unlockButtonStopwatch(String message) {
        loadRewardedAdStopwatch();
    }

    //cancel button: nothing to do
    private void cancelButton(String message) {

    }


    /**
     * When no ad is held, starts one rewarded-ad load on the UI thread: shows the spinner, sets
     * isLoading, and requests an ad for AD_UNIT_ID. On success the ad is shown at once; on failure
     * the slot is cleared and an error dialog appears. When an ad is already held, the call does
     * nothing.
     */
    public void loadRewardedAd() {
        if (rewardedAd == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setVisibility(View.VISIBLE);
                    isLoading = true;
                    // This local request is separate from the adRequest field used by the banner.
                    AdRequest adRequest = new AdRequest.Builder().build();

                    RewardedAd.load(getActivity().getApplicationContext(), AD_UNIT_ID,
                            adRequest, new RewardedAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    Log.d("TAG", loadAdError.getMessage());
                                    // The slot is cleared so the next tap can start a new load.
                                    rewardedAd = null;
                                    isLoading = false;
                                    progressDialog.setVisibility(View.INVISIBLE);
                                    // On failure an error dialog is shown, unless the user has
                                    // left the screen; its negative button only closes it.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    new FancyGifDialog.Builder(getActivity())
                                            .setTitle(getActivity().getApplicationContext().getString(R.string.errorAd))
                                            .setMessage(getActivity().getApplicationContext().getString(R.string.messageErrorAd))
                                            .setNegativeBtnText(getActivity().getApplicationContext().getString(R.string.cancel))
                                            .setTitleTextColor(R.color.white)
                                            .setDescriptionTextColor(R.color.white)
                                            .setPositiveBtnBackground(R.color.red_btn_bg_pressed_color)
                                            .setPositiveBtnText(getActivity().getApplicationContext().getString(R.string.accept))
                                            .setNegativeBtnBackground(R.color.button_grey)
                                            .setheadRelativeLayoutBackground(R.color.md_red_A700)
                                            .setGifResource(R.drawable.back_circle)   //Pass your Gif here
                                            .isCancellable(true)
                                            .OnNegativeClicked(() -> cancelButton("cancel"))
                                            .build();
                                }

                                @Override
                                public void onAdLoaded(RewardedAd _rewardedAd) {
                                    // isLoading has to be false before showRewardedAd runs,
                                    // because that method skips showing while the flag is set.
                                    rewardedAd = _rewardedAd;
                                    Log.d("TAG", "onAdLoaded");
                                    isLoading = false;
                                    progressDialog.setVisibility(View.INVISIBLE);
                                    // Shown straight after loading, so the user does not need a
                                    // second tap, unless the user has left the screen.
                                    if (getActivity() != null) {
                                        showRewardedAd();
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Shows the held ad on the UI thread. The full-screen callbacks free the slot afterwards so a
     * later unlock loads a fresh ad. The reward callback unlocks the animations, switches them on
     * and stamps the time that CalculateRemainingTime measures its 30 minutes from.
     */
    public void showRewardedAd() {
        if (rewardedAd != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the slot may have been cleared
                    // between posting and running.
                    if (rewardedAd != null) {
                        if (isLoading) {
                            // The ad wasn't ready yet.
                        } else {
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d("TAG", "onAdShowedFullScreenContent");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.d("TAG", "onAdFailedToShowFullScreenContent");
                                    // Don't forget to set the ad reference to null so you
                                    // don't show the ad a second time.
                                    rewardedAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    // Don't forget to set the ad reference to null so you
                                    // don't show the ad a second time.
                                    rewardedAd = null;
                                    Log.d("TAG", "onAdDismissedFullScreenContent");
                                }
                            });
                            FragmentActivity activityContext = getActivity();
                            // The reward listener runs only when the ad SDK reports that the
                            // reward was earned; dismissing early leaves the feature locked.
                            rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    Log.d("TAG", "The user earned the reward.");
                                    int rewardAmount = rewardItem.getAmount();
                                    String rewardType = rewardItem.getType();
                                    //cambiar el estado del activeAnimations
                                    _linearUnlockAnimations.setVisibility(LinearLayout.GONE);
                                    _linearActiveAnimations.setVisibility(LinearLayout.VISIBLE);
                                    _linearActiveInitialLetters.setVisibility(LinearLayout.VISIBLE);

                                    // TODO Cambiar el codigo para poder usar el SharedPreferencesListener
                                    _SwitchActiveAnimations.setOn(true);
                                    // Both flags are written so that loadPreferences keeps the
                                    // rows unlocked on the next load and the relock check has
                                    // something to clear.
                                    Preferences.edit().putBoolean("TimerWidgetActiveAnimations", true).apply();

                                    Preferences.edit().putBoolean("TimerWidgetUnlockActiveAnimations", true).apply();

                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = new java.util.Date();
                                    // Stored in the pattern CalculateRemainingTime parses. Each
                                    // new reward restarts the 30-minute window.
                                    Preferences.edit().putString("TimeUnlockTimerActiveAnimations", df.format(date)).apply();


                                }
                            });
                        }
                    }

                }
            });

        }


    }

    /**
     * Same load flow as loadRewardedAd and shares its rewardedAd slot and isLoading flag. A
     * successful load leads to showRewardedAdStopwatch instead, and a failure shows the same error
     * dialog.
     */
    public void loadRewardedAdStopwatch() {

        if (rewardedAd == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setVisibility(View.VISIBLE);
                    isLoading = true;
                    AdRequest adRequest = new AdRequest.Builder().build();

                    RewardedAd.load(getActivity().getApplicationContext(), AD_UNIT_ID,
                            adRequest, new RewardedAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    Log.d("TAG", loadAdError.getMessage());
                                    rewardedAd = null;
                                    isLoading = false;
                                    progressDialog.setVisibility(View.INVISIBLE);
                                    // The error dialog needs an attached activity, so a detached
                                    // fragment only resets the spinner and flags.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    new FancyGifDialog.Builder(getActivity())
                                            .setTitle(getActivity().getApplicationContext().getString(R.string.errorAd))
                                            .setMessage(getActivity().getApplicationContext().getString(R.string.messageErrorAd))
                                            .setNegativeBtnText(getActivity().getApplicationContext().getString(R.string.cancel))
                                            .setTitleTextColor(R.color.white)
                                            .setDescriptionTextColor(R.color.white)
                                            .setPositiveBtnBackground(R.color.red_btn_bg_pressed_color)
                                            .setPositiveBtnText(getActivity().getApplicationContext().getString(R.string.accept))
                                            .setNegativeBtnBackground(R.color.button_grey)
                                            .setheadRelativeLayoutBackground(R.color.md_red_A700)
                                            .setGifResource(R.drawable.back_circle)   //Pass your Gif here
                                            .isCancellable(true)
                                            .OnNegativeClicked(() -> cancelButton("cancel"))
                                            .build();
                                }

                                @Override
                                public void onAdLoaded(RewardedAd _rewardedAd) {
                                    rewardedAd = _rewardedAd;
                                    Log.d("TAG", "onAdLoaded");
                                    isLoading = false;
                                    progressDialog.setVisibility(View.INVISIBLE);
                                    // Shows the ad right after loading so no second tap is needed,
                                    // but only while the fragment is attached.
                                    if (getActivity() != null) {
                                        showRewardedAdStopwatch();
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Stopwatch counterpart of showRewardedAd. The reward reveals the stopwatch row, its colour
     * row and the preview text, turns the switch on, marks the feature unlocked, and stamps
     * TimeUnlockTimerActiveStopwatch for CalculateRemainingTimeActiveStopwatch.
     */
    public void showRewardedAdStopwatch() {
        if (rewardedAd != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because a callback may have cleared the
                    // slot after the outer check.
                    if (rewardedAd != null) {
                        if (isLoading) {
                            // The ad wasn't ready yet.
                        } else {
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d("TAG", "onAdShowedFullScreenContent");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.d("TAG", "onAdFailedToShowFullScreenContent");
                                    // Don't forget to set the ad reference to null so you
                                    // don't show the ad a second time.
                                    rewardedAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    // Don't forget to set the ad reference to null so you
                                    // don't show the ad a second time.
                                    rewardedAd = null;
                                    Log.d("TAG", "onAdDismissedFullScreenContent");
                                }
                            });
                            FragmentActivity activityContext = getActivity();
                            rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    Log.d("TAG", "The user earned the reward.");
                                    int rewardAmount = rewardItem.getAmount();
                                    String rewardType = rewardItem.getType();
                                    //cambiar el estado del activeStopwatch
                                    _linearUnlockStopwatch.setVisibility(LinearLayout.GONE);
                                    _linearActiveStopwatch.setVisibility(LinearLayout.VISIBLE);
                                    _linearLayoutStopwatchColor.setVisibility(LinearLayout.VISIBLE);
                                    _txtStopwatch.setVisibility(TextView.VISIBLE);

                                    // TODO Cambiar el codigo para poder usar el SharedPreferencesListener
                                    _SwitchActiveStopwatch.setOn(true);
                                    // These keys are read back by loadPreferences and by
                                    // CalculateRemainingTimeActiveStopwatch, which later clears
                                    // them.
                                    Preferences.edit().putBoolean("TimerWidgetActiveStopwatch", true).apply();

                                    Preferences.edit().putBoolean("TimerWidgetUnlockActiveStopwatch", true).apply();

                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = new java.util.Date();
                                    // A fresh timestamp restarts the stopwatch's 30-minute window,
                                    // independently of the animations window.
                                    Preferences.edit().putString("TimeUnlockTimerActiveStopwatch", df.format(date)).apply();


                                }
                            });
                        }
                    }

                }
            });

        }


    }

    /**
     * Picker callback. Subscribers get the duration applied immediately. Others see the spinner
     * for 3000 ms, after which setHms runs and the spinner is hidden. Nothing happens when the
     * fragment is detached at the time of the callback.
     */
    @Override
    public void onDialogHmsSet(int reference, final int hours, final int minutes, final int seconds) {
        if (getActivity() != null) {
            subscriptionChecker = new SubscriptionChecker(getActivity());
            if (subscriptionManager.getSubscriptionStatus()) {
                setHms(hours, minutes, seconds);
            }else{
                // Set to visible
                progressDialog.setVisibility(View.VISIBLE);
                // Define a Runnable to be executed after the delay
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setHms(hours, minutes, seconds);
                        // Hide the ProgressBar
                        progressDialog.setVisibility(View.INVISIBLE);
                    }
                };
                // Create a Handler with a delay of 3000 milliseconds (3 seconds)
                Handler handler = new Handler(Looper.getMainLooper());
                // Post the Runnable with the delay
                int delayMilliseconds = 3000;
                // Posted to the main looper, so setHms and the spinner change run on the UI
                // thread.
                handler.postDelayed(runnable, delayMilliseconds);
            }
        }
    }

    /**
     * Saves the raw picker values, then normalises them through a total in seconds for the
     * preview. Example: 0 h 90 m 5 s gives 5405 s, shown as "01 30 05" and passed to
     * updateTimerText as seconds 5, minutes 30, hours 1. The saved keys keep 0, 90 and 5.
     */
    public void setHms(int hours, int minutes, int seconds) {
        HHmsPickerHours = hours;
        HHmsPickerMinutes = minutes;
        HHmsPickerSeconds = seconds;
        int result = (HHmsPickerHours * 60 * 60) + (HHmsPickerMinutes * 60) + (HHmsPickerSeconds);

        Preferences.edit().putInt("TimerWidgetHours", hours).apply();
        Preferences.edit().putInt("TimerWidgetMinutes", minutes).apply();
        Preferences.edit().putInt("TimerWidgetSeconds", seconds).apply();

        String strHours = String.format("%02d", (result / 3600));
        String strMinutes = String.format("%02d", (result / 60) % 60);
        String strSeconds = String.format("%02d", result % 60);
        _txtTimerTime.setText(strHours + " " + strMinutes + " " + strSeconds);
        // Arguments go in the order updateTimerText declares: seconds, minutes, hours.
        updateTimerText(result % 60, (result / 60) % 60, (result / 3600));

    }

    //método para cargar las preferencias guardadas en el sharedPreferences
    public void loadPreferences() {
        //Cargar Preferencias de Color de Flag
        _txtStopwatchBackgroundcolor.setText(Preferences.getString("TimerWidgetBackgroundColor", ""));
        // Copies the saved settings onto the screen. Colour strings go straight to
        // Color.parseColor, which throws on text that is not a colour, so this relies on
        // createPreferences and the pickers having stored #RRGGBB values.
        _txtTimerTextColor.setText(Preferences.getString("TimerWidgetTextColor", ""));
        _txtStopwatchTextColor.setText(Preferences.getString("TimerWidgetStopwatchColor", ""));
        // The flags are small swatches beside each colour row, tinted with the same stored strings
        // shown as text above.
        _flagBackgroundColor.getBackground().setTint(Color.parseColor(Preferences.getString("TimerWidgetBackgroundColor", "")));
        _flagTextColor.getBackground().setTint(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _flagStopwatchColor.getBackground().setTint(Color.parseColor(Preferences.getString("TimerWidgetStopwatchColor", "")));
        _flagBackgroundColor.getBackground().setTint(Color.parseColor(Preferences.getString("TimerWidgetBackgroundColor", "")));

        //BACKGROUNDCOLOR TO WIDGET
        _linearHours.getBackground().setTint(Color.parseColor(Preferences.getString("TimerWidgetBackgroundColor", "")));
        // The three preview blocks take the background colour, and the saved alpha from the slider
        // is applied after the tint.
        _linearSeconds.getBackground().setTint(Color.parseColor(Preferences.getString("TimerWidgetBackgroundColor", "")));
        _linearMinutes.getBackground().setTint(Color.parseColor(Preferences.getString("TimerWidgetBackgroundColor", "")));
        float value = Preferences.getInt("TimerWidgetTransparency", 255);
        _linearHours.getBackground().setAlpha((int) (value));
        _linearSeconds.getBackground().setAlpha((int) (value));
        _linearMinutes.getBackground().setAlpha((int) (value));
        // The stopwatch preview text takes its own colour, separate from the digits.
        _txtStopwatch.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetStopwatchColor", "")));

        // All twelve digit text views take the single text colour; setColorPickerTextColor repeats
        // this same list.
        _TextViewHours1_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewHours1_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewHours2_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewHours2_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));

        _TextViewMinutes1_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewMinutes1_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewMinutes2_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewMinutes2_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));

        _TextViewSeconds1_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewSeconds1_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewSeconds2_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewSeconds2_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));

        // Each switch is set from its saved flag before its listener is attached. Each listener
        // writes the new on/off state back to the same key, on both branches.
        _SwitchActiveStopwatch.setOn(Preferences.getBoolean("TimerWidgetActiveStopwatch", true));
        _SwitchActiveStopwatch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn) {
                    Preferences.edit().putBoolean("TimerWidgetActiveStopwatch", isOn).apply();
                } else {
                    Preferences.edit().putBoolean("TimerWidgetActiveStopwatch", isOn).apply();
                }

            }
        });

        // Initials default to hidden; this switch has no lock and no relock check.
        _SwitchShowInitialLetters.setOn(Preferences.getBoolean("TimerWidgetShowInitialLetters", false));
        _SwitchShowInitialLetters.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn) {
                    Preferences.edit().putBoolean("TimerWidgetShowInitialLetters", isOn).apply();
                } else {
                    Preferences.edit().putBoolean("TimerWidgetShowInitialLetters", isOn).apply();
                }

            }
        });

        _SwitchActiveAnimations.setOn(Preferences.getBoolean("TimerWidgetActiveAnimations", true));
        _SwitchActiveAnimations.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn) {
                    Preferences.edit().putBoolean("TimerWidgetActiveAnimations", isOn).apply();
                } else {
                    Preferences.edit().putBoolean("TimerWidgetActiveAnimations", isOn).apply();
                }

            }
        });

        // A true unlock flag reveals the active rows. A false flag leaves the rows' visibility as
        // it already is, so the locked layout stays in place.
        boolean ActiveAnimations = Preferences.getBoolean("TimerWidgetUnlockActiveAnimations", true);
        boolean LockStopwatch = Preferences.getBoolean("TimerWidgetUnlockActiveStopwatch", true);
        if (ActiveAnimations) {
            _linearUnlockAnimations.setVisibility(LinearLayout.GONE);
            _linearActiveAnimations.setVisibility(LinearLayout.VISIBLE);
            _linearActiveInitialLetters.setVisibility(LinearLayout.VISIBLE);
        }
        if (LockStopwatch) {
            // Stopwatch
            _linearUnlockStopwatch.setVisibility(LinearLayout.GONE);
            _linearActiveStopwatch.setVisibility(LinearLayout.VISIBLE);
            _linearLayoutStopwatchColor.setVisibility(LinearLayout.VISIBLE);
            _txtStopwatch.setVisibility(TextView.VISIBLE);
        }

        // The seeded values from createPreferences are present, so these fallback defaults are
        // only used if a key is missing.
        HHmsPickerHours = Preferences.getInt("TimerWidgetHours", 0);
        HHmsPickerMinutes = Preferences.getInt("TimerWidgetMinutes", 0);
        HHmsPickerSeconds = Preferences.getInt("TimerWidgetSeconds", 0);

        //Multiplicar para reemplazar los items de HH y MM por ss y sum
        int result = (HHmsPickerHours * 60 * 60) + (HHmsPickerMinutes * 60) + (HHmsPickerSeconds);
        // Same formatting as setHms. The seeded default of 0 h 0 m 30 s gives 30 s total, shown as
        // "00 00 30".
        String strHours = String.format("%02d", (result / 3600));
        String strMinutes = String.format("%02d", (result / 60) % 60);
        String strSeconds = String.format("%02d", result % 60);
        _txtTimerTime.setText(strHours + " " + strMinutes + " " + strSeconds);
        updateTimerText(result % 60, (result / 60) % 60, (result / 3600));

    }

    /**
     * Método para recibir los colores de Widget de Timer de Background
     */
    public void initColorPickerBackgroundColor() {
        // Builds a colour dialog with alpha and brightness bars and a custom flag view. On OK,
        // subscribers get the colour at once and others after a 3000 ms spinner; nothing happens
        // if the fragment is detached. Cancel only dismisses.
        BubbleFlag bubbleFlag = new BubbleFlag(getActivity());
        bubbleFlag.setFlagMode(FlagMode.FADE);

        String positivebutton = getActivity().getApplicationContext().getString(R.string.accept);
        String negativebutton = getActivity().getApplicationContext().getString(R.string.cancel);
        String title = getActivity().getApplicationContext().getString(R.string.backgroundcolor);
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getActivity(),
                R.style.ColorPickerDialogTheme);
        builder.setTitle(title);
        builder.setPositiveButton(positivebutton, new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                if (getActivity() != null) {
                    subscriptionChecker = new SubscriptionChecker(getActivity());
                    if (subscriptionManager.getSubscriptionStatus()) {
                        setColorPickerBackgroundColor(envelope);
                    }else{
                        // Set to visible
                        progressDialog.setVisibility(View.VISIBLE);
                        // Define a Runnable to be executed after the delay
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                setColorPickerBackgroundColor(envelope);
                                // Hide the ProgressBar
                                progressDialog.setVisibility(View.INVISIBLE);
                            }
                        };
                        // Create a Handler with a delay of 3000 milliseconds (3 seconds)
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Post the Runnable with the delay
                        int delayMilliseconds = 3000;
                        handler.postDelayed(runnable, delayMilliseconds);
                    }
                }
            }
        });
        builder.setNegativeButton(negativebutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.setBottomSpace(12);
        builder.getColorPickerView().setFlagView(new CustomFlag(getActivity(), R.layout.layout_flag));
        builder.show();
    }

    /**
     * Masks off the alpha byte and formats the rest as six upper-case hex digits, for example
     * 0x80FF8000 becomes "#FF8000". The same string goes to the label, the saved key, the flag
     * tint and the three preview tints, so the saved and shown colours stay opaque and in step.
     */
    public void setColorPickerBackgroundColor(ColorEnvelope envelope) {
        _txtStopwatchBackgroundcolor.setText("#" + String.format("%06X", (0xFFFFFF & envelope.getColor())));
        Preferences.edit().putString("TimerWidgetBackgroundColor", "#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))).apply();
        _flagBackgroundColor.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));

        _linearHours.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));
        _linearSeconds.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));
        _linearMinutes.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));

    }

    /**
     * Método para recibir los colores de Widget de Timer de Text
     */
    public void initColorPickerTextColor() {
        // Same dialog setup as the background picker, titled for text colour, with the choice
        // applied through setColorPickerTextColor under the same subscriber and delay rules.
        BubbleFlag bubbleFlag = new BubbleFlag(getActivity());
        bubbleFlag.setFlagMode(FlagMode.FADE);
        String positivebutton = getActivity().getApplicationContext().getString(R.string.accept);
        String negativebutton = getActivity().getApplicationContext().getString(R.string.cancel);
        String title = getActivity().getApplicationContext().getString(R.string.textcolor);
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getActivity(),
                R.style.ColorPickerDialogTheme);
        builder.setTitle(title);
        builder.setPositiveButton(positivebutton, new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                if (getActivity() != null) {
                    subscriptionChecker = new SubscriptionChecker(getActivity());
                    if (subscriptionManager.getSubscriptionStatus()) {
                    setColorPickerTextColor(envelope);
                }else{
                    // Set to visible
                    progressDialog.setVisibility(View.VISIBLE);
                    // Define a Runnable to be executed after the delay
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            setColorPickerTextColor(envelope);
                            // Hide the ProgressBar
                            progressDialog.setVisibility(View.INVISIBLE);
                        }
                    };
                    // Create a Handler with a delay of 3000 milliseconds (3 seconds)
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Post the Runnable with the delay
                    int delayMilliseconds = 3000;
                    handler.postDelayed(runnable, delayMilliseconds);
                }
                }
            }
        });
        builder.setNegativeButton(negativebutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.setBottomSpace(12);
        builder.getColorPickerView().setFlagView(new CustomFlag(getActivity(), R.layout.layout_flag));
        builder.show();
    }

    /**
     * Shows the hours-minutes-seconds picker with this fragment as the target, so the chosen
     * values arrive in onDialogHmsSet.
     */
    public void initPickerTime() {
        HHmsPickerBuilder hpb = new HHmsPickerBuilder()
                .setFragmentManager(getFragmentManager())
                .setTargetFragment(this)
                .setStyleResId(R.style.BetterPickersDialogFragment);
        hpb.show();
    }



    /**
     * Saves the masked #RRGGBB string, then reads it back from Preferences to colour every digit
     * text view; apply() makes the new value visible to those reads at once.
     */
    public void setColorPickerTextColor(ColorEnvelope envelope) {
        _txtTimerTextColor.setText("#" + String.format("%06X", (0xFFFFFF & envelope.getColor())));
        Preferences.edit().putString("TimerWidgetTextColor", "#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))).apply();
        _flagTextColor.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));

        _TextViewHours1_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewHours1_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewHours2_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewHours2_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));

        _TextViewMinutes1_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewMinutes1_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewMinutes2_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewMinutes2_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));

        _TextViewSeconds1_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewSeconds1_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewSeconds2_one.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));
        _TextViewSeconds2_two.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetTextColor", "")));


    }

    /**
     * Método para recibir los colores de Widget de Timer de Stopwatch
     */
    public void initColorPickerStopwatchColor() {
        // Same picker flow as the other two colour dialogs, titled with the milliseconds-colour
        // string, with the result applied through setColorPickerStopwatchColor.
        BubbleFlag bubbleFlag = new BubbleFlag(getActivity());
        bubbleFlag.setFlagMode(FlagMode.FADE);
        String positivebutton = getActivity().getApplicationContext().getString(R.string.accept);
        String negativebutton = getActivity().getApplicationContext().getString(R.string.cancel);
        String title = getActivity().getApplicationContext().getString(R.string.millisecondscolor);
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getActivity(),
                R.style.ColorPickerDialogTheme);
        builder.setTitle(title);
        builder.setPositiveButton(positivebutton, new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                if (getActivity() != null) {
                    subscriptionChecker = new SubscriptionChecker(getActivity());
                    if (subscriptionManager.getSubscriptionStatus()) {
                        setColorPickerStopwatchColor(envelope);
                    }else{
                        // Set to visible
                        progressDialog.setVisibility(View.VISIBLE);
                        // Define a Runnable to be executed after the delay
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                setColorPickerStopwatchColor(envelope);
                                // Hide the ProgressBar
                                progressDialog.setVisibility(View.INVISIBLE);
                            }
                        };
                        // Create a Handler with a delay of 3000 milliseconds (3 seconds)
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Post the Runnable with the delay
                        int delayMilliseconds = 3000;
                        handler.postDelayed(runnable, delayMilliseconds);
                    }
                }
            }
        });
        builder.setNegativeButton(negativebutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.setBottomSpace(12);
        builder.getColorPickerView().setFlagView(new CustomFlag(getActivity(), R.layout.layout_flag));
        builder.show();

    }

    /**
     * Same #RRGGBB conversion as the other setters, applied to the label, the saved key, the
     * swatch and the stopwatch preview text.
     */
    public void setColorPickerStopwatchColor(ColorEnvelope envelope) {
        _txtStopwatchTextColor.setText("#" + String.format("%06X", (0xFFFFFF & envelope.getColor())));
        Preferences.edit().putString("TimerWidgetStopwatchColor", "#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))).apply();
        _flagStopwatchColor.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));
        _txtStopwatch.setTextColor(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));

    }


    /**
     * Wires the create, internal-timer and settings buttons. The create button disables itself at
     * once to block repeat taps. It is re-enabled on the existing-service, missing-permission and
     * immediate paths, and after the 3000 ms wait if the fragment is still attached.
     */
    public void InitializeButtons() {
        buttonCreate = getView().findViewById(R.id.create_floating_widget);
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonCreate.setEnabled(false);
                //Comprobar si el servicio de floating timer ya esta corriendo
                if (!isServiceRunning (getActivity().getApplicationContext(), WidgetTimerService.class)) {
                // Without overlay permission the user is sent to the system screen, and
                // onActivityResult reports the outcome; the widget is not started on this tap.
                if(!Settings.canDrawOverlays(getActivity().getApplicationContext())){
                    getPermission();
                    buttonCreate.setEnabled(true);
                } else {
                    if(getActivity() != null){
                        Log.d("e", "onClick: widgetbutton");

                        subscriptionChecker = new SubscriptionChecker(getActivity());
                        if (subscriptionManager.getSubscriptionStatus()) {

                            // Subscribers get the widget started right away, with no spinner.
                            setCreateTimerWidget();
                            buttonCreate.setEnabled(true);
                        }else{
                            // Set to visible
                            progressDialog.setVisibility(View.VISIBLE);

                            // Define a Runnable to be executed after the delay
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing is created once the user has left the screen
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    setCreateTimerWidget();
                                    // Hide the ProgressBar
                                    progressDialog.setVisibility(View.INVISIBLE);
                                    buttonCreate.setEnabled(true);
                                }
                            };
                            // Create a Handler with a delay of 3000 milliseconds (3 seconds)
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Post the Runnable with the delay
                            int delayMilliseconds = 3000;
                            // Posted to the main looper, so the service is started from the UI
                            // thread once the wait ends.
                            handler.postDelayed(runnable, delayMilliseconds);
                        }

                    }
                }
            } else {
                    // A running WidgetTimerService means a widget already exists, so only a
                    // centred toast is shown and the button is released.
                    String content = getActivity().getApplicationContext().getString(R.string.exist_floating_widget);
                    Toast toast = Toast.makeText(getActivity(), content, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    progressDialog.setVisibility(View.INVISIBLE);
                    buttonCreate.setEnabled(true);
            }
        }
        } );

        _btnInternalTimer = getView().findViewById(R.id.btnInternalTimer);
        _btnInternalTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves "1" under last_tab through PreferenceUtils before opening
                // TransformationActivity.
                PreferenceUtils.savePreference(getContext(), "last_tab", String.valueOf(1));
                Intent intent = new Intent(getActivity(), TransformationActivity.class);
                startActivity(intent);
            }
        });
        _btnSettings = getView().findViewById(R.id.btnSettings);
        _btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("Click Activity AboutActivity");
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Starts WidgetTimerService as a foreground service with the time extra, then binds to it
     * through conn so widgetService gets filled in. Both calls use the application context.
     */
    public void setCreateTimerWidget() {
        Intent i = new Intent(getActivity().getApplicationContext(), WidgetTimerService.class);
        // Send the time value through intent extra
        i.putExtra("name", time);
        getActivity().getApplicationContext().startForegroundService(i);

        getActivity().getApplicationContext().bindService(i, conn, 8); // Crear el servicio bindService

    }

    /**
     * Runs on every onResume. Subscribers get the banner and purchase view hidden and both
     * features shown, switched on and saved as unlocked; the relock checks skip subscribers, so
     * these stay unlocked. Others get the ads SDK initialised and a new banner request loaded into
     * adView, whose listener callbacks are empty.
     */
    public void InitializeAds() {
        if (subscriptionManager.getSubscriptionStatus()) {
            DisablePurchaseButton();
            if (adView != null) {
                adView.setVisibility(AdView.GONE);
            }
            _linearUnlockAnimations.setVisibility(LinearLayout.GONE);
            _linearActiveAnimations.setVisibility(LinearLayout.VISIBLE);
            _linearActiveInitialLetters.setVisibility(LinearLayout.VISIBLE);

            _linearUnlockStopwatch.setVisibility(LinearLayout.GONE);
            _linearActiveStopwatch.setVisibility(LinearLayout.VISIBLE);
            _linearLayoutStopwatchColor.setVisibility(LinearLayout.VISIBLE);
            _txtStopwatch.setVisibility(TextView.VISIBLE);

            _linearActiveInitialLetters.setVisibility(LinearLayout.VISIBLE);
            _SwitchActiveStopwatch.setOn(true);
            _SwitchActiveAnimations.setOn(true);

            Preferences.edit().putBoolean("TimerWidgetActiveAnimations", true).apply();
            Preferences.edit().putBoolean("TimerWidgetUnlockActiveAnimations", true).apply();

            Preferences.edit().putBoolean("TimerWidgetActiveStopwatch", true).apply();
            Preferences.edit().putBoolean("TimerWidgetUnlockActiveStopwatch", true).apply();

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
                    // Code to be executed when an ad finishes loading.

                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        }
    }


    /**
     * Looks up the colour labels, duration text, stopwatch preview text and all twelve digit text
     * views, and sets the instructions text to the bundled virgil font.
     */
    public void InitializeTextViews() {

        //Cargar fuente para el txt_instructions
        _txtInstructions = getView().findViewById(R.id.txt_instructions);
        Typeface noteFont = ResourcesCompat.getFont(getActivity().getApplicationContext(), R.font.virgil);
        _txtInstructions.setTypeface(noteFont);

        _txtStopwatchBackgroundcolor = getView().findViewById(R.id.txtSpotwatchBackgroundColor);
        _txtStopwatchTextColor = getView().findViewById(R.id._txtStopwatchTextColor);
        _txtTimerTextColor = getView().findViewById(R.id.txtTimerTextColor);
        _txtTimerTime = getView().findViewById(R.id.txtTimerTime);
        _txtStopwatch = getView().findViewById(R.id.txtStopwatch);

        _TextViewHours1_one = getView().findViewById(R.id.TextViewHours1_one);
        _TextViewHours1_two = getView().findViewById(R.id.TextViewHours1_two);
        _TextViewHours2_one = getView().findViewById(R.id.TextViewHours2_one);
        _TextViewHours2_two = getView().findViewById(R.id.TextViewHours2_two);

        _TextViewMinutes1_one = getView().findViewById(R.id.TextViewMinutes1_one);
        _TextViewMinutes1_two = getView().findViewById(R.id.TextViewMinutes1_two);
        _TextViewMinutes2_one = getView().findViewById(R.id.TextViewMinutes2_one);
        _TextViewMinutes2_two = getView().findViewById(R.id.TextViewMinutes2_two);

        _TextViewSeconds1_one = getView().findViewById(R.id.TextViewSeconds1_one);
        _TextViewSeconds1_two = getView().findViewById(R.id.TextViewSeconds1_two);
        _TextViewSeconds2_one = getView().findViewById(R.id.TextViewSeconds2_one);
        _TextViewSeconds2_two = getView().findViewById(R.id.TextViewSeconds2_two);


    }

    public void InitializeTextSwitchers() {
        // Looks up the six digit switchers, each digit of hours, minutes and seconds, and gives
        // every one the same push-down in and out animations, which play when updateTimerText
        // changes a digit.
        textSwitcherHours1 = getView().findViewById(R.id.hours1);
        textSwitcherHours2 = getView().findViewById(R.id.hours2);
        textSwitcherMinutes1 = getView().findViewById(R.id.minutes1);
        textSwitcherMinutes2 = getView().findViewById(R.id.minutes2);

        textSwitcherSeconds1 = getView().findViewById(R.id.seconds1);
        textSwitcherSeconds2 = getView().findViewById(R.id.seconds2);

        textSwitcherSeconds1.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_in));
        textSwitcherSeconds1.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_out));
        textSwitcherSeconds2.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_in));
        textSwitcherSeconds2.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_out));

        textSwitcherMinutes1.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_in));
        textSwitcherMinutes1.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_out));
        textSwitcherMinutes2.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_in));
        textSwitcherMinutes2.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_out));

        textSwitcherHours1.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_in));
        textSwitcherHours1.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_out));
        textSwitcherHours2.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_in));
        textSwitcherHours2.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_down_out));
    }

    //Updates the animated digits of the timer preview; only changed digits animate
    public void updateTimerText(final int seconds, final int minutes, final int hours) {

        // Returns early when the fragment is detached, since the work is posted through the
        // activity.
        if ( getActivity() == null ) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textViewSwitcher;
                String nextText;

                // Each digit is compared with the text currently shown. setText animates only when
                // the digit changes; setCurrentText replaces it without animation. Example: hours
                // 12 splits into "1" (12/10) and "2" (12%10).
                textViewSwitcher = (TextView) textSwitcherHours1.getCurrentView();
                nextText = hours/10+"";
                if(!textViewSwitcher.getText().toString().equals(nextText)) {
                    textSwitcherHours1.setText(hours/10+"");
                } else {
                    textSwitcherHours1.setCurrentText(hours/10+"");
                }

                textViewSwitcher = (TextView) textSwitcherHours2.getCurrentView();
                nextText = hours%10+"";
                if(!textViewSwitcher.getText().toString().equals(nextText)) {
                    textSwitcherHours2.setText(hours%10+"");
                } else {
                    textSwitcherHours2.setCurrentText(hours%10+"");
                }

                textViewSwitcher = (TextView) textSwitcherMinutes1.getCurrentView();
                nextText = minutes/10+"";
                if(!textViewSwitcher.getText().toString().equals(nextText)) {
                    textSwitcherMinutes1.setText(minutes/10+"");
                } else {
                    textSwitcherMinutes1.setCurrentText(minutes/10+"");
                }

                textViewSwitcher = (TextView) textSwitcherMinutes2.getCurrentView();
                nextText = minutes%10+"";
                if(!textViewSwitcher.getText().toString().equals(nextText)) {
                    textSwitcherMinutes2.setText(minutes%10+"");
                } else {
                    textSwitcherMinutes2.setCurrentText(minutes%10+"");
                }

                textViewSwitcher = (TextView) textSwitcherSeconds1.getCurrentView();
                nextText = seconds/10+"";
                if(!textViewSwitcher.getText().toString().equals(nextText)) {
                    textSwitcherSeconds1.setText(seconds/10+"");
                } else {
                    textSwitcherSeconds1.setCurrentText(seconds/10+"");
                }

                textViewSwitcher = (TextView) textSwitcherSeconds2.getCurrentView();
                nextText = seconds%10+"";
                if(!textViewSwitcher.getText().toString().equals(nextText)) {
                    textSwitcherSeconds2.setText(seconds%10+"");
                } else {
                    textSwitcherSeconds2.setCurrentText(seconds%10+"");
                }
            }
        });
    }
    public void InitializeSwitchs(){
        // Must run before loadPreferences, which sets these switches from the saved flags and
        // attaches their listeners.
        _SwitchShowInitialLetters = getView().findViewById(R.id.SwitchShowInitialLetters);
        _SwitchActiveAnimations = getView().findViewById(R.id.SwitchActiveAnimations);
        _SwitchActiveStopwatch = getView().findViewById(R.id.SwitchActiveStopwatch);
    }

    /**
     * Walks the running-service list and returns whether any entry's class name equals serviceName
     * exactly.
     */
    private boolean isServiceRunning (String serviceName) {
        boolean isFindService = false;
        boolean isForeground = false;

        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceName)) {
                isFindService = true;
                isForeground = service.foreground;
            }
        }
        return isFindService;
    }

    /**
     * Check if the service is Running
     * @param serviceClass the class of the Service
     *
     * @return true if the service is running otherwise false
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static check used by the create button. It logs each running service's class name and
     * returns true on the first exact match with serviceClass's fully qualified name, or false
     * after the whole list.
     */
    public static boolean isServiceRunning(Context mContext, Class<?> serviceClass) {
        final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d("Constants.TAG", String.format("Service:%s", runningServiceInfo.service.getClassName()));
            if (runningServiceInfo.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs both relock checks when the screen becomes visible; each check skips subscribers, and a
     * ParseException is ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            CalculateRemainingTime();
            CalculateRemainingTimeActiveStopwatch();
        } catch (ParseException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases the create button in case a tap left it disabled before the screen was left.
        buttonCreate.setEnabled(true);
        try {
            subscriptionChecker = new SubscriptionChecker(getActivity());
            // InitializeAds runs before the subscription branch, so subscribers already have their
            // features unlocked by the time DisablePurchaseButton runs.
            InitializeAds();
            if (subscriptionManager.getSubscriptionStatus()) {
                //Deshabilitando el botón pago de la activity
                DisablePurchaseButton();
            }else{
                CalculateRemainingTime();
                CalculateRemainingTimeActiveStopwatch();
            }
        } catch (ParseException ignored) {
        }
    }

    public void DisablePurchaseButton(){
        // Hides the purchase view. Called from every branch in this class that finds a
        // subscription.
        fab.setVisibility(View.GONE);
    }


    @Override
    public void onPause() {
        // Runs both relock checks again when the screen loses focus, so an expired unlock is saved
        // as locked before the user leaves.
        super.onPause();
        try {
            CalculateRemainingTime();
            CalculateRemainingTimeActiveStopwatch();
        } catch (ParseException ignored) {
        }
    }
}
