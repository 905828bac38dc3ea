/*
 * Shows a draggable countdown timer as an overlay window, run by a sticky service, with a count-up
 * stopwatch line under the digits. onCreate must run first: it loads preferences, the vibrator and
 * the popup menu, and on API 26+ makes the service foreground. onStartCommand then adds the
 * overlay and a close target to the window manager and shows the configured duration. Taps, the
 * popup menu and the destroy dialog drive fn_countdown through the shared flag, isFinished and
 * SBefour* fields. Each tick and each reset repaints the digits through updateTimerText.
 */
package com.velretor.cleantimer.services;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.SoundFile;
import com.velretor.cleantimer.Stopwatch;
import com.velretor.cleantimer.widget.CustomPopupMenu;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Timer state lives in fields because the touch listener, the timer callbacks, the popup menu and
 * the dialog buttons all read and change the same values.
 */
public class WidgetTimerService extends Service {

    /**
     * Set to the application context in onCreate; explodeWidget loads its animation with it.
     */
    public Context context;
    SharedPreferences Preferences;
    /**
     * Changed only in ACTION_MOVE when the widget enters the drop zone: true in portrait, false in
     * landscape. ACTION_UP uses it to pick the height-based or the width-based threshold.
     */
    boolean orientation = true;
    View mFloatingView, test;
    /**
     * Window type picked in onStartCommand by API level and reused by both overlay windows and by
     * the destroy dialog.
     */
    int LAYOUT_FLAG;
    ImageView imageClose;
    /**
     * Screen size in pixels, read once in onStartCommand; the drop zone starts at 65% of height in
     * portrait and 40% of width in landscape.
     */
    float height, width;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    CustomPopupMenu popupMenu;
    private Vibrator vibrator;
    private TextToSpeech textToSpeech;
    public Stopwatch stopwatch;
    /**
     * Replaced by each fn_countdown call and cancelled on pause, reset and destroy, so at most one
     * countdown is referenced at a time.
     */
    CountDownTimer countDownTimer;
    /**
     * Cleared whenever a countdown starts and set on pause and at the end of onFinish; onFinish
     * vibrates only while it is still false.
     */
    private boolean isFinished = false;

    int endTime = 250;
    /**
     * 0 means not running (idle or paused) and 1 means running; a short tap and menu options 1 and
     * 2 start or pause depending on it.
     */
    int flag = 0;
    String original_time = "";

    /**
     * The paired digit views only receive the text color in loadPreferences; _txtMilliseconds
     * holds the stopwatch line in hh:mm:ss form.
     */
    private TextView _TextViewHours2_one
            , _TextViewHours2_two
            , _TextViewHours1_one
            , _TextViewHours1_two
            , _TextViewMinutes2_one
            , _TextViewMinutes2_two
            , _TextViewMinutes1_one
            , _TextViewMinutes1_two
            , _TextViewSeconds2_one
            , _TextViewSeconds2_two
            , _TextViewSeconds1_one
            , _TextViewSeconds1_two
            , textViewMilliseconds
            , _txtMilliseconds
            , tvWidget;
    /**
     * Backgrounds of the hour, minute and second blocks; loadPreferences tints them and onFinish
     * flashes them.
     */
    private RelativeLayout linearHours
            , linearMinutes
            , linearSeconds;
    /**
     * Set to a percentage of each unit in updateTimerText, but only when both animation
     * preferences are on; reset paths put them back to 0.
     */
    private ProgressBar vertical_progressbar_seconds
            , vertical_progressbar_minutes
            , vertical_progressbar_hours;
    public TableRow _labels;
    /**
     * Index 1 shows the tens digit and index 2 the units digit of hours, minutes and seconds.
     */
    private TextSwitcher textSwitcherHours1
            , textSwitcherHours2
            , textSwitcherMinutes1
            , textSwitcherMinutes2
            , textSwitcherSeconds1
            , textSwitcherSeconds2;

    TableLayout layoutStopwatch;

    /**
     * Snapshot of the starting position (0, 100) that moveToOriginalPosition restores when the
     * user declines to destroy the widget.
     */
    Point originalPosition;

    /**
     * Boxed flags that stay null until loadPreferences runs, so updateTimerText must not be called
     * before it; each feature needs both its Unlock flag and its Active flag.
     */
    public Boolean _TimerWidgetUnlockActiveAnimations
            , _TimerWidgetActiveAnimations
            , _TimerWidgetUnlockActiveStopwatch
            , _TimerWidgetActiveStopwatch;
    /**
     * Remaining countdown hours, minutes and seconds, written by every tick and by each reset;
     * fn_countdown resumes from them. The Stopwatch variants are written on each tick.
     */
    int SBefourhours,SBefourminutes,SBefourseconds, SBefourStopwatchHours, SBefourStopwatchMinutes, SBefourStopwatchSeconds;

    /**
     * Set by a runnable one second after a press begins and cleared on release.
     */
    private boolean isLongClicking = false;

    /**
     * Milliseconds a press must last before the long-press marker is set.
     */
    private final int LONG_CLICK_DELAY = 1000;

    public WidgetTimerService() {
    }

    IBinder mBinder = new MyBinder();

    /**
     * Returned from onBind so that a bound component in the same process can call the service's
     * public methods directly.
     */
    public class MyBinder extends Binder {
        public WidgetTimerService getService() {
            return WidgetTimerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The 2000 ms duration matches the delay before stopSelf in the destroy dialog, so the
     * animation finishes before the window is removed.
     */
    private void explodeWidget() {
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.explosion_animation);
        animation.setDuration(2000);
        mFloatingView.startAnimation(animation);
    }

    /**
     * endX and endY are offsets from the current position to the original one. Adding them moves
     * the window straight onto originalPosition: from (30, 900), the offsets are (-30, -800) and
     * the result is (0, 100). The translate animation then plays on the view for 20 s.
     */
    private void moveToOriginalPosition() {
        int startX = layoutParams.x;
        int startY = layoutParams.y;
        int endX = originalPosition.x - startX;
        int endY = originalPosition.y - startY;

        Animation translateAnimation = new TranslateAnimation(startX, endX, startY, endY);
        translateAnimation.setDuration(20000);

        layoutParams.x += endX;
        layoutParams.y += endY;
        mFloatingView.startAnimation(translateAnimation);
        windowManager.updateViewLayout(mFloatingView, layoutParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        if (intent != null) { // null when Android restarts the sticky service
            original_time = intent.getStringExtra("name");
        }

        // The parent is null because the view is handed straight to the window manager rather than
        // attached to a layout.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_timer_widget, null);

        //Add the view to the window.
        layoutParams = new WindowManager.LayoutParams(
                // Shrink the window to wrap the content rather
                // than filling the screen.
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                // Display it on top of other application windows.
                LAYOUT_FLAG,
                // Don't let it grab the input focus.
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                // Make the underlying application window visible
                // through any transparent parts.
                PixelFormat.TRANSLUCENT
        );

        //set the layout parameters of the window
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // With TOP|RIGHT gravity, x counts leftward from the right edge and y downward from the
        // top. That is why the drag code subtracts the raw x and adds the raw y.
        layoutParams.x = 0;
        layoutParams.y = 100;

        // Saved before any drag so a cancelled destroy can return here.
        originalPosition = new Point(layoutParams.x, layoutParams.y);

        // A fixed 140x140 px close target, placed 100 px above the bottom centre of the screen.
        WindowManager.LayoutParams layoutParams_Bubble = new WindowManager.LayoutParams(
                140,
                140,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        layoutParams_Bubble.gravity = Gravity.BOTTOM | Gravity.CENTER;
        layoutParams_Bubble.x = 0;
        layoutParams_Bubble.y = 100;

        //getting windows services and adding the floating view to it
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        imageClose = new ImageView(this);
        imageClose.setImageResource(R.drawable.close_white);

        // Kept hidden until a drag starts; ACTION_MOVE shows it and ACTION_UP hides it again.
        imageClose.setVisibility(View.INVISIBLE);

        windowManager.addView(imageClose, layoutParams_Bubble);

        windowManager.addView(mFloatingView, layoutParams);

        mFloatingView.setVisibility(View.VISIBLE);

        // The lookups must run before loadPreferences and updateTimerText, because both
        // dereference these views.
        InitializeTextSwitchers();
        InitializeTextView();
        InitializeLinearLayouts();
        loadPreferences();

        // Read only here, so rotating the screen later does not update the drop-zone thresholds.
        height = windowManager.getDefaultDisplay().getHeight();
        width = windowManager.getDefaultDisplay().getWidth();

        layoutStopwatch = mFloatingView.findViewById(R.id.layoutStopwatch);

        Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);

        // Converts the configured duration to seconds and normalises it. For example, 0 h 90 m 75
        // s gives 5475 s, shown as 1 h 31 m 15 s.
        int hoursInSeconds = Preferences.getInt("TimerWidgetHours", 0) * 60 * 60;
        int minutesInSeconds = Preferences.getInt("TimerWidgetMinutes", 0) * 60;
        int currentSeconds = Preferences.getInt("TimerWidgetSeconds", 0);

        int totalSeconds = hoursInSeconds + minutesInSeconds + currentSeconds;

        // Calculate remaining hours, minutes, and seconds
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The stopwatch fields start at zero because nothing has elapsed yet.
        updateTimerText(seconds , minutes, hours, 0, 0, 0, 0);

        // Seeds the resume fields so the first tap counts down the configured time; if all three
        // are zero, taps never start a countdown.
        SBefourhours=hours;
        SBefourminutes=minutes;
        SBefourseconds = seconds;
        SBefourStopwatchHours =0;
        SBefourStopwatchMinutes=0;
        SBefourStopwatchSeconds=0;

        // One listener handles dragging, tap to start or pause, a quick re-press to reset, and a
        // long drag into the drop zone to destroy the widget.
        layoutStopwatch.setOnTouchListener(new View.OnTouchListener() {
            // A press shorter than MAX_CLICK_DURATION counts as a tap. A new press starting less
            // than MIN_CLICK_DURATION after the previous release resets the timer.
            int MAX_CLICK_DURATION = 400;
            int MIN_CLICK_DURATION = 100;
            long dropClickTime;
            long startClickTime;

            float initialTouchX;
            float initialTouchY;

            int initialX;
            int initialY;

            private Handler longClickHandler = new Handler();

            private Runnable longClickRunnable = new Runnable() {
                @Override
                public void run() {
                    isLongClicking = true;
                }
            };

            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Starts the one-second long-press timer for this press.
                        longClickHandler.postDelayed(longClickRunnable, LONG_CLICK_DELAY);

                        //remember the initial time and position
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        // Window position at press time; the moves add the finger's offset to it.
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;

                        System.out.println(initialX);
                        System.out.println(initialY);

                        //check if the click should make the stopwatch
                        //go back to its original time
                        if(Calendar.getInstance().getTimeInMillis()-dropClickTime<MIN_CLICK_DURATION)
                        {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            vertical_progressbar_hours.setProgress(0);
                            vertical_progressbar_minutes.setProgress(0);
                            vertical_progressbar_seconds.setProgress(0);
                            int hoursInSeconds = Preferences.getInt("TimerWidgetHours", 0) * 60 * 60;
                            int minutesInSeconds = Preferences.getInt("TimerWidgetMinutes", 0) * 60;
                            int currentSeconds = Preferences.getInt("TimerWidgetSeconds", 0);

                            int totalSeconds = hoursInSeconds + minutesInSeconds + currentSeconds;

                            // Calculate remaining hours, minutes, and seconds
                            int seconds = totalSeconds % 60;
                            int minutes = (totalSeconds / 60) % 60;
                            int hours = totalSeconds / 3600;

                            updateTimerText(seconds , minutes, hours, 0, 0, 0, 0);
                            SBefourhours=hours;
                            SBefourminutes=minutes;
                            SBefourseconds = seconds;
                            // Setting 1 makes the ACTION_UP of this same short press take the
                            // pause branch and end with flag 0. The reset time therefore stays on
                            // screen instead of restarting.
                            flag=1;
                        }


                        //remember the touch position
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        // dismiss the popup menu after a while
                        mHandler.postDelayed(runnable, 7000);
                        return true;
                    case MotionEvent.ACTION_UP:

                        imageClose.setVisibility(View.GONE);

                        // Also read by the next ACTION_DOWN for the quick re-press reset check.
                        dropClickTime = Calendar.getInstance().getTimeInMillis();
                        long dropClickDuration = dropClickTime-startClickTime;

                        layoutParams.x = initialX
                                + (int) (initialTouchX - event.getRawX());
                        layoutParams.y = initialY
                                + (int) (event.getRawY() - initialTouchY);

                        // A press under 400 ms toggles start or pause no matter how far it moved.
                        // Only longer presses are checked against the drop zone: in portrait with
                        // a height of 2000, releasing at y=1400 exceeds 1300 and opens the dialog.
                        if(dropClickDuration<MAX_CLICK_DURATION) {
                            if(flag==0){
                                // Starting needs some remaining time; at 0:00:00 the tap does
                                // nothing.
                                if (SBefourhours != 0 || SBefourminutes != 0 || SBefourseconds != 0) {
                                    isFinished=false;
                                    fn_countdown();
                                    flag = 1;
                                }
                            }
                            else if(flag==1)
                            {
                                isFinished = true;
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                flag=0;
                            }
                        }
                        else if (layoutParams.y > (height * 0.65) && orientation) {
                            showDestroyWidgetDialog();
                        }

                        else if (layoutParams.y > (width * 0.4) && !orientation) {
                            showDestroyWidgetDialog();
                        }

                        // Clears the marker that the one-second runnable set, so the next press
                        // starts with it false.
                        if (isLongClicking) {
                            isLongClicking = false;
                            longClickHandler.removeCallbacks(longClickRunnable);
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The close target appears as soon as the widget is dragged.
                        imageClose.setVisibility(View.VISIBLE);

                        //Calculate the X and Y coordinates of the view.
                        layoutParams.x = initialX
                                + (int) (initialTouchX - event.getRawX());
                        layoutParams.y = initialY
                                + (int) (event.getRawY() - initialTouchY);

                        System.out.println(height);
                        System.out.println(layoutParams.y);

                        //Update the layout with new X & Y coordinate
                        windowManager.updateViewLayout(mFloatingView, layoutParams);

                        // The current orientation picks the threshold. The close icon turns black
                        // while the widget is inside the drop zone and white outside it.
                        Configuration configuration = getResources().getConfiguration();
                        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            if (layoutParams.y > (height * 0.65)) {
                                orientation = true;
                                imageClose.setImageResource(R.drawable.close_black);
                            } else {
                                imageClose.setImageResource(R.drawable.close_white);
                            }
                        }  else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                if (layoutParams.y > (width * 0.4)) {
                                    orientation = false;
                                    imageClose.setImageResource(R.drawable.close_black);
                                } else {
                                    imageClose.setImageResource(R.drawable.close_white);
                                }
                            }
                        return true;
                    }
                // Any other action is left unconsumed.
                return false;
            }

            // Dismisses the popup menu when its 7 s delay ends, if it is still showing.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(popupMenu.isShowing())
                    {
                        popupMenu.dismiss();
                    }
                }
            };
        });
        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent, which is why the extra is read only when the intent is non-null.
        return START_STICKY;
    }

    /**
     * The remaining time comes from SBefour*, so a pause keeps the position. The stopwatch is
     * measured against the full configured duration: with 60 s configured and a resume at 40 s,
     * totalsecondsElapsed is 61. A tick at 39500 ms left then shows 61000-39500 = 21500 ms, which
     * is 21 s.
     */
    private void fn_countdown(){
        int hoursInSeconds = SBefourhours * 60 * 60;
        int minutesInSeconds = SBefourminutes * 60;
        int currentSeconds = SBefourseconds;

        int totalSeconds = hoursInSeconds + minutesInSeconds + currentSeconds;

        int totalsecondsElapsed;
        int hoursInSeconds_stopwatch = Preferences.getInt("TimerWidgetHours", 0) * 60 * 60;
        int minutesInSeconds_stopwatch = Preferences.getInt("TimerWidgetMinutes", 0) * 60;
        int currentSeconds_stopwatch = Preferences.getInt("TimerWidgetSeconds", 0);
        // The extra second shifts the count-up: on a fresh 60 s run, a first tick at 59999 ms
        // gives 61000-59999 = 1001 ms, so the stopwatch reads 1 s.
        totalsecondsElapsed = hoursInSeconds_stopwatch + minutesInSeconds_stopwatch + currentSeconds_stopwatch+1;

        // The 1 ms interval asks for very frequent ticks. Each tick recomputes every value from
        // millisUntilFinished, so a late tick does not accumulate drift.
        countDownTimer = new CountDownTimer(totalSeconds * 1000, 1) {

            public void onTick(long millisUntilFinished) {
                // Calculate remaining hours, minutes, and seconds

                //Calcular cuenta atras
                int milliseconds = (int) (millisUntilFinished % 100);
                // Splits the remaining milliseconds: 3725400 ms gives 3725 s, which is 1 h 2 m 5
                // s; hours are not wrapped at 24.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)));

                //Calcular cuenta adelante
                int milliseconds_stopwatch = (int) ((totalsecondsElapsed * 1000 - millisUntilFinished) % 100);
                int seconds_stopwatch = (int) ((totalsecondsElapsed * 1000 - millisUntilFinished) / 1000) % 60;
                int minutes_stopwatch = (int) (((totalsecondsElapsed * 1000 - millisUntilFinished) / (1000 * 60)) % 60);
                int hours_stopwatch = (int) (((totalsecondsElapsed * 1000 - millisUntilFinished) / (1000 * 60 * 60)));

                //Guardar los valores actuales
                SBefourhours=hours;
                SBefourminutes=minutes;
                SBefourseconds = seconds;
                SBefourStopwatchHours =hours_stopwatch;
                SBefourStopwatchMinutes=minutes_stopwatch;
                SBefourStopwatchSeconds=seconds_stopwatch;

                updateTimerText(seconds ,minutes, hours, hours_stopwatch, minutes_stopwatch, seconds_stopwatch, milliseconds_stopwatch);
            }

            // Runs only when the countdown reaches zero; cancel on pause, reset or destroy stops
            // it from being called.
            public void onFinish() {
                Log.d("Countdown", "¡El contador en cuenta atrás ha finalizado!");
                // Asegúrate de que todas las vistas están a cero

                updateTimerText(0 ,0, 0, 0, 0, 0, 0);

                if(!isFinished)
                {
                    // Vibrates for 5000 ms when the vibration preference is on or has never been
                    // set.
                    if (Preferences.getBoolean("enabledVibrationTimer", true)) {

                        int vibrationStrenghtTimer = Preferences.getInt("vibrationLevelTimer", 0);

                        // The level of the settings (1 to 255); 0, never set, leaves the device's own
                        vibrator.vibrate(VibrationEffect.createOneShot(5000, vibrationStrenghtTimer > 0 ? vibrationStrenghtTimer : VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                }
                isFinished=true;

                // Flashes the three blocks between red and the background color, reversing every
                // 650 ms, until the handler below ends the flashing after 10 s.
                String color = Preferences.getString("TimerWidgetBackgroundColor", "");
                ValueAnimator colorAnim = ValueAnimator.ofArgb(Color.RED, Color.parseColor(color));
                colorAnim.setDuration(650);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.setRepeatCount(ValueAnimator.INFINITE);
                colorAnim.setRepeatMode(ValueAnimator.REVERSE);

                colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        linearHours.getBackground().setTint((int) animation.getAnimatedValue());
                        linearMinutes.getBackground().setTint((int) animation.getAnimatedValue());
                        linearSeconds.getBackground().setTint((int) animation.getAnimatedValue());
                    }
                });
                colorAnim.start();

                // Ten seconds later, stops the flashing and restores the plain background tint.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        colorAnim.end();
                        linearHours.getBackground().setTint(Color.parseColor(color));

                        linearMinutes.getBackground().setTint(Color.parseColor(color));

                        linearSeconds.getBackground().setTint(Color.parseColor(color));
                    }
                }, 10000);

                if (textToSpeech != null) {
                    textToSpeech.shutdown(); // the engine of an earlier finish
                }
                // A new speech engine is built on each finish. onInit runs later, so the language
                // is set and the text spoken only after a successful start and only if the speech
                // preference is on.
                textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {

                            String selectedLanguage = Preferences.getString("selectedSpeechLanguage", "");
                            String text = Preferences.getString("speechText", "");

                            // Busca el código de idioma que coincide con el nombre del idioma seleccionado
                            Locale locale = getLocaleFromLanguageName(selectedLanguage);
                            // Establece el idioma de TextToSpeech
                            textToSpeech.setLanguage(locale);

                            if (Preferences.getBoolean("TimerWidgetUnlockActiveSpeechText", true)) {
                                // QUEUE_FLUSH drops anything still queued before speaking.
                                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);

                            }
                        }

                    }


                });

                // The chosen sound is stored as SoundFile JSON and loaded from the assets sounds
                // folder. It plays for soundDurationTimer seconds (default 1), then stops and is
                // released; a duration of 3 stops it after 3000 ms.
                if (Preferences.getBoolean("activeSoundTimer", true)) {

                    String jsonSoundFile = Preferences.getString("soundTimer", null);
                    if (jsonSoundFile != null) {
                        SoundFile soundFile = deserializeSoundFile(jsonSoundFile);
                        int duration = Preferences.getInt("soundDurationTimer", 1);
                        if (soundFile != null) {
                            try {
                                AssetFileDescriptor descriptor = getAssets().openFd("sounds/" + soundFile.getFileWithExtension());
                                final MediaPlayer mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                                descriptor.close();
                                mediaPlayer.prepare();
                                mediaPlayer.start();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                    }
                                }, duration * 1000); // Multiplica por 1000 para convertir segundos a milisegundos
                            } catch (IOException e) {
                                Log.e("Alarm", "Error al reproducir el archivo de audio", e);
                            }
                        }
                    }
                }
            }
        }.

                start();

    }

    /**
     * Gson maps the stored JSON onto a SoundFile; the caller checks the result for null before
     * using it.
     */
    private SoundFile deserializeSoundFile(String jsonSoundFile) {
        Gson gson = new Gson();
        return gson.fromJson(jsonSoundFile, SoundFile.class);
    }

    /**
     * Scans the available locales and returns the first one whose display name, in the device's
     * current default language, equals the stored name, or null when none matches.
     */
    private Locale getLocaleFromLanguageName(String languageName) {
        Locale[] locales = Locale.getAvailableLocales();

        for (Locale locale : locales) {
            String displayName = locale.getDisplayName();
            if (languageName.equals(displayName)) {
                return locale;
            }
        }
        return null;
    }

    /**
     * Runs once before the first onStartCommand; onStartCommand needs the Preferences, vibrator
     * and popupMenu set here.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Preferences = PreferenceManager.getDefaultSharedPreferences(context);

        popupMenu = new CustomPopupMenu(getApplicationContext());
        // Option 1 starts like a tap while flag is 0, option 2 pauses while flag is 1, and option
        // 3 restores the configured duration and leaves the timer stopped with flag 0.
        popupMenu.setOnMenuItemClickListener(new CustomPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int option) {
                // Ejecutar la lógica correspondiente a la opción seleccionada
                switch (option) {
                    case 1:
                        if(flag==0)
                        {
                            if (SBefourhours != 0 || SBefourminutes != 0 || SBefourseconds != 0)
                            {
                                isFinished=false;
                                fn_countdown();
                                flag = 1;
                            }
                        }
                        break;

                    case 2:
                        if(flag==1)
                        {
                            isFinished = true;
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            flag=0;
                        }
                        break;

                    case 3:
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        vertical_progressbar_hours.setProgress(0);
                        vertical_progressbar_minutes.setProgress(0);
                        vertical_progressbar_seconds.setProgress(0);

                        int hoursInSeconds = Preferences.getInt("TimerWidgetHours", 0) * 60 * 60;
                        int minutesInSeconds = Preferences.getInt("TimerWidgetMinutes", 0) * 60;
                        int currentSeconds = Preferences.getInt("TimerWidgetSeconds", 0);

                        int totalSeconds = hoursInSeconds + minutesInSeconds + currentSeconds;

                        // Calculate remaining hours, minutes, and seconds
                        int seconds = totalSeconds % 60;
                        int minutes = (totalSeconds / 60) % 60;
                        int hours = totalSeconds / 3600;

                        updateTimerText(seconds , minutes, hours, 0, 0, 0, 0);
                        SBefourhours=hours;
                        SBefourminutes=minutes;
                        SBefourseconds = seconds;
                        flag=0;
                        break;
                    default:
                        break;
                }
            }
        });
        popupMenu.setWidth(WindowManager.LayoutParams.WRAP_CONTENT); // Ancho del borde del popup
        popupMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT); // Alto del borde del popup
        popupMenu.setFocusable(true);
        popupMenu.setOutsideTouchable(true);

        // On API 26+ the service runs in the foreground with notification id 1 on its own channel;
        // on earlier releases it stays a background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(R.drawable.ic_cleantimer)
                    .build();

            startForeground(1, notification);
        }

    }

    /**
     * The null checks cover a destroy that comes before onStartCommand has added the windows;
     * shutting down speech frees an engine left from a finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatingView != null) windowManager.removeView(mFloatingView);
        if (imageClose != null) windowManager.removeView(imageClose);
        if (textToSpeech != null) textToSpeech.shutdown();
    }

    /**
     * Countdown arguments come as seconds, minutes, hours, the reverse of the stopwatch arguments.
     * The stopwatch line is always written, e.g. 0, 2, 7 gives 00:02:07, while progress bars
     * depend on the animation flags.
     */
    public void updateTimerText(final int seconds, final int minutes, final int hours, final int stopwatch_hours, final int stopwatch_minutes, final int stopwatch_seconds, final int stopwatch_milliseconds) {

        DecimalFormat numberFormat = new DecimalFormat("00");
        _txtMilliseconds.setText(numberFormat.format(stopwatch_hours) + ":" + numberFormat.format(stopwatch_minutes) + ":" + numberFormat.format(stopwatch_seconds));

        //----------------HOURS----------------

        double progressHours = ((hours * 100) / 99);

        //--------------PROGRESSBAR
        if (_TimerWidgetUnlockActiveAnimations && _TimerWidgetActiveAnimations) {
            vertical_progressbar_hours.setProgress((int) progressHours);
        }

        /*----------------HOURS+TEXTSWITCHER----------------*/

        //-------------CHECK BEFORE SETTING NEW TEXT-------------//
        TextView tvHoras_10 = (TextView) textSwitcherHours1.getCurrentView();
        String text_10 = hours / 10 + "";
        if (!tvHoras_10.getText().toString().equals(text_10)) {
            textSwitcherHours1.setText(hours / 10 + "");

        } else {
            textSwitcherHours1.setCurrentText(hours / 10 + "");
        }

        //-------------CHECK BEFORE SETTING NEW TEXT----------//
        TextView tvHoras_1 = (TextView) textSwitcherHours2.getCurrentView();
        String text_1 = hours % 10 + "";
        if (!tvHoras_1.getText().toString().equals(text_1)) {
            textSwitcherHours2.setText(hours % 10 + "");
        } else {
            textSwitcherHours2.setCurrentText(hours % 10 + "");
        }

        //----------------MINUTES----------------

        double progressMinutes = (minutes * 100) / 60;

        //--------------PROGRESSBAR
        if (_TimerWidgetUnlockActiveAnimations && _TimerWidgetActiveAnimations) {
            vertical_progressbar_minutes.setProgress((int) progressMinutes);
        }

        //----------------MINUTES TEXTSWITCHER----------------

        //-------------CHECK BEFORE SETTING NEW TEXT-------------//
        TextView tvMinutos_10 = (TextView) textSwitcherMinutes1.getCurrentView();
        String textMinutos_10 = minutes / 10 + "";
        if (!tvMinutos_10.getText().toString().equals(textMinutos_10)) {
            textSwitcherMinutes1.setText(minutes / 10 + "");
        } else {
            textSwitcherMinutes1.setCurrentText(minutes / 10 + "");
        }

        //-------------CHECK BEFORE SETTING NEW TEXT----------//
        TextView tvMinutos_1 = (TextView) textSwitcherMinutes2.getCurrentView();
        String textMinutos_1 = minutes % 10 + "";
        if (!tvMinutos_1.getText().toString().equals(textMinutos_1)) {
            textSwitcherMinutes2.setText(minutes % 10 + "");
        } else {
            textSwitcherMinutes2.setCurrentText(minutes % 10 + "");
        }

        //----------------SECONDS----------------

        double progressSeconds = (seconds * 100) / 60;

        //--------------PROGRESSBAR
        if (_TimerWidgetUnlockActiveAnimations && _TimerWidgetActiveAnimations) {
            vertical_progressbar_seconds.setProgress((int) progressSeconds);
        }

        //----------------SECONDS TEXTSWITCHER----------------

        //-------------CHECK BEFORE SETTING NEW TEXT-------------//
        TextView tvSegundos_10 = (TextView) textSwitcherSeconds1.getCurrentView();
        String textSegundos_10 = seconds / 10 + "";
        if (!tvSegundos_10.getText().toString().equals(textSegundos_10)) {
            textSwitcherSeconds1.setText(seconds / 10 + "");
        } else {
            textSwitcherSeconds1.setCurrentText(seconds / 10 + "");
        }

        //-------------CHECK BEFORE SETTING NEW TEXT----------//
        TextView tvSegundos_1 = (TextView) textSwitcherSeconds2.getCurrentView();
        String textSegundos_1 = seconds % 10 + "";
        if (!tvSegundos_1.getText().toString().equals(textSegundos_1)) {
            textSwitcherSeconds2.setText(seconds % 10 + "");
        } else {
            textSwitcherSeconds2.setCurrentText(seconds % 10 + "");
        }
    }

    /**
     * The same background color tints all three blocks, which onFinish's flash later restores.
     * Must run after the Initialize methods, since it reads their views and sets the flags that
     * updateTimerText unboxes.
     */
    public void loadPreferences() {

        //cargar los colores seleccionados en las preferencias
        String color = Preferences.getString("TimerWidgetBackgroundColor", "");

        Drawable linearHoursBackground = linearHours.getBackground();
        linearHoursBackground.setTint(Color.parseColor(color));

        Drawable linearMinutesBackground = linearMinutes.getBackground();
        linearMinutesBackground.setTint(Color.parseColor(color));

        Drawable linearSecondsBackground = linearSeconds.getBackground();
        linearSecondsBackground.setTint(Color.parseColor(color));

        // Alpha from 0 to 255, defaulting to fully opaque, applied to the same drawables tinted
        // above.
        int transparency = Preferences.getInt("TimerWidgetTransparency", 255);

        _TimerWidgetUnlockActiveAnimations = Preferences.getBoolean("TimerWidgetUnlockActiveAnimations", true);
        _TimerWidgetActiveAnimations = Preferences.getBoolean("TimerWidgetActiveAnimations", true);
        _TimerWidgetUnlockActiveStopwatch = Preferences.getBoolean("TimerWidgetUnlockActiveStopwatch", true);
        _TimerWidgetActiveStopwatch = Preferences.getBoolean("TimerWidgetActiveStopwatch", true);

        linearHoursBackground.setAlpha(transparency);
        linearSecondsBackground.setAlpha(transparency);
        linearMinutesBackground.setAlpha(transparency);

        _labels = mFloatingView.findViewById(R.id.labels);

        // Labels are visible unless the preference is false.
        if (!Preferences.getBoolean("TimerWidgetShowInitialLetters", true)) {
            _labels.setVisibility(View.GONE);
        }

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

        // The stopwatch line shows only when both stopwatch flags are true; otherwise it takes no
        // space.
        if (_TimerWidgetUnlockActiveStopwatch && _TimerWidgetActiveStopwatch) {
            _txtMilliseconds.setVisibility(View.VISIBLE);
            _txtMilliseconds.setTextColor(Color.parseColor(Preferences.getString("TimerWidgetStopwatchColor", "")));

            int stopwatchColor = Color.parseColor(Preferences.getString("TimerWidgetStopwatchColor",""));
            // A radius of 30 with zero offset and the same color draws a glow around the stopwatch
            // text.
            _txtMilliseconds.setShadowLayer(30, 0, 0, stopwatchColor);
        } else {
            _txtMilliseconds.setVisibility(View.GONE);
        }


    }

    /**
     * Looks up the three blocks and their bars in the inflated overlay and zeroes the bars.
     */
    public void InitializeLinearLayouts() {

        //Inicialización de RelativeLayout
        linearHours = mFloatingView.findViewById(R.id.hours);
        linearMinutes = mFloatingView.findViewById(R.id.minutes);
        linearSeconds = mFloatingView.findViewById(R.id.seconds);

        //Inicialización de Progressbar
        vertical_progressbar_hours = mFloatingView.findViewById(R.id.vertical_progressbar_hours);
        vertical_progressbar_minutes = mFloatingView.findViewById(R.id.vertical_progressbar_minutes);
        vertical_progressbar_seconds = mFloatingView.findViewById(R.id.vertical_progressbar_seconds);

        vertical_progressbar_hours.setProgress(0);
        vertical_progressbar_minutes.setProgress(0);
        vertical_progressbar_seconds.setProgress(0);

    }

    /**
     * Views are looked up by id in the inflated overlay, so this runs after mFloatingView is
     * inflated.
     */
    public void InitializeTextView() {

        _TextViewHours1_one = mFloatingView.findViewById(R.id.TextViewHours1_one);
        _TextViewHours1_two = mFloatingView.findViewById(R.id.TextViewHours1_two);

        _TextViewHours2_one = mFloatingView.findViewById(R.id.TextViewHours2_one);
        _TextViewHours2_two = mFloatingView.findViewById(R.id.TextViewHours2_two);

        _TextViewMinutes1_one = mFloatingView.findViewById(R.id.TextViewMinutes1_one);
        _TextViewMinutes1_two = mFloatingView.findViewById(R.id.TextViewMinutes1_two);

        _TextViewMinutes2_one = mFloatingView.findViewById(R.id.TextViewMinutes2_one);
        _TextViewMinutes2_two = mFloatingView.findViewById(R.id.TextViewMinutes2_two);

        _TextViewSeconds1_one = mFloatingView.findViewById(R.id.TextViewSeconds1_one);
        _TextViewSeconds1_two = mFloatingView.findViewById(R.id.TextViewSeconds1_two);

        _TextViewSeconds2_one = mFloatingView.findViewById(R.id.TextViewSeconds2_one);
        _TextViewSeconds2_two = mFloatingView.findViewById(R.id.TextViewSeconds2_two);

        _txtMilliseconds = mFloatingView.findViewById(R.id.txtStopwatch);
    }

    /**
     * Each of the six switchers gets the push-down in and out animations that updateTimerText
     * triggers when a digit changes.
     */
    public void InitializeTextSwitchers() {

        //Inicializar los TextSwitcher
        textSwitcherHours1 = mFloatingView.findViewById(R.id.hours1); //<<-- HORA
        textSwitcherHours2 = mFloatingView.findViewById(R.id.hours2);
        textSwitcherMinutes1 = mFloatingView.findViewById(R.id.minutes1); //<-- MINUTOS
        textSwitcherMinutes2 = mFloatingView.findViewById(R.id.minutes2);
        textSwitcherSeconds1 = mFloatingView.findViewById(R.id.seconds1); //<-- SEGUNDOS
        textSwitcherSeconds2 = mFloatingView.findViewById(R.id.seconds2);

        textSwitcherSeconds1.setInAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_in
        ));
        textSwitcherSeconds1.setOutAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_out
        ));
        textSwitcherSeconds2.setInAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_in
        ));
        textSwitcherSeconds2.setOutAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_out
        ));
        textSwitcherMinutes1.setInAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_in
        ));
        textSwitcherMinutes1.setOutAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_out
        ));
        textSwitcherMinutes2.setInAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_in
        ));
        textSwitcherMinutes2.setOutAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_out
        ));
        textSwitcherHours1.setInAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_in
        ));
        textSwitcherHours1.setOutAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_out
        ));
        textSwitcherHours2.setInAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_in
        ));
        textSwitcherHours2.setOutAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_down_out
        ));
    }

    /**
     * Both texts are colored white across their whole length. Accepting cancels the countdown and
     * stops the service 2 s later; cancelling moves the widget back to its start.
     */
    private void showDestroyWidgetDialog() {
        // Crear un objeto SpannableString para el título y establecer el color de salida
        SpannableString title = new SpannableString(getApplicationContext().getString(R.string.title_destroy_timer));
        title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), 0);

        // Mensaje con el color establecido a blanco
        SpannableString message = new SpannableString(getApplicationContext().getString(R.string.destroy_timer));
        message.setSpan(new ForegroundColorSpan(Color.WHITE), 0, message.length(), 0);

        // Crear el AlertDialog con los cambios
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getApplicationContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        explodeWidget();
                        // Aquí se define el código que se ejecutará si el usuario acepta destruir el widget
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Detén el servicio del widget una vez vista la explosión de 2 s: onDestroy quita la vista
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                stopSelf();
                            }
                        }, 2000);
                    }
                })
                .setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Aquí se define el código que se ejecutará si el usuario cancela destruir el widget
                        dialog.dismiss();
                        moveToOriginalPosition();
                    }
                })
                .create();

        // Gives the dialog the overlay window type, which it needs to appear from a service; it is
        // set before show.
        dialog.getWindow().setType(LAYOUT_FLAG);

        dialog.show();
    }

}
