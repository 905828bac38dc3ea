/*
 * Drives the settings screen for a floating stopwatch widget. The user picks background, digit and
 * millisecond colors and a transparency level, sees them on a sample clock, and the choices are
 * saved to the default SharedPreferences before WidgetStopwatchService is started to show the
 * widget. onViewCreated runs in a fixed order: it seeds any missing preference keys, binds the
 * views, sets up ads and only then loads preferences into the preview, because later steps use the
 * bound views and parse the stored colors. Users without a subscription get a banner ad, a
 * three-second spinner before color changes or widget creation take effect, and an animations
 * option that a rewarded ad unlocks for 30 minutes. A Handler loop started in onViewCreated and
 * stopped in onDestroyView re-checks that unlock every minute, and onStart, onResume and onPause
 * check it as well.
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
import android.graphics.drawable.Drawable;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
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
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.microsoft.appcenter.analytics.Analytics;
import com.onurkagan.ksnack_lib.KSnack.KSnack;
import com.ramotion.fluidslider.FluidSlider;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.flag.BubbleFlag;
import com.skydoves.colorpickerview.flag.FlagMode;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.velretor.cleantimer.CustomFlag;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.activities.AboutActivity;
import com.velretor.cleantimer.activities.MyIntroActivity;
import com.velretor.cleantimer.activities.PurchaseActivity;
import com.velretor.cleantimer.activities.TransformationActivity;
import com.velretor.cleantimer.fancygifdialoglib.FancyGifDialog;
import com.velretor.cleantimer.services.WidgetStopwatchService;
import com.velretor.cleantimer.utils.PreferenceUtils;
import com.velretor.cleantimer.utils.SubscriptionChecker;
import com.velretor.cleantimer.utils.SubscriptionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Keeps all settings state in fields of the fragment. View fields stay null until onViewCreated
 * binds them through getView(), so any method that touches them only works after that point in the
 * lifecycle.
 */
public class ChronometerWidgetFragment extends Fragment {


    /**
     * Banner found in onCreateView. It is hidden for subscribers; for everyone else each
     * InitializeAds call loads it with a new AdRequest.
     */
    private AdView adView;
    AdRequest adRequest;
    /**
     * Set from the binder in conn once bindService connects. isService records whether that
     * connection is currently live.
     */
    WidgetStopwatchService widgetService;
    private TextView _txtInstructions;
    private TextView _txtStopwatchBackgroundcolor;
    private TextView _txtStopwatchTextColor;
    private TextView _txtStopwatchMillisecondsColor;
    private LinearLayout _linearHours;
    private LinearLayout _linearMinutes;
    private LinearLayout _linearSeconds;
    private LinearLayout _linearLayoutBackgroundColor;
    private LinearLayout _linearLayoutTextColor;
    private LinearLayout _linearLayoutMillisecondsColor;
    private LinearLayout _linearInstructions;
    private LinearLayout _linearActiveInitialLetters;
    private TextView _txtMilliseconds;
    /**
     * Main-thread handler and the task that reposts itself to repeat the subscription and
     * unlock-expiry check every 60 seconds. onDestroyView removes the task so the loop ends with
     * the view.
     */
    private Handler mHandler;
    private Runnable mRunnable;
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
    private LinearLayout _flagBackgroundColor;
    private LinearLayout _flagTextColor;
    private LinearLayout _flagMillisecondsColor;
    KSnack kSnack;
    private TableRow _labels;
    private LabeledSwitch _SwitchShowInitialLetters;
    private LabeledSwitch _SwitchActiveAnimations;
    /**
     * The rewarded ad that is ready to show, or null when none is loaded. The full-screen
     * callbacks set it back to null after the ad is dismissed or fails to show, so the next unlock
     * tap loads a new one.
     */
    private RewardedAd rewardedAd;
    private RewardedAd ad;
    private LinearLayout _linearUnlockAnimations;
    private LinearLayout _linearActiveAnimations;
    /**
     * True while RewardedAd.load is in flight. showRewardedAd will not show an ad while this is
     * set.
     */
    boolean isLoading;
    /**
     * Indeterminate spinner shown while a rewarded ad loads and during the three-second wait
     * before a non-subscriber's change is applied.
     */
    private ProgressBar progressDialog;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private FloatingActionButton _btnInternalStopwatch;
    private FloatingActionButton _btnSettings;
    private SubscriptionChecker subscriptionChecker;
    /**
     * Every paid/free branch in this class reads subscriptionManager.getSubscriptionStatus(). The
     * manager is built once in onCreateView, before any of those branches can run.
     */
    private SubscriptionManager subscriptionManager;
    /**
     * Lottie view that opens the purchase screen. DisablePurchaseButton removes it from the layout
     * for subscribers.
     */
    LottieAnimationView fab;


    // Preferences
    public SharedPreferences Preferences;

    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 1;
    /**
     * Product identifiers for the one-time purchase and the monthly and yearly subscriptions. They
     * are public static, so other classes can refer to them without an instance of this fragment.
     */
    public static final String SKU_ONE_TIME_PURCHASE = "01cleantimer_onetimepayment";
    public static final String SKU_MONTHLY_SUBSCRIPTION = "02cleantimer_monthly_subscription";
    public static final String SKU_YEARLY_SUBSCRIPTION = "03cleantimer_yearly_subscription";


    public Button buttonCreate;
    private static final String nameClass = WidgetStopwatchService.class.getSimpleName();
    /**
     * Sent to the service as the "name" extra every time a widget is created. No code in this
     * class assigns it again.
     */
    String time = "50:00:00";
    boolean isService = false;
    boolean isRunning = false;

    // defaults values
    final int max = 255;
    /**
     * Range for the transparency slider. A position from 0 to 1 maps to an alpha from min to max,
     * and total turns a stored alpha back into a position; for example, alpha 204 / 255 gives 0.8.
     */
    final int min = 0;
    final int total = 255;

    /**
     * Cleared by loadPreferences once the preview has been filled from the saved values.
     */
    public boolean firstLoad = true;

    public ChronometerWidgetFragment() {

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the view and the objects needed before onViewCreated are created here: the
        // subscription manager, the Mobile Ads SDK, the banner reference and the preferences. All
        // other wiring waits for onViewCreated, because it reaches views through getView(), which
        // returns null until this method has returned.
        View v = inflater.inflate(R.layout.fragment_chronometer_widget, container, false);

        subscriptionManager = new SubscriptionManager(getActivity());
        // The initialization result is ignored. InitializeAds initializes the SDK again before it
        // requests a banner for non-subscribers.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = v.findViewById(R.id.adView);

        Preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());



        String color = Preferences.getString("StopwatchWidgetBackgroundColor", "");
        return v;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Stops the 60-second loop. Without this the handler would keep running the task after the
        // view is destroyed, and the task would still reach the detached preview rows.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fab has to be bound before InitializeAds, which may hide it for subscribers.
        fab = getView().findViewById(R.id.fabButton_pin);
        // Order matters. createPreferences seeds every key that loadPreferences parses, and the
        // Initialize calls bind the views that InitializeAds and loadPreferences then use.
        createPreferences();
        InitializeButtons();
        InitializeLinearLayouts();
        InitializeTextViews();
        InitializeSwitchs();
        InitializeAds();

        progressDialog = getView().findViewById(R.id.progressBar);
        RotatingPlane foldingCube = new RotatingPlane();
        // Replaces the spinner's default drawable with a rotating-plane animation from the spinkit
        // library. Visibility is toggled later by the ad and delay flows.
        progressDialog.setIndeterminateDrawable(foldingCube);

        loadPreferences();

        //slider
        FluidSlider slider = view.findViewById(R.id.fluidSlider);
        // The labels at the ends of the slider show the alpha range, 0 and 255.
        slider.setStartText(String.valueOf(min));
        slider.setEndText(String.valueOf(total));

        // Opens PurchaseActivity and logs an analytics event. The button is only reachable for
        // non-subscribers, because DisablePurchaseButton removes it otherwise.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("Click Purchase Activity");
                // Change the activity.
                Intent intent = new Intent(getActivity(),PurchaseActivity.class);
                startActivity(intent);

            }
        });


        //initial value
        final float initialPosition = Preferences.getInt("StopwatchWidgetTransparency", 255);

        // initialPosition is a float, so this is a true division and not integer truncation. A
        // stored alpha of 128 gives a position of about 0.502. The bubble shows the stored integer
        // itself.
        slider.setPosition(initialPosition / total);
        slider.setBubbleText(String.valueOf((int) initialPosition));
        // Listeners to interact with slider
        slider.setBeginTrackingListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });


        slider.setEndTrackingListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });


        // Each move maps pos to an alpha by truncation: pos 0.5 gives 0 + 0.5 * 255 = 127.5, which
        // is cast to 127. The value is saved at once and applied to the three preview digit
        // backgrounds, so the stored transparency always matches the last slider position.
        slider.setPositionListener(pos -> {
            final String value = String.valueOf((int) (min + (pos * (max - min))));
            slider.setBubbleText(value);


            // value came from an int cast, so this parse always receives a plain integer string.
            Integer transparency = Integer.parseInt(value);


            // save
            Preferences.edit().putInt("StopwatchWidgetTransparency", transparency).apply();
            // apply the transparency to the preview
            _linearHours.getBackground().setAlpha(transparency);
            _linearSeconds.getBackground().setAlpha(transparency);
            _linearMinutes.getBackground().setAlpha(transparency);
            return Unit.INSTANCE;
        });

        // Create the Handler object (on the main thread by default
        mHandler = new Handler();
        // Define the code block to be executed
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Subscribers only lose the purchase button; everyone else also gets the 30-minute
                // unlock-expiry check. getActivity() is tested first so that a tick arriving while
                // the fragment is detached does nothing but reschedule. A ParseException from a
                // bad stamp is printed, and the loop still continues.
                try {
                    if (getActivity() != null) {
                        subscriptionChecker = new SubscriptionChecker(getActivity());
                        if (subscriptionManager.getSubscriptionStatus() == true) {
                            DisablePurchaseButton();
                        } else {
                            CalculateRemainingTime();
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Repeat this runnable code block again every 60 seconds
                // 'this' is referencing the Runnable object
                mHandler.postDelayed(this, 60000);
            }
        };
// Start the initial runnable task by posting through the handler
        mHandler.post(mRunnable);

    }



    /**
     * Shows menu_main in a popup anchored to v, using the dark popup style. The click listener
     * returns false for every item, so this listener does not consume any selection.
     */
    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v,0,0,R.style.PopupMenuDarkTheme );
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                item.getItemId();

                return false;
            }
        });
        popup.show();
    }


    /**
     * Asks for the overlay permission only on API 23 and later, and only when it has not been
     * granted yet. Before API 23 the overlay permission is granted at install time, so nothing
     * needs to be requested there.
     */
    public void getPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(getActivity().getApplicationContext())) {
                // Opens the overlay settings screen for this package. onActivityResult matches on
                // OVERLAY_PERMISSION_REQUEST_CODE, so both places must use the same code.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getApplicationContext().getPackageName())), OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both outcomes hide the spinner and re-enable the create button, which the create click
        // disabled before calling getPermission; only the toast text and the analytics event
        // differ. Results with any other request code are ignored, and below API 23 nothing
        // happens.
        final String success_app
                = getActivity().getApplicationContext().getString(R.string.success_permission_floating_app);
        final String failed_app
                = getActivity().getApplicationContext().getString(R.string.failed_permission_floating_app);

        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity().getApplicationContext())) {
                    Analytics.trackEvent("Failed activation permission floating apps");
                    Toast.makeText(getActivity(), failed_app, Toast.LENGTH_SHORT).show();
                    progressDialog.setVisibility(View.INVISIBLE);
                    buttonCreate.setEnabled(true);
                } else {
                    Analytics.trackEvent("Succes activation permission floating apps");
                    Toast.makeText(getActivity(), success_app, Toast.LENGTH_SHORT).show();
                    progressDialog.setVisibility(View.INVISIBLE);
                    buttonCreate.setEnabled(true);
                }
            }
        }
    }


    /**
     * Writes a default for each key only when that key is missing, so user choices survive later
     * calls. The defaults are a #563981 background, white digits and milliseconds, full opacity
     * (255), animations locked and switched off, initial letters off, and the unlock stamp set to
     * the current time.
     */
    public void createPreferences() {
        Preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        if (!Preferences.contains("is_subscribed")) {
            Preferences.edit().putBoolean("is_subscribed", false).apply();
        }

        if (!Preferences.contains("is_purchased")) {
            Preferences.edit().putBoolean("is_purchased", false).apply();
        }

        if (!Preferences.contains("StopwatchWidgetBackgroundColor")) {
            Preferences.edit().putString("StopwatchWidgetBackgroundColor", "#563981").apply();
        }

        if (!Preferences.contains("StopwatchWidgetTextColor")) {
            Preferences.edit().putString("StopwatchWidgetTextColor", "#FFFFFF").apply();
        }

        if (!Preferences.contains("StopwatchWidgetMillisecondsColor")) {
            Preferences.edit().putString("StopwatchWidgetMillisecondsColor", "#FFFFFF").apply();
        }

        if (!Preferences.contains("StopwatchWidgetTransparency")) {
            Preferences.edit().putInt("StopwatchWidgetTransparency", 255).apply();
        }

        if (!Preferences.contains("StopwatchWidgetUnlockActiveAnimations")) {
            Preferences.edit().putBoolean("StopwatchWidgetUnlockActiveAnimations", false).apply();
        }

        if (!Preferences.contains("StopwatchWidgetActiveAnimations")) {
            Preferences.edit().putBoolean("StopwatchWidgetActiveAnimations", false).apply();
        }

        if (!Preferences.contains("StopwatchWidgetShowInitialLetters")) {
            Preferences.edit().putBoolean("StopwatchWidgetShowInitialLetters", false).apply();
        }

        if (!Preferences.contains("TimeUnlockStopwatchActiveAnimations")) {
            // The stamp uses the same yyyy-MM-dd HH:mm:ss pattern that CalculateRemainingTime
            // parses, so the two patterns must change together. Seeding it with the current time
            // means the key exists before any parse reads it.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Date fecha = Calendar.getInstance().getTime();
            String fechaFormateada = simpleDateFormat.format(fecha);
            Preferences.edit().putString("TimeUnlockStopwatchActiveAnimations", fechaFormateada).apply();
        }


    }

    /**
     * Uses GONE rather than INVISIBLE, so the purchase button gives up its layout space. Nothing
     * in this class makes it visible again.
     */
    public void DisablePurchaseButton() {

        fab.setVisibility(View.GONE);
    }

    /**
     * Relocks the rewarded animations 30 minutes after they were unlocked. The stored stamp is
     * parsed in the device's default time zone, the elapsed milliseconds are computed, and the
     * result is truncated to whole minutes. A stamp of 10:00:00 read at 10:29:59 gives 1,799,000
     * ms, or 29 minutes, so nothing changes; at 10:30:00 it gives 30, so both flags are cleared
     * and the unlock row comes back. A stamp that cannot be parsed throws ParseException to the
     * caller.
     */
    public void CalculateRemainingTime() throws ParseException {


        // Subscribers return here, so they are never relocked.
        if (subscriptionManager.getSubscriptionStatus() == true) {
            Log.d("Deshabilitar", "Tengo una subscripción o pago");
            DisablePurchaseButton();
        } else {
            //Get current time of system
            Calendar currentTime = Calendar.getInstance();


            // same pattern that is used when the unlock time is stored
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


            String timerTargetString = Preferences.getString("TimeUnlockStopwatchActiveAnimations", "");
            // Get date target
            Date datetarget = sdf.parse(timerTargetString);


            // The difference is negative when the stamp lies in the future, which keeps minutos
            // below 30 and leaves the unlock in place.
            long diff = currentTime.getTimeInMillis() - datetarget.getTime();

            // The product 1000 * 60 is computed in int, which is fine at 60,000, and the long diff
            // is then divided and narrowed to whole minutes.
            int minutos = (int) (diff / (1000 * 60));


            Log.d("ADebugTag", "Value: " + timerTargetString);

            // Because of the unlock-flag condition, an already locked state is not written again
            // on every tick. createPreferences always stores the flag, so the default true here is
            // not used in this flow.
            if (minutos >= 30 && Preferences.getBoolean("StopwatchWidgetUnlockActiveAnimations", true)) {
                Preferences.edit().putBoolean("StopwatchWidgetUnlockActiveAnimations", false).apply();
                Preferences.edit().putBoolean("StopwatchWidgetActiveAnimations", false).apply();
                _linearUnlockAnimations.setVisibility(View.VISIBLE);
                _linearActiveAnimations.setVisibility(View.GONE);
                Log.d("Deshabilitar", "Fui deshabilitado");
            } else {
                Log.d("Deshabilitar", "No se cumplio la condicion no fui  deshabilitado");
            }
        }
    }


    /**
     * Binds the preview rows and the settings rows and wires their clicks. The three color rows
     * open their pickers, the instructions row opens the intro screen, and the unlock row opens a
     * confirmation dialog.
     */
    public void InitializeLinearLayouts() {

        _linearHours = getView().findViewById(R.id.hours_tt);
        _linearMinutes = getView().findViewById(R.id._seconds);
        _linearSeconds = getView().findViewById(R.id.minutes_tt);
        _flagBackgroundColor = getView().findViewById(R.id.flag_backgroundColor);
        _flagTextColor = getView().findViewById(R.id.flag_textColor);
        _flagMillisecondsColor = getView().findViewById(R.id.flag_millisecondsColor);


        _linearLayoutBackgroundColor = getView().findViewById(R.id.linearBackgroundColor);
        _linearLayoutBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                initColorPickerBackgroundColor();
            }
        });

        _linearLayoutTextColor = getView().findViewById(R.id.linearVibration);
        _linearLayoutTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                initColorPickerTextColor();
            }
        });

        _linearLayoutMillisecondsColor = getView().findViewById(R.id.linearDurationTime);
        _linearLayoutMillisecondsColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                initColorPickerMillisecondsColor();
            }
        });

        _linearInstructions = getView().findViewById(R.id.linearInstructions);
        _linearInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                Analytics.trackEvent("Click Instructions Button");
                // Change the activity.
                Intent intent = new Intent(getActivity(), MyIntroActivity.class);
                startActivity(intent);
            }
        });


        _linearUnlockAnimations = getView().findViewById(R.id.linearUnlockAnimations);
        _linearUnlockAnimations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {

                // The positive button leads through unlockButton to loadRewardedAd. cancelButton
                // has an empty body, so choosing the negative button changes no state here.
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
                Analytics.trackEvent("Click Unlock Animations Button");
            }

        });

        _linearActiveAnimations = getView().findViewById(R.id.linearActiveAnimations);

        _linearActiveInitialLetters = getView().findViewById(R.id.linearActiveInitialLetters);
    }

    /**
     * Does nothing when an ad is already held. Otherwise it shows the spinner, sets isLoading and
     * starts an asynchronous load on the UI thread. If the load succeeds the ad is stored and
     * shown at once; if it fails, the state is cleared and an error dialog appears.
     */
    public void loadRewardedAd() {

        if (rewardedAd == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progressDialog.setVisibility(View.VISIBLE);
                    isLoading = true;
                    AdRequest adRequest = new AdRequest.Builder().build();

                    RewardedAd.load(getActivity().getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                            adRequest, new RewardedAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // The ad, isLoading and the spinner are all reset before the
                                    // detached check, so the fields end up consistent even when no
                                    // dialog can be shown.
                                    Log.d("TAG", loadAdError.getMessage());
                                    rewardedAd = null;

                                    isLoading = false;

                                    progressDialog.setVisibility(View.INVISIBLE);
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
                                            .setGifResource(R.drawable.back_circle)      //Pass your Gif here for network error
                                            .isCancellable(true)
                                            .OnNegativeClicked(() -> cancelButton("cancel"))
                                            .build();
                                }


                                @Override
                                public void onAdLoaded(@NonNull RewardedAd _rewardedAd) {
                                    // isLoading is cleared before showRewardedAd is called,
                                    // because that method refuses to show an ad while a load is
                                    // marked as in progress.
                                    rewardedAd = _rewardedAd;
                                    Log.d("TAG", "onAdLoaded");
                                    isLoading = false;

                                    progressDialog.setVisibility(View.INVISIBLE);
                                    // Shown as soon as it loads, so a single tap on unlock both
                                    // loads and plays the ad, unless the user has left the screen.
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
     * Shows the held ad on the UI thread, and skips it while a load is still marked in progress.
     * The reward callback is what unlocks the animations. It swaps the unlock row for the active
     * rows, turns the switch on, sets both preference flags and stores a new stamp, which starts
     * the 30-minute window that CalculateRemainingTime measures.
     */
    public void showRewardedAd() {
        if (rewardedAd != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (rewardedAd != null && isLoading == false) {


                        // A rewarded ad object can be shown only once. Clearing it on dismiss or
                        // on a failed show makes the next unlock request a new ad.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "onAdShowedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "onAdFailedToShowFullScreenContent");
                                rewardedAd = null;

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                rewardedAd = null;
                                Log.d("TAG", "onAdDismissedFullScreenContent");

                            }
                        });

                        FragmentActivity activityContext = getActivity();
                        rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                // Handle the reward.
                                Log.d("TAG", "The user earned the reward.");
                                int rewardAmount = rewardItem.getAmount();
                                String rewardType = rewardItem.getType();
                                _linearUnlockAnimations.setVisibility(View.GONE);
                                _linearActiveAnimations.setVisibility(View.VISIBLE);


                                _linearActiveInitialLetters.setVisibility(View.VISIBLE);


                                // Setting the switch on here happens after loadPreferences
                                // attached its listener, so the listener also writes the
                                // animations flag.
                                _SwitchActiveAnimations.setOn(true);


                                // With the unlock flag true, loadPreferences shows the active rows
                                // on the next visit, and CalculateRemainingTime becomes able to
                                // relock them later.
                                Preferences.edit().putBoolean("StopwatchWidgetActiveAnimations", true).apply();
                                Preferences.edit().putBoolean("StopwatchWidgetUnlockActiveAnimations", true).apply();

                                //creamos una fecha
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = new Date();
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                Date fecha = Calendar.getInstance().getTime();
                                String fechaFormateada = simpleDateFormat.format(fecha);


                                // Uses the same pattern as createPreferences, so
                                // CalculateRemainingTime can parse this stamp.
                                Preferences.edit().putString("TimeUnlockStopwatchActiveAnimations", fechaFormateada).apply();

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The argument is ignored; each call starts a rewarded-ad load unless an ad is already held.
     */
    private void unlockButton(String s) {
        loadRewardedAd();

    }

    private void cancelButton(String s) {
    }

    /**
     * Shows the held ad directly, without the isLoading guard and without switching to the UI
     * thread. Its reward only changes row visibility. Unlike showRewardedAd it writes no
     * preferences and no stamp, so the rows it reveals are not restored by loadPreferences on a
     * later visit.
     */
    private void showRewardedVideo() {
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("TAG", "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("TAG", "onAdFailedToShowFullScreenContent");
                rewardedAd = null;

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                Log.d("TAG", "onAdDismissedFullScreenContent");

            }
        });

        FragmentActivity activityContext = getActivity();
        rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Handle the reward.
                Log.d("TAG", "The user earned the reward.");
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                _linearUnlockAnimations.setVisibility(View.GONE);
                _linearActiveAnimations.setVisibility(View.VISIBLE);
                _linearActiveInitialLetters.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Copies every saved setting into the preview: the hex labels, swatch tints, digit background
     * tints and alpha, digit and millisecond text colors, both switches and the unlock rows. Every
     * color key must hold a string that Color.parseColor accepts; createPreferences seeds them
     * first to meet this.
     */
    public void loadPreferences() {


        _txtStopwatchBackgroundcolor.setText(Preferences.getString("StopwatchWidgetBackgroundColor", ""));
        _txtStopwatchTextColor.setText(Preferences.getString("StopwatchWidgetTextColor", ""));
        _txtStopwatchMillisecondsColor.setText(Preferences.getString("StopwatchWidgetMillisecondsColor", ""));
        _flagBackgroundColor.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetBackgroundColor", "")));
        _flagTextColor.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _flagMillisecondsColor.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetMillisecondsColor", "")));


        _flagBackgroundColor.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetBackgroundColor", "")));
        Drawable drawable = _linearHours.getBackground();
        drawable.setTint(Color.parseColor(Preferences.getString("StopwatchWidgetBackgroundColor", "")));

        Drawable drawable2 = _linearSeconds.getBackground();
        drawable2.setTint(Color.parseColor(Preferences.getString("StopwatchWidgetBackgroundColor", "")));

        Drawable drawable3 = _linearMinutes.getBackground();
        drawable3.setTint(Color.parseColor(Preferences.getString("StopwatchWidgetBackgroundColor", "")));

        // The drawables tinted just above get the stored alpha, the same value the slider listener
        // applies when it moves.
        int transparency = Preferences.getInt("StopwatchWidgetTransparency", 255);
        firstLoad = false;
        drawable.setAlpha(transparency);
        drawable2.setAlpha(transparency);
        drawable3.setAlpha(transparency);

        _txtMilliseconds.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetMillisecondsColor", "")));


        _TextViewHours1_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewHours1_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewHours2_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewHours2_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));

        _TextViewMinutes1_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewMinutes1_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewMinutes2_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewMinutes2_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));

        _TextViewSeconds1_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewSeconds1_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewSeconds2_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewSeconds2_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));

        // Each switch is restored before its listener is attached, so restoring the state does not
        // write it back. After that, both branches of each listener store isOn, so each preference
        // mirrors its switch.
        _SwitchShowInitialLetters.setOn(Preferences.getBoolean("StopwatchWidgetShowInitialLetters", false));
        _SwitchShowInitialLetters.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {

                if (isOn) {

                    Preferences.edit().putBoolean("StopwatchWidgetShowInitialLetters", isOn).apply();

                } else {

                    Preferences.edit().putBoolean("StopwatchWidgetShowInitialLetters", isOn).apply();

                }
            }
        });

        // The default true is only a fallback, because createPreferences has already stored this
        // key as false when it was missing.
        _SwitchActiveAnimations.setOn(Preferences.getBoolean("StopwatchWidgetActiveAnimations", true));
        _SwitchActiveAnimations.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {

                if (isOn) {

                    Preferences.edit().putBoolean("StopwatchWidgetActiveAnimations", isOn).apply();

                } else {

                    Preferences.edit().putBoolean("StopwatchWidgetActiveAnimations", isOn).apply();

                }
            }
        });

        // There is no else branch. While the animations are locked, these rows keep their current
        // visibility until CalculateRemainingTime or a reward callback changes them.
        if (Preferences.getBoolean("StopwatchWidgetUnlockActiveAnimations", true)) {

            _linearUnlockAnimations.setVisibility(View.GONE);
            _linearActiveAnimations.setVisibility(View.VISIBLE);
            _linearActiveInitialLetters.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Keeps only the RGB bits: 0x80563981 & 0xFFFFFF is 0x563981, which %06X formats as "#563981".
     * The format also pads small values, so 0xFF becomes "#0000FF". Any alpha chosen in the picker
     * is dropped, so transparency comes only from the slider. The same string is shown, saved and
     * used to tint the swatch and the three digit backgrounds.
     */
    public void setColorPickerBackgroundColor(ColorEnvelope envelope) {
        _txtStopwatchBackgroundcolor.setText("#" + String.format("%06X", 0xFFFFFF & envelope.getColor()));
        Preferences.edit().putString("StopwatchWidgetBackgroundColor", "#" + String.format("%06X", 0xFFFFFF & envelope.getColor())).apply();
        _flagBackgroundColor.getBackground().setTint(Color.parseColor("#" + String.format("%06X", 0xFFFFFF & envelope.getColor())));

        _linearHours.getBackground().setTint(Color.parseColor("#" + String.format("%06X", 0xFFFFFF & envelope.getColor())));
        _linearSeconds.getBackground().setTint(Color.parseColor("#" + String.format("%06X", 0xFFFFFF & envelope.getColor())));
        _linearMinutes.getBackground().setTint(Color.parseColor("#" + String.format("%06X", 0xFFFFFF & envelope.getColor())));


    }

    /**
     * Builds the background color dialog with alpha and brightness bars and a CustomFlag bubble
     * that follows the selector. When the user confirms, subscribers get
     * setColorPickerBackgroundColor at once; everyone else sees the spinner, and the change is
     * applied 3000 ms later on the main looper.
     */
    public void initColorPickerBackgroundColor() {

        BubbleFlag bubbleFlag = new BubbleFlag(getActivity());
        bubbleFlag.setFlagMode(FlagMode.FADE);
        final String positivebutton
                = getActivity().getApplicationContext().getString(R.string.accept);
        final String negativebutton
                = getActivity().getApplicationContext().getString(R.string.cancel);
        final String title
                = getActivity().getApplicationContext().getString(R.string.backgroundcolor);

        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getActivity(),
                R.style.ColorPickerDialogTheme);

        builder.setTitle(title);

        builder.setPositiveButton(positivebutton, new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {

                // If the fragment has detached by the time the user confirms, the selection is
                // dropped entirely.
                if (getActivity() != null) {
                    subscriptionChecker = new SubscriptionChecker(getActivity());
                    if (subscriptionManager.getSubscriptionStatus() == true) {
                        setColorPickerBackgroundColor(envelope);
                    } else {
                        progressDialog.setVisibility(View.VISIBLE);
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                setColorPickerBackgroundColor(envelope);

                                progressDialog.setVisibility(View.INVISIBLE);
                            }
                        };
                        new Handler(Looper.getMainLooper()).postDelayed(r, 3000);
                    }
                }
            }
        })
                .setNegativeButton(negativebutton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only dismisses the dialog; no preference or preview view changes.
                        dialogInterface.dismiss();
                    }
                });

        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.setBottomSpace(12);

        CustomFlag customFlag = new CustomFlag(getActivity(), R.layout.layout_flag);
        builder.getColorPickerView().setFlagView(customFlag);


        builder.show();

    }


    /**
     * Builds the hex string the same RGB-only way as the background setter. The twelve digit views
     * are then recolored by reading the key back from preferences, which apply() has already
     * updated in memory, so the read returns the new value.
     */
    public void setColorPickerTextColor(ColorEnvelope envelope) {
        _txtStopwatchTextColor.setText("#" + String.format("%06X", 0xFFFFFF & envelope.getColor()));
        Preferences.edit().putString("StopwatchWidgetTextColor", "#" + String.format("%06X", 0xFFFFFF & envelope.getColor())).apply();
        _flagTextColor.getBackground().setTint(Color.parseColor("#" + String.format("%06X", 0xFFFFFF & envelope.getColor())));

        _TextViewHours1_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewHours1_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewHours2_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewHours2_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));

        _TextViewMinutes1_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewMinutes1_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewMinutes2_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewMinutes2_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));

        _TextViewSeconds1_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewSeconds1_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewSeconds2_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _TextViewSeconds2_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));

    }

    /**
     * Follows the same flow as initColorPickerBackgroundColor, with the text-color title and
     * setColorPickerTextColor as the setter, including the 3000 ms delay for non-subscribers.
     */
    public void initColorPickerTextColor() {

        BubbleFlag bubbleFlag = new BubbleFlag(getActivity());
        bubbleFlag.setFlagMode(FlagMode.FADE);


        final String positivebutton
                = getActivity().getApplicationContext().getString(R.string.accept);
        final String negativebutton
                = getActivity().getApplicationContext().getString(R.string.cancel);
        final String title
                = getActivity().getApplicationContext().getString(R.string.textcolor);

        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getActivity(),
                R.style.ColorPickerDialogTheme);

        builder.setTitle(title);

        builder.setPositiveButton(positivebutton, new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {

                if (getActivity() != null) {
                    subscriptionChecker = new SubscriptionChecker(getActivity());
                    if (subscriptionManager.getSubscriptionStatus() == true) {
                        setColorPickerTextColor(envelope);
                    } else {
                        progressDialog.setVisibility(View.VISIBLE);
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                setColorPickerTextColor(envelope);

                                progressDialog.setVisibility(View.INVISIBLE);
                            }
                        };
                        new Handler(Looper.getMainLooper()).postDelayed(r, 3000);
                    }
                }
            }
        })
                .setNegativeButton(negativebutton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.setBottomSpace(12);

        CustomFlag customFlag = new CustomFlag(getActivity(), R.layout.layout_flag);
        builder.getColorPickerView().setFlagView(customFlag);


        builder.show();

    }

    /**
     * Same RGB-only formatting. This color goes to the milliseconds label and its swatch only, not
     * to the twelve digit views.
     */
    public void setColorPickerMillisecondsColor(ColorEnvelope envelope) {
        _txtStopwatchMillisecondsColor.setText("#" + String.format("%06X", 0xFFFFFF & envelope.getColor()));
        Preferences.edit().putString("StopwatchWidgetMillisecondsColor", "#" + String.format("%06X", 0xFFFFFF & envelope.getColor())).apply();
        _flagMillisecondsColor.getBackground().setTint(Color.parseColor("#" + String.format("%06X", 0xFFFFFF & envelope.getColor())));
        _txtMilliseconds.setTextColor(Color.parseColor("#" + String.format("%06X", 0xFFFFFF & envelope.getColor())));
    }

    /**
     * Follows the same flow as the other two pickers, with the milliseconds-color title and
     * setter.
     */
    public void initColorPickerMillisecondsColor() {

        BubbleFlag bubbleFlag = new BubbleFlag(getActivity());
        bubbleFlag.setFlagMode(FlagMode.FADE);


        final String positivebutton
                = getActivity().getApplicationContext().getString(R.string.accept);
        final String negativebutton
                = getActivity().getApplicationContext().getString(R.string.cancel);
        final String title
                = getActivity().getApplicationContext().getString(R.string.millisecondscolor);

        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getActivity(),
                R.style.ColorPickerDialogTheme);

        builder.setTitle(title);

        builder.setPositiveButton(positivebutton, new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {

                if (getActivity() != null) {
                    subscriptionChecker = new SubscriptionChecker(getActivity());
                    if (subscriptionManager.getSubscriptionStatus() == true) {
                        setColorPickerMillisecondsColor(envelope);
                    } else {
                        progressDialog.setVisibility(View.VISIBLE);
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                setColorPickerMillisecondsColor(envelope);

                                progressDialog.setVisibility(View.INVISIBLE);
                            }
                        };
                        new Handler(Looper.getMainLooper()).postDelayed(r, 3000);
                    }
                }
            }
        })
                .setNegativeButton(negativebutton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.setBottomSpace(12);

        CustomFlag customFlag = new CustomFlag(getActivity(), R.layout.layout_flag);
        builder.getColorPickerView().setFlagView(customFlag);


        builder.show();


    }


    /**
     * Wires the create button and the two navigation buttons. The create click is the only path in
     * this class that starts WidgetStopwatchService.
     */
    public void InitializeButtons() {

        buttonCreate = getView().findViewById(R.id.create_floating_widget);


        //Click para crear el widget
        buttonCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot start a second widget. The paths below
                // re-enable it: directly, after the delay, through onActivityResult once
                // permission is handled, and in any case on the next onResume.
                buttonCreate.setEnabled(false);
                // A widget is created only when no WidgetStopwatchService is running, which keeps
                // a single floating widget; if one is already running, the user gets a centered
                // toast instead.
                if (isServiceRunning(getActivity().getApplicationContext(), WidgetStopwatchService.class) == false) {

                    if (!Settings.canDrawOverlays(getActivity().getApplicationContext())) {
                        getPermission();
                    } else {

                        if (getActivity() != null) {
                            Log.d("e", "onClick: widgetbutton");
                            subscriptionChecker = new SubscriptionChecker(getActivity());
                            // Subscribers get the widget at once. Everyone else waits 3000 ms with
                            // the spinner showing.
                            if (subscriptionManager.getSubscriptionStatus() == true) {
                                setCreateStopwatchWidget();
                                buttonCreate.setEnabled(true);
                            } else {
                                progressDialog.setVisibility(View.VISIBLE);
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Nothing is created once the user has left the screen
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        setCreateStopwatchWidget();

                                        progressDialog.setVisibility(View.INVISIBLE);
                                        buttonCreate.setEnabled(true);
                                    }
                                };
                                new Handler(Looper.getMainLooper()).postDelayed(r, 3000);
                            }
                        }


                    }
                } else {
                    final String content
                            = getActivity().getApplicationContext().getString(R.string.exist_floating_widget);

                    Toast toast = Toast.makeText(getActivity(), content, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    progressDialog.setVisibility(View.INVISIBLE);
                    buttonCreate.setEnabled(true);

                }
            }

        });



        _btnInternalStopwatch = getView().findViewById(R.id.btnInternalStopwatch);
        _btnInternalStopwatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {

                // Saves "0" under last_tab before opening TransformationActivity.
                PreferenceUtils.savePreference(getContext(),"last_tab",String.valueOf(0));

                // Transformation activity
                Intent intent = new Intent(getActivity(),TransformationActivity.class);
                startActivity(intent);
            }
        });


        _btnSettings = getView().findViewById(R.id.btnSettings);
        _btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                // Change the activity.
                Analytics.trackEvent("Click Activity AboutActivity");
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Starts the service as a foreground service, with time under "name", and then binds to it
     * through the application context so that conn receives the binder. startForegroundService
     * needs API 26 or later, and the started service must call startForeground soon afterwards or
     * the system stops it.
     */
    public void setCreateStopwatchWidget() {
        Intent i = new Intent(getActivity().getApplicationContext(), WidgetStopwatchService.class);
        i.putExtra("name", time);
        getActivity().getApplicationContext().startForegroundService(i);
        getActivity().getApplicationContext().bindService(i, conn, Context.BIND_ABOVE_CLIENT);
        progressDialog.setVisibility(View.INVISIBLE);
    }

    /**
     * onServiceConnected casts the binder to WidgetStopwatchService.MyBinder, so the service's
     * onBind must return that type; any other binder makes the cast throw ClassCastException.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            WidgetStopwatchService.MyBinder b = (WidgetStopwatchService.MyBinder) service;
            widgetService = b.getService();
            isService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isService = false;
        }
    };


    /**
     * Toggles the banner and the purchase button by subscription status without requesting an ad.
     */
    public void checkAds() {
        if (subscriptionManager.getSubscriptionStatus() == true) {
            DisablePurchaseButton();
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } else {

            adView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Subscribers get no banner, no purchase button, and animations unlocked for good: the unlock
     * row is hidden, the switch is turned on, and both flags are written true on every call.
     * CalculateRemainingTime returns early for subscribers, so it never relocks them. Everyone
     * else initializes the SDK and loads a banner; onResume calls this again, so each return to
     * the screen requests a new banner.
     */
    public void InitializeAds() {
        if (subscriptionManager.getSubscriptionStatus() == true) {
            DisablePurchaseButton();
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }


            _linearUnlockAnimations.setVisibility(View.GONE);
            _linearActiveAnimations.setVisibility(View.VISIBLE);
            _linearActiveInitialLetters.setVisibility(View.VISIBLE);
            _SwitchActiveAnimations.setOn(true);
            Preferences.edit().putBoolean("StopwatchWidgetActiveAnimations", true).apply();
            Preferences.edit().putBoolean("StopwatchWidgetUnlockActiveAnimations", true).apply();


        } else {
            MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The listener is attached after loadAd, and all of its callbacks are empty, so load
            // results do not change any state here.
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
                    // Code to be executed when the ad is closed.
                }
            });

        }


    }


    /**
     * Binds the labels, applies the virgil font to the instructions text, and binds the twelve
     * digit views and the milliseconds text that the color setters recolor. These must be bound
     * before loadPreferences runs.
     */
    public void InitializeTextViews() {
        _txtInstructions = getView().findViewById(R.id.txt_instructions);

        Typeface typeface = ResourcesCompat.getFont(getActivity().getApplicationContext(), R.font.virgil);
        _txtInstructions.setTypeface(typeface);

        _txtStopwatchBackgroundcolor = getView().findViewById(R.id.txtSpotwatchBackgroundColor);
        _txtStopwatchTextColor = getView().findViewById(R.id.txtTimerTextColor);
        _txtStopwatchMillisecondsColor = getView().findViewById(R.id.txtSpotwatchMillisecondsColor);


        _txtMilliseconds = getView().findViewById(R.id.txtStopwatch);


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

    /**
     * Both switches must be bound before InitializeAds and loadPreferences call setOn on them.
     */
    public void InitializeSwitchs() {
        _SwitchShowInitialLetters = getView().findViewById(R.id.SwitchShowInitialLetters);
        _SwitchActiveAnimations = getView().findViewById(R.id.SwitchActiveAnimations);
    }


    // check if a service with the given class name is running
    private boolean isServiceRunning(String serviceName) {
        // Compares the fully qualified class name with every running service and keeps looping
        // after a match. The foreground flag is read, but the result depends only on the name.
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        boolean serviceRunning = false;

        // get a list of the services on the device

        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : services) {

            if (service.service.getClassName().equals(serviceName)) {

                serviceRunning = true;
                // service is in foreground?
                boolean foreground = service.foreground;
            }
        }
        return serviceRunning;
    }

    // check if a service of the given class is running
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Returns on the first running service whose class name equals serviceClass.getName().
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the check the create button uses. It logs each running service's class name and
     * returns true on the first match. On API 26 and later getRunningServices reports only the
     * caller's own services, which still includes this app's WidgetStopwatchService.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d("Constants.TAG", String.format("Service:%s", service.service.getClassName()));
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        // Re-checks the unlock window whenever the fragment becomes visible. A ParseException is
        // swallowed, so a bad stamp leaves the current state as it is.
        super.onStart();

        try {
            if (subscriptionManager.getSubscriptionStatus() == true) {
                DisablePurchaseButton();
            } else {
                CalculateRemainingTime();
            }
        } catch (ParseException e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled here because the create click disables it, and the detached delay path
        // returns without restoring it. This also covers returning from the overlay settings
        // screen.
        buttonCreate.setEnabled(true);

        // Checa los anuncios
        try {
            subscriptionChecker = new SubscriptionChecker(getActivity());
            // InitializeAds runs before the unlock check, so a subscriber's flags are already
            // written true when the check reads them.
            InitializeAds();

            if (subscriptionManager.getSubscriptionStatus() == true) {
                DisablePurchaseButton();

            } else {
                CalculateRemainingTime();

            }
        } catch (ParseException e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs the same check when the user leaves, so the stored flags reflect any expiry before
        // the screen is left. Exceptions are swallowed as in onStart.
        try {
            subscriptionChecker = new SubscriptionChecker(getActivity());
            if (subscriptionManager.getSubscriptionStatus() == true) {
                DisablePurchaseButton();
            } else {
                CalculateRemainingTime();
            }
        } catch (ParseException e) {

        }
    }




}
