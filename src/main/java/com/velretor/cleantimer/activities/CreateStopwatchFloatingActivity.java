/*
 * Lets the user pick three colors for a floating stopwatch, previews them on a sample clock
 * layout, and launches the floating stopwatch service. onCreate seeds or reads three hex color
 * strings in the default shared preferences, binds the views, and paints the preview from those
 * strings. Each color row opens a picker dialog. Its accept handler waits 3000 ms, writes the new
 * hex string back to preferences and repaints the matching part of the preview. The create button
 * checks that the service isn't already running and that overlay drawing is allowed, then starts
 * the service in the foreground, binds to it through conn and closes this screen.
 */
package com.velretor.cleantimer.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.RotatingPlane;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.flag.BubbleFlag;
import com.skydoves.colorpickerview.flag.FlagMode;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.velretor.cleantimer.CustomFlag;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.services.WidgetStopwatchService;

import java.util.Iterator;
import java.util.List;

public class CreateStopwatchFloatingActivity extends AppCompatActivity {
    /**
     * Default shared preferences of the application, filled in createPreferences. It holds the
     * StopwatchWidgetBackgroundColor, StopwatchWidgetTextColor and
     * StopwatchWidgetMillisecondsColor strings, each written as '#' plus six hex digits, which is
     * the form Color.parseColor is given everywhere below.
     */
    public SharedPreferences Preferences;
    //Linear LAYOUTS
    private LinearLayout _linearLayoutBackgroundColor, _linearLayoutMillisecondsColor, _linearLayoutTextColor;
    /**
     * Small swatches beside each color row; their background drawable is tinted with the stored
     * color.
     */
    private LinearLayout _flagBackgroundColor, _flagTextColor, _flagMillisecondsColor;
    /**
     * Background cards of the preview clock; all three are tinted with the background color.
     */
    private LinearLayout _linearHours, _linearMinutes, _linearSeconds;

    //TEXT VIEWs PREFERENCES
    private TextView _txtStopwatchBackgroundcolor, _txtStopwatchMillisecondsColor, _txtStopwatchTextColor;
    /**
     * Preview label tinted with the milliseconds color; it is the only view that color reaches.
     */
    private TextView _txtMilliseconds; //Principal Text View
    private AdView adView;
    /**
     * Spinner shown while a delayed action is pending. Each delayed runnable hides it again, and
     * the early-exit paths of the create button hide it at once.
     */
    private ProgressBar progressDialog;
    /**
     * Twelve digit views of the preview clock. All of them take the text color and are repainted
     * together whenever it changes.
     */
    private TextView _TextViewHours1_one, _TextViewHours1_two, _TextViewHours2_one, _TextViewHours2_two, _TextViewMinutes1_one, _TextViewMinutes1_two, _TextViewMinutes2_one, _TextViewMinutes2_two
            , _TextViewSeconds1_one, _TextViewSeconds1_two, _TextViewSeconds2_one, _TextViewSeconds2_two;
    /**
     * Set only when the bind from the create button connects; it stays null until
     * onServiceConnected runs.
     */
    WidgetStopwatchService widgetService;
    /**
     * Sent to the service as the "name" extra when the floating stopwatch is started.
     */
    String time = "50:00:00";
    private static final String nameClass = WidgetStopwatchService.class.getSimpleName();
    /**
     * Tracks whether conn is connected: set true in onServiceConnected and false in
     * onServiceDisconnected.
     */
    boolean isService = false;
    boolean isRunning = false;

    /**
     * Opens the system overlay-permission screen for this package, on API 23 and above, only when
     * drawing over other apps isn't yet allowed; below API 23 it does nothing. The result comes
     * back under request code 1. The button handler does not retry, so the user has to tap create
     * again after granting.
     */
    public void getPermission(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(this.getApplicationContext())){
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getApplicationContext().getPackageName())), 1);
            }
        }
    }
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_stopwatch_floating);
        // Runs first so that every color key exists before loadPreferences reads and parses it.
        createPreferences();
        // The listeners registered here only touch progressDialog when clicked, so progressDialog
        // can be assigned a few lines later.
        InitializeButtons();
        InitializeAds();
        // Both view-lookup steps must come before loadPreferences, which dereferences the swatch,
        // card and text view fields.
        InitializeLinearLayouts();
        InitializeTextViews();
        progressDialog = findViewById(R.id.progressBar);
        // Replaces the progress bar's indeterminate drawable with a SpinKit rotating-plane
        // animation.
        Sprite sprite = new RotatingPlane();
        progressDialog.setIndeterminateDrawable(sprite);
        loadPreferences();
    }

    /**
     * Seeds each color key with a default hex string only when it is absent, so colors the user
     * chose earlier are kept. Each write uses apply, which updates the in-memory preferences at
     * once, so loadPreferences reads the defaults right after.
     */
    public void createPreferences() {
        Preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!Preferences.contains("StopwatchWidgetBackgroundColor")) { Preferences.edit().putString("StopwatchWidgetBackgroundColor", "#563981").apply(); }
        if(!Preferences.contains("StopwatchWidgetTextColor")) { Preferences.edit().putString("StopwatchWidgetTextColor", "#FFFFFF").apply(); }
        if(!Preferences.contains("StopwatchWidgetMillisecondsColor")) { Preferences.edit().putString("StopwatchWidgetMillisecondsColor", "#FFFFFF").apply(); }

    }

    /**
     * Looks up the swatches and preview cards and wires each of the three color rows to its picker
     * method. A new dialog is built on every tap.
     */
    public void InitializeLinearLayouts() {
        _linearHours = findViewById(R.id.hours_tt);
        _linearMinutes = findViewById(R.id._seconds);
        _linearSeconds = findViewById(R.id.minutes_tt);
        _flagBackgroundColor = findViewById(R.id.flag_backgroundColor);
        _flagTextColor = findViewById(R.id.flag_textColor);
        _flagMillisecondsColor = findViewById(R.id.flag_millisecondsColor);
        _linearLayoutBackgroundColor = findViewById(R.id.linearBackgroundColor);
        _linearLayoutBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initColorPickerBackgroundColor();
            }
        });
        _linearLayoutTextColor = findViewById(R.id.linearVibration);
        _linearLayoutTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initColorPickerTextColor();
            }
        });
        _linearLayoutMillisecondsColor = findViewById(R.id.linearDurationTime);
        _linearLayoutMillisecondsColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initColorPickerMillisecondsColor();
            }
        });
    }

    /**
     * Paints the screen from stored preferences. The three labels show the raw hex strings, the
     * swatches and clock cards are tinted with the parsed colors, and the text and milliseconds
     * colors go to the preview digits. Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse, so stored values must stay in the '#RRGGBB' form written by
     * createPreferences and the picker handlers.
     */
    public void loadPreferences() {
        _txtStopwatchBackgroundcolor.setText(Preferences.getString("StopwatchWidgetBackgroundColor", ""));
        _txtStopwatchTextColor.setText(Preferences.getString("StopwatchWidgetTextColor", ""));
        _txtStopwatchMillisecondsColor.setText(Preferences.getString("StopwatchWidgetMillisecondsColor", ""));
        // Each swatch tint mirrors its label, so the user sees the stored color next to its hex
        // code.
        _flagBackgroundColor.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetBackgroundColor", "")));
        _flagTextColor.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor", "")));
        _flagMillisecondsColor.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetMillisecondsColor", "")));

        //FLAG COLOR SETUPS
        _flagBackgroundColor.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetBackgroundColor", "")));
        // CARD COLORS//
        _linearHours.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetBackgroundColor","")));
        // All three card backgrounds share the single background color.
        _linearSeconds.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetBackgroundColor","")));
        _linearMinutes.getBackground().setTint(Color.parseColor(Preferences.getString("StopwatchWidgetBackgroundColor","")));
        //TEXT COLORS//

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
    }

    /**
     * Shows a picker for the background color with alpha and brightness slide bars and a
     * CustomFlag bubble above the selector. Accept triggers the delayed update below; cancel only
     * dismisses, leaving preferences and preview unchanged.
     */
    public void initColorPickerBackgroundColor() {
        BubbleFlag bubbleFlag = new BubbleFlag(this);
        bubbleFlag.setFlagMode(FlagMode.FADE);

        String positive = getApplicationContext().getString(R.string.accept);
        String negative = getApplicationContext().getString(R.string.cancel);
        String titleColor = getApplicationContext().getString(R.string.backgroundcolor);

        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this, R.style.ColorPickerDialogTheme)
                .setTitle(titleColor)
                .setPositiveButton(positive,
                        new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {

                                // The spinner stays visible for the full 3000 ms delay before the
                                // new color is applied.
                                progressDialog.setVisibility(View.VISIBLE);
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The selected ARGB int is masked to its low 24 bits and
                                        // printed as six upper-case hex digits, which drops alpha.
                                        // For example, 0x80563981 becomes 0x563981 and then the
                                        // string "#563981". Whatever the alpha bar is set to never
                                        // reaches the stored value.
                                        _txtStopwatchBackgroundcolor.setText("#" + String.format("%06X", (0xFFFFFF & envelope.getColor())));
                                        // The same string is saved under the background key, so
                                        // loadPreferences reproduces this look the next time the
                                        // screen opens.
                                        Preferences.edit().putString("StopwatchWidgetBackgroundColor", "#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))).apply();
                                        _flagBackgroundColor.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));
                                        // CARD COLORS //

                                        _linearHours.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));
                                        _linearSeconds.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));
                                        _linearMinutes.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));
                                        progressDialog.setVisibility(View.INVISIBLE);
                                    }
                                };
                                // A Handler on the main looper runs the update on the UI thread,
                                // which is required for touching the views. The runnable keeps
                                // references to this activity and to envelope until it runs.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(runnable, 3000);

                            }
                        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.setBottomSpace(12);
        // CustomFlag, built from R.layout.layout_flag, is the flag view actually attached to the
        // picker.
        CustomFlag customFlag = new CustomFlag(this, R.layout.layout_flag);
        builder.getColorPickerView().setFlagView(customFlag);
        builder.show();
    }
    /**
     * Same dialog flow as the background picker, but accepting writes the text color key and
     * recolors the text swatch and all twelve digit views.
     */
    public void initColorPickerTextColor() {
        BubbleFlag bubbleFlag = new BubbleFlag(this);
        bubbleFlag.setFlagMode(FlagMode.FADE);

        String positive = getApplicationContext().getString(R.string.accept);
        String negative = getApplicationContext().getString(R.string.cancel);
        String titleColor = getApplicationContext().getString(R.string.textcolor);

        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this, R.style.ColorPickerDialogTheme)
                .setTitle(titleColor)
                .setPositiveButton(positive,
                        new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                progressDialog.setVisibility(View.VISIBLE);
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        _txtStopwatchTextColor.setText("#" + String.format("%06X", (0xFFFFFF & envelope.getColor())));
                                        Preferences.edit().putString("StopwatchWidgetTextColor", "#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))).apply();
                                        _flagTextColor.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));

                                        //TEXT COLORS//
                                        _TextViewHours1_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewHours1_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewHours2_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewHours2_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewMinutes1_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewMinutes1_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewMinutes2_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewMinutes2_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewSeconds1_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewSeconds1_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewSeconds2_one.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        _TextViewSeconds2_two.setTextColor(Color.parseColor(Preferences.getString("StopwatchWidgetTextColor","")));
                                        progressDialog.setVisibility(View.INVISIBLE);
                                    }
                                };
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(runnable, 3000);
                            }
                        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.setBottomSpace(12);
        CustomFlag customFlag = new CustomFlag(this, R.layout.layout_flag);
        builder.getColorPickerView().setFlagView(customFlag);
        builder.show();
    }

    /**
     * Same dialog flow again, this time for the milliseconds color. Accepting updates only its
     * label, swatch, saved key and the preview milliseconds label.
     */
    public void initColorPickerMillisecondsColor() {
        BubbleFlag bubbleFlag = new BubbleFlag(this);
        bubbleFlag.setFlagMode(FlagMode.FADE);

        String positive = getApplicationContext().getString(R.string.accept);
        String negative = getApplicationContext().getString(R.string.cancel);
        String titleColor = getApplicationContext().getString(R.string.millisecondscolor);


        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this, R.style.ColorPickerDialogTheme)
                .setTitle(titleColor)
                .setPositiveButton(positive,
                        new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                progressDialog.setVisibility(View.VISIBLE);
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        _txtStopwatchMillisecondsColor.setText("#" + String.format("%06X", (0xFFFFFF & envelope.getColor())));
                                        Preferences.edit().putString("StopwatchWidgetMillisecondsColor", "#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))).apply();
                                        _flagMillisecondsColor.getBackground().setTint(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));


                                        // Uses the freshly formatted string directly, so the
                                        // preview matches the value just saved.
                                        _txtMilliseconds.setTextColor(Color.parseColor("#" + String.format("%06X", (0xFFFFFF & envelope.getColor()))));
                                        progressDialog.setVisibility(View.INVISIBLE);
                                    }
                                };
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(runnable, 3000);

                            }
                        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.setBottomSpace(12);
        CustomFlag customFlag = new CustomFlag(this, R.layout.layout_flag);
        builder.getColorPickerView().setFlagView(customFlag);
        builder.show();
    }

    /**
     * Wires the create button. Each tap shows the spinner and takes one of three paths: refuse if
     * the stopwatch service already runs, ask for overlay permission if it is missing, or start
     * the service after a delay.
     */
    public void InitializeButtons() {
        final Button buttonCreate = findViewById(R.id.create_floating_widget);
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setVisibility(View.VISIBLE);
                // Uses the static helper below, which scans the services ActivityManager reports
                // as running for this class name.
                boolean isExistService = isServiceRunning(getApplicationContext(), WidgetStopwatchService.class);
                if(!isExistService) {
                    // Without overlay permission the service isn't started on this tap. The
                    // spinner is hidden right away and nothing is queued.
                    if(!Settings.canDrawOverlays(getApplicationContext())) {
                        getPermission();
                        progressDialog.setVisibility(View.INVISIBLE);
                    }
                    else {

                        // Posted on the button with a 3000 ms delay, so the spinner shows for that
                        // time before the service starts.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                Log.d("e", "onClick: widgetbutton");
                                Intent widgetStopwatch = new Intent(getApplicationContext(), WidgetStopwatchService.class);
                                // The stopwatch string travels in the extra named "name".
                                widgetStopwatch.putExtra("name", time);
                                // startForegroundService is an API 26 call. The started service
                                // then has to call startForeground shortly after it starts, as the
                                // platform requires.
                                getApplicationContext().startForegroundService(widgetStopwatch);
                                // The bind is made on the application context, so finishing this
                                // activity on the next lines does not drop it; the result arrives
                                // in conn. BIND_ABOVE_CLIENT asks the system to rank the service
                                // above this client's process in importance.
                                getApplicationContext().bindService(widgetStopwatch, conn, BIND_ABOVE_CLIENT);
                                progressDialog.setVisibility(View.INVISIBLE);
                                // Moves the whole task behind other apps first, so finishing this
                                // activity does not reveal another screen of this app.
                                moveTaskToBack(true);
                                finish();
                            }
                        };
                        buttonCreate.postDelayed(runnable, 3000);

                    }

                }
                else{



                    // When the service is already running, a long toast centered vertically tells
                    // the user, and nothing is started or bound.
                    String content = getApplicationContext().getString(R.string.exist_floating_widget);
                    Toast toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    progressDialog.setVisibility(View.INVISIBLE);

                }


            }

        });

    }
    /**
     * Receives the result of the bind made by the create button. The cast assumes the service
     * returns a WidgetStopwatchService.MyBinder; any other binder would throw ClassCastException
     * here.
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
            // Called when the connection to the service's process is lost. widgetService keeps its
            // last value, so isService is the flag to check.
            isService = false;
        }
    };
    /**
     * Loads a default ad request into the banner view. It must run after setContentView, because
     * it looks the view up by id.
     */
    public void  InitializeAds() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    /**
     * Looks up the three hex labels, the milliseconds preview label and the twelve clock digit
     * views, all of which loadPreferences uses right after.
     */
    public void InitializeTextViews() {
        _txtStopwatchBackgroundcolor = findViewById(R.id.txtSpotwatchBackgroundColor);
        _txtStopwatchTextColor = findViewById(R.id.txtTimerTextColor);
        _txtStopwatchMillisecondsColor = findViewById(R.id.txtSpotwatchMillisecondsColor);
        _txtMilliseconds = findViewById(R.id.txtStopwatch);
        _TextViewHours1_one = findViewById(R.id.TextViewHours1_one);
        _TextViewHours1_two = findViewById(R.id.TextViewHours1_two);
        _TextViewHours2_one = findViewById(R.id.TextViewHours2_one);
        _TextViewHours2_two = findViewById(R.id.TextViewHours2_two);
        _TextViewMinutes1_one = findViewById(R.id.TextViewMinutes1_one);
        _TextViewMinutes1_two = findViewById(R.id.TextViewMinutes1_two);
        _TextViewMinutes2_one = findViewById(R.id.TextViewMinutes2_one);
        _TextViewMinutes2_two = findViewById(R.id.TextViewMinutes2_two);
        _TextViewSeconds1_one = findViewById(R.id.TextViewSeconds1_one);
        _TextViewSeconds1_two = findViewById(R.id.TextViewSeconds1_two);
        _TextViewSeconds2_one = findViewById(R.id.TextViewSeconds2_one);
        _TextViewSeconds2_two = findViewById(R.id.TextViewSeconds2_two);
    }
    private boolean isServiceRunning(String serviceName){
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            if(runningServiceInfo.service.getClassName().equals(serviceName)){
                serviceRunning = true;

                if(runningServiceInfo.foreground)
                {
                    //service run in foreground
                }
            }
        }
        return serviceRunning;
    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Static, so it needs only a Context. It walks every entry ActivityManager.getRunningServices
     * returns, logging each class name, and returns true at the first one whose class name equals
     * the fully qualified name of serviceClass. It returns false when the list is empty or has no
     * match.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d("Constants.TAG", String.format("Service:%s", service.service.getClassName()));
            if (service.service.getClassName().equals(serviceClass.getName())) {

                return true;
            }


        }
        return false;
    }

}
