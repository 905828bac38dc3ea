/*
 * Shows a draggable stopwatch overlay from a service and keeps its digits updated while the
 * stopwatch runs. onCreate creates the Stopwatch and, on API 26 and up, makes the service
 * foreground with a notification. onStartCommand adds the overlay and a close target to the
 * WindowManager, looks up the views, applies saved colors and installs the touch handler. A short
 * tap starts, resumes or pauses the stopwatch, and a quick second tap resets it. While it runs, a
 * worker thread in run() recomputes the elapsed time every 15 ms and posts it to
 * updateStopwatchText on the UI thread; the stopwatch field is shared between that thread and the
 * start and stop methods, which may replace it. A long press released low on the screen opens a
 * dialog that either removes the widget or sends it back to its home position.
 */
package com.velretor.cleantimer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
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
import androidx.core.content.ContextCompat;

import com.microsoft.appcenter.utils.HandlerUtils;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.Stopwatch;

import java.util.Calendar;

/**
 * One instance is both the stopwatch engine, through run() on a worker thread, and the owner of
 * the overlay views; MyBinder hands out this same instance.
 */
public class WidgetStopwatchService extends Service implements Runnable{

    // Screen size used to detect when the widget is dragged to the close area
    float height,width;

    /**
     * One switcher per displayed digit: the tens and units of hours, minutes and seconds, each
     * rewritten by updateStopwatchText.
     */
    private TextSwitcher textSwitcherHours1, textSwitcherHours2, textSwitcherMinutes1, textSwitcherMinutes2, textSwitcherSeconds1, textSwitcherSeconds2;

    /**
     * loadPreferences gives these views the StopwatchWidgetTextColor; in this class they are
     * colored but never given text.
     */
    private TextView _TextViewHours1_one, _TextViewHours1_two, _TextViewHours2_one, _TextViewHours2_two, _TextViewMinutes1_one, _TextViewMinutes1_two, _TextViewMinutes2_one,
            _TextViewMinutes2_two, _TextViewSeconds1_one, _TextViewSeconds1_two, _TextViewSeconds2_one, _TextViewSeconds2_two;

    /**
     * Label row, hidden by loadPreferences when StopwatchWidgetShowInitialLetters is false.
     */
    public TableRow _labels;

    /**
     * Tap state for ACTION_UP. 0 means the next short tap starts or resumes the stopwatch, and 1
     * means it pauses it. A double-tap reset sets it back to 0.
     */
    int flag = 0;
    /**
     * Set to true when a drag crosses the portrait close threshold and to false when it crosses
     * the landscape one. ACTION_UP picks its threshold by this value, not by the current
     * configuration.
     */
    boolean orientation=true;

    /**
     * Close target at the bottom center. It is shown during a drag and turns black while the
     * widget is over the close zone.
     */
    ImageView imageClose;

    /**
     * Both fields look up the same id, txtStopwatch. One receives the millisecond text and the
     * other receives the millisecond color, so both act on one view.
     */
    private TextView textViewMilliseconds, _txtMilliseconds;

    /**
     * Boxed values filled by loadPreferences. The progress bars move only when both are true, and
     * updateStopwatchText unboxes them, so loadPreferences must run before the first update.
     */
    public Boolean _StopwatchWidgetActiveAnimations, _StopwatchWidgetUnlockActiveAnimations;

    /**
     * Boxes behind the hour, minute and second digits; loadPreferences tints them and sets their
     * alpha.
     */
    private RelativeLayout linearHours, linearMinutes, linearSeconds;

    TableLayout layoutStopwatch;
    /**
     * Id of the foreground notification; startForeground does not accept 0.
     */
    private static final int NOTIFICATION_ID = 1;

    // Custom stopwatch
    public Stopwatch stopwatch;
    /**
     * Tracks whether this service has started a worker loop. Start sets it, pause and stop clear
     * it, and it gates both branches of startStopwatch.
     */
    private boolean isStopwatchRunning;
    private boolean isStopwatchStoping = false;
    /**
     * Set when a quick second press has reset the stopwatch, so that the release of the same press
     * does not start it again.
     */
    private boolean isStriggerDownEvent = false;
    private static final String TAG = WidgetStopwatchService.class.getSimpleName();

    int endTime = 250;

    View mFloatingView;

    /**
     * With Gravity.TOP|RIGHT, x is the distance from the right edge of the screen and y the
     * distance from the top.
     */
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    /**
     * Window type chosen by API level in onStartCommand. It is reused for the close target and the
     * destroy dialog.
     */
    int LAYOUT_FLAG;
    boolean mIsRunning;

    /**
     * Application context captured in onCreate; explodeWidget loads its animation through it.
     */
    public Context context;
    CountDownTimer countDownTimer;

    public boolean isStopwatchStoping() {
        return isStopwatchStoping;
    }

    public boolean isStriggerDownEvent() {
        return isStriggerDownEvent;
    }

    public boolean isStopwatchRunning() {
        return isStopwatchRunning;
    }

    /**
     * Worker thread from the fresh-start branch. stopStopwatch does nothing while this is null.
     */
    Thread thread;

    /**
     * Has two entry paths and does nothing while the stopwatch is already running. A stopwatch
     * that is neither running nor paused starts fresh. A paused one is rebuilt from its last
     * synced elapsed time, so counting continues where it stopped.
     */
    public void startStopwatch() {
        Log.d("StopwatchService", "Started");
        Log.d("isStopwatchRunning", String.valueOf(this.isStopwatchRunning));
        Log.d("this.stopwatch.isPaused", String.valueOf(this.stopwatch.isPaused()));

        // Fresh start: the Stopwatch sets its own start point and a new worker begins looping in
        // run().
        if (!this.isStopwatchRunning && !this.stopwatch.isPaused()) {
            this.stopwatch.start();
            this.thread = new Thread(this);
            this.thread.start();
            this.isStopwatchRunning = true;
            Log.d("Inicie", "INICIE PRIMERO");
        } else if (!this.isStopwatchRunning){
            // Resume: the new initial time is now minus the elapsed value already shown. Example:
            // with lastSyncTime 5000 ms at wall time T, the initial time is T−5000 and the first
            // pass of run() computes about 5000 ms.
            long lastSyncTime = this.stopwatch.getlastSyncTime(); // Último tiempo sincronizado
            this.stopwatch = new Stopwatch();
            this.stopwatch.setInitialTime(System.currentTimeMillis() - lastSyncTime);
            this.stopwatch.setRunning(true);
            this.stopwatch.setPaused(false);
            // The worker reads the stopwatch field on each pass, so it drives the instance just
            // created.
            new Thread(this).start();
            this.isStopwatchRunning = true;
            Log.d("Inicie", "SEGUNDO");
        }
    }

    /**
     * Only clears the Stopwatch's running flag. run() sees this on its next pass, within about 15
     * ms, and exits, leaving lastSyncTime for the resume branch of startStopwatch. If the
     * stopwatch is not running, only an error line is logged.
     */
    public void pauseStopwatch() {

        Log.d("StopwatchService", "Pause");
        if (this.isStopwatchRunning) {
            this.stopwatch.setRunning(false);
            this.stopwatch.setPaused(true);
            this.isStopwatchRunning = false;
        }
        else {
            Log.e(TAG, "startStopwatch request for an already running timer");
        }
    }

    /**
     * Resets the stopwatch to zero. It swaps in a new stopped Stopwatch, interrupts the worker,
     * drops the reference to it and posts a zero display. All of this happens only when both a
     * stopwatch and a stored thread exist.
     */
    public void stopStopwatch() {
        Handler handler = new Handler();
        if(this.stopwatch!=null && this.thread!=null){

            // The worker loop reads the stopwatch field again on every pass, so after this swap it
            // tests the running state of the new, stopped instance.
            this.stopwatch = new Stopwatch();
            this.stopwatch.stop();
            // Interrupting wakes a worker that is sleeping in Thread.sleep. run() catches the
            // exception and lets its loop condition decide whether to exit.
            this.thread.interrupt();
            this.thread = null;
            handler.removeCallbacks(null);
            this.isStopwatchRunning = false;
            HandlerUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Zeros all digits. The progress bars are zeroed here only when both animation
                    // preferences are on, which is why the double-tap handler also clears them
                    // directly.
                    updateStopwatchText(0,0,0,0);
                }
            });
            Log.d("StopwatchService", "Stop");
        }
    }

    /**
     * Worker loop. Each pass derives the elapsed time from the wall clock minus the initial time
     * instead of adding up sleep intervals, so sleep jitter does not make the reading drift.
     * Example: initial time 10000 and now 12345 give 2345 ms.
     */
    @Override
    public void run() {
        long elapsedTimeMillis;
        while (this.stopwatch.isRunning()) {
            elapsedTimeMillis = System.currentTimeMillis() - this.stopwatch.getInitialTime();
            this.stopwatch.setElapsedTime(elapsedTimeMillis);
            // lastSyncTime is what the resume branch of startStopwatch reads to rebuild the start
            // point after a pause.
            this.stopwatch.setlastSyncTime(this.stopwatch.getElapsedTime());
            Log.d("Stopwatch Service", "Tiempo transcurrido en segundos Ana Ruiz " +String.valueOf(this.stopwatch.getElapsedSeconds()));

            HandlerUtils.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // The getters run when the UI thread executes this runnable, not when it is
                    // posted, so the display shows the value at that moment.
                    updateStopwatchText(stopwatch.getElapsedSeconds(),stopwatch.getElapsedMinutes(),stopwatch.getElapsedHours(),stopwatch.getElapsedMilliseconds());}
            });

            try {
                // A 15 ms sleep gives roughly 66 display updates per second.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Local binder that returns this service itself, so a client in the same process can call its
     * public methods directly.
     */
    public class MyBinder extends Binder {
        public WidgetStopwatchService getService() {
            return WidgetStopwatchService.this;
        }
    }


    /**
     * Each call inflates a new overlay and close target and adds both to the window manager. The
     * order matters: views are added, then looked up, then colored by loadPreferences, and only
     * then wired to the touch handler.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // From API 26, overlays drawn over other apps must use TYPE_APPLICATION_OVERLAY; older
        // releases use TYPE_PHONE.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            LAYOUT_FLAG= WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            LAYOUT_FLAG=WindowManager.LayoutParams.TYPE_PHONE;
        }
        if (intent != null) { // null when Android restarts the sticky service
            original_time = intent.getStringExtra("name");
        }
        // Inflated with no parent because it becomes the root view of its own window.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_stopwatch_widget,null);


        // FLAG_NOT_FOCUSABLE keeps focus and key input with whatever is underneath, while touches
        // on the widget still arrive. TRANSLUCENT lets the transparent parts show through.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP| Gravity.RIGHT;
        layoutParams.x = 0;
        layoutParams.y = 100;

        // Home position used by moveToOriginalPosition: 0 px from the right edge and 100 px from
        // the top.
        originalPosition = new Point(layoutParams.x, layoutParams.y);
        // The close target is a 140×140 px window placed 100 px above the bottom edge.
        WindowManager.LayoutParams imageCloseParams = new WindowManager.LayoutParams(140,140,LAYOUT_FLAG,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        imageCloseParams.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
        imageCloseParams.y = 100;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        imageClose =new ImageView(this);
        imageClose.setImageResource(R.drawable.close_white);
        imageClose.setVisibility(View.INVISIBLE);
        windowManager.addView(imageClose, imageCloseParams);

        windowManager.addView(mFloatingView, layoutParams);
        mFloatingView.setVisibility(View.VISIBLE);

        // These lookups must come before loadPreferences, which tints and colors the views they
        // find.
        InitializeTextSwitchers();
        InitializeTextView();
        InitializeLinearLayouts();

        loadPreferences();
        // Screen size is read once here. The close-zone tests in the touch handler keep using
        // these values after the screen rotates.
        Display display = windowManager.getDefaultDisplay();
        height = display.getHeight();
        width = display.getWidth();

        layoutStopwatch = mFloatingView.findViewById(R.id.layoutStopwatch);



        // Paints the stopwatch's current value once after the views exist, so the widget shows the
        // stored elapsed time even when no worker is running.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("Stopwatch Service", "Jugando");
                updateStopwatchText(stopwatch.getElapsedSeconds(),stopwatch.getElapsedMinutes(),stopwatch.getElapsedHours(),stopwatch.getElapsedMilliseconds());
            }
        },15);
        // The listener's fields carry state from ACTION_DOWN to later events of the same gesture;
        // dropClickTime also carries over to the next gesture.
        layoutStopwatch.setOnTouchListener(new View.OnTouchListener() {
            int initialX;
            int initialY;
            float initialTouchX;
            float initialTouchY;
            long startClickTime;
            long dropClickTime;
            // A press shorter than 400 ms counts as a tap. A new press within 100 ms of the last
            // release counts as a double tap that resets the stopwatch.
            int MAX_CLICK_DURATION=400;
            int MIN_CLICK_DURATION=100;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        System.out.println(initialX);
                        System.out.println(initialY);

                        // A second tap right after releasing resets the stopwatch
                        if(Calendar.getInstance().getTimeInMillis() - dropClickTime < MIN_CLICK_DURATION){
                            Log.d("StopwatchService", "ACTION_DOWN");
                            // Example: a release at t=1000 ms and a new press at t=1080 ms give 80
                            // < 100. The stopwatch and bars are reset, and isStriggerDownEvent
                            // stops the matching release from starting the stopwatch again.
                            stopStopwatch();
                            vertical_progressbar_hours.setProgress(0);
                            vertical_progressbar_minutes.setProgress(0);
                            vertical_progressbar_seconds.setProgress(0);
                            isStriggerDownEvent = true;
                            flag = 0;
                        }else{
                            isStriggerDownEvent = false;
                        }

                        // Obtiene las coordenadas en X y en Y
                        initialTouchX = event.getRawX();
                        // Raw screen coordinates are used because the window moves under the
                        // finger, which would shift view-relative coordinates.
                        initialTouchY = event.getRawY();

                        return true;
                    case MotionEvent.ACTION_UP:

                        imageClose.setVisibility(View.GONE);
                        // Release time, kept for the double-tap test on the next press.
                        dropClickTime= Calendar.getInstance().getTimeInMillis();

                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                        // Same offset formula as in ACTION_MOVE. The window has already been moved
                        // during the drag, and these values give the drop point for the close-zone
                        // test below.
                        layoutParams.x = initialX + (int) (initialTouchX - event.getRawX());
                        layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);

                        Log.d("StopwatchService", "Antes de la compracion");
                        Log.d("StopwatchService", String.valueOf(isStriggerDownEvent()));

                        // A short press toggles the stopwatch; a longer press is treated as the
                        // end of a drag.
                        if(clickDuration < MAX_CLICK_DURATION) {
                            Log.d("StopwatchService", "ACTION_UP");
                            Log.d("Flag", String.valueOf(flag));
                            if(flag == 0){

                                // Fresh stopwatch: start it and set the flag so the next tap
                                // pauses it.
                                if(!isStriggerDownEvent() && !stopwatch.isRunning() && !stopwatch.isPaused())
                                {
                                    Log.d("StopwatchService", "ACTION_UP");
                                    startStopwatch();
                                    isStriggerDownEvent = false;
                                    flag = 1;
                                }
                                // Paused stopwatch: startStopwatch takes its resume branch.
                                if(!isStriggerDownEvent() && !stopwatch.isRunning() && stopwatch.isPaused())
                                {
                                    startStopwatch();
                                    isStriggerDownEvent = false;
                                    flag = 1;
                                }
                                // Release that follows a double-tap reset: clear the marker and
                                // leave the flag at 0, so the next tap starts from zero.
                                if(isStriggerDownEvent() && !stopwatch.isRunning() && !stopwatch.isPaused())
                                {
                                    Log.d("Flag", "Vengo de un es");
                                    isStriggerDownEvent = false;
                                    flag = 0;
                                }

                            } else {

                                // Flag is 1: pause only if the stopwatch is running. Either way
                                // the flag returns to 0, so the next tap resumes.
                                if (flag == 1 && stopwatch.isRunning()){
                                    pauseStopwatch();
                                }


                                flag = 0;
                                isStriggerDownEvent = false;
                            }


                        } else {
                            // Long press dropped in the close zone. Example in portrait: a stored
                            // height of 2000 gives a threshold of 1300, so releasing at y=1400
                            // opens the destroy dialog.
                            if (layoutParams.y > height*0.65 && orientation)
                                showDestroyWidgetDialog();
                            else if (layoutParams.y > width*0.4 && !orientation)
                                showDestroyWidgetDialog();
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:

                        imageClose.setVisibility(View.VISIBLE);

                        // Calcula la translación del widget.
                        layoutParams.x = initialX + (int) (initialTouchX - event.getRawX());
                        // Example: the window starts at y=100 and the finger moves 300 px down, so
                        // y becomes 400. Because x is measured from the right edge, moving the
                        // finger right lowers x.
                        layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        System.out.println(height);
                        System.out.println(layoutParams.y);

                        // The window follows every move event; ACTION_UP does not call this again.
                        windowManager.updateViewLayout(mFloatingView, layoutParams);
                        // Orientation is read live from the configuration here, unlike height and
                        // width.
                        Configuration config = getResources().getConfiguration();
                        if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
                            // The close icon turns black while the widget is in the close zone and
                            // white otherwise.
                            if(layoutParams.y > height*0.65){
                                orientation = true;
                                imageClose.setImageResource(R.drawable.close_black);
                            }
                            else{
                                imageClose.setImageResource(R.drawable.close_white);
                            }

                        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Landscape uses 40% of the stored width as its threshold.
                            if(layoutParams.y > width*0.4){
                                orientation = false;
                                imageClose.setImageResource(R.drawable.close_black);
                            }
                            else{
                                imageClose.setImageResource(R.drawable.close_white);
                            }
                        }
                        return true;

                    default:
                        break;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }
        });





        // With START_STICKY the system may restart the service after killing it, passing a null
        // intent, which is handled above.
        return START_STICKY;

    }

    // Shared preferences files
    SharedPreferences Preferences;

    // Other variables
    String original_time = "";
    /**
     * Runs once, before the first onStartCommand. It sets the context used by explodeWidget, the
     * preferences and a fresh Stopwatch. On API 26 and up it creates the channel and makes the
     * service foreground with an empty-text notification; on older levels it does neither.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Inicializar el servicio
        Preferences = PreferenceManager.getDefaultSharedPreferences(context=getApplicationContext());
        // Inicializa las variables stopwatch.
        this.stopwatch = new Stopwatch();
        // Build the notification channel and notification for the foreground service.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {

            // The builder must use this same channel id. Creating the channel again with the same
            // id on later runs does not replace the existing channel.
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";

            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            String contentTitle = "";
            String contentText = "";

            Notification notification = notificationBuilder
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_cleantimer)
                    .build();

            // Start the service as a foreground service
            startForeground(NOTIFICATION_ID, notification);

        }



    }

    Point originalPosition;

    /**
     * The animation resource must have a set as its root, or the cast throws ClassCastException.
     * The 2000 ms duration matches the delay before stopSelf in the destroy dialog.
     */
    private void explodeWidget() {
        AnimationSet set = (AnimationSet)AnimationUtils.loadAnimation(context, R.anim.explosion_animation);
        set.setDuration(2000);
        mFloatingView.startAnimation(set);
    }

    /**
     * Example: from (300, 900) with home at (0, 100), the deltas are (−300, −800). The window
     * jumps home at once through updateViewLayout, and the content plays a 20 s TranslateAnimation
     * from (300, 900) to (−300, −800) relative to its new place.
     */
    private void moveToOriginalPosition() {
        int currentX = layoutParams.x;
        int currentY = layoutParams.y;
        int deltaX = originalPosition.x - currentX;
        int deltaY = originalPosition.y - currentY;

        TranslateAnimation animation = new TranslateAnimation(
                currentX,
                deltaX,
                currentY,
                deltaY
        );
        animation.setDuration(20000);

        layoutParams.x += deltaX;
        layoutParams.y += deltaY;

        mFloatingView.startAnimation(animation);

        windowManager.updateViewLayout(mFloatingView, layoutParams);
    }

    /**
     * Every bind receives the same binder object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    IBinder mBinder = new MyBinder();

    /**
     * Must run on the UI thread because it touches views; the worker and stopStopwatch post it
     * there. Each value is split into tens and units. Example: 47 seconds gives "4" and "7", and 3
     * minutes gives "0" and "3".
     */
    public void updateStopwatchText(final int seconds, final int minutes, final int hours, final int milliseconds) {

        // The arithmetic is integer before widening to double. Example: 5 hours gives 500/99 = 5,
        // and 99 hours gives 100.
        double Progress_hours = (hours) * 100 / 99;

        if (_StopwatchWidgetUnlockActiveAnimations  && _StopwatchWidgetActiveAnimations) {
            int Progress_hours_int = (int) Progress_hours;
            vertical_progressbar_hours.setProgress(Progress_hours_int);
        }

        // setText plays the switcher's push animation and is used only when the digit changed;
        // setCurrentText rewrites the same digit without animating it.
        final TextView _TextView_Hours_1 = (TextView) textSwitcherHours1.getCurrentView();
        int _hours_first_number = hours / 10;
        String hours_digit1 = _hours_first_number + "";
        if (!_TextView_Hours_1.getText ().toString ().equals (hours_digit1)) {
            textSwitcherHours1.setText(_hours_first_number + "");
        } else {
            textSwitcherHours1.setCurrentText(_hours_first_number + "");

        }

        final TextView _TextView_Hours_2 = (TextView) textSwitcherHours2.getCurrentView();
        int _hours_second_number = hours % 10;
        String hours_digit2 = _hours_second_number + "";
        if (!_TextView_Hours_2.getText ().toString ().equals (hours_digit2)) {
            textSwitcherHours2.setText( _hours_second_number + "");

        } else {
            textSwitcherHours2.setCurrentText( _hours_second_number + "");
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        double Progress_minutes = (minutes) * 100 / 60;

        // Example: 30 minutes gives 3000/60 = 50 percent.
        if (_StopwatchWidgetUnlockActiveAnimations  && _StopwatchWidgetActiveAnimations) {
            int Progress_minutes_int = (int) Progress_minutes;
            vertical_progressbar_minutes.setProgress(Progress_minutes_int);
        }

        final TextView _TextView_Minutes_1 = (TextView) textSwitcherMinutes1.getCurrentView();
        int _minutes_first_number = minutes / 10;
        String minutes_digit1 = _minutes_first_number + "";
        if (!_TextView_Minutes_1.getText ().toString ().equals (minutes_digit1)) {
            textSwitcherMinutes1.setText( _minutes_first_number + "");
        } else {
            textSwitcherMinutes1.setCurrentText( _minutes_first_number + "");
        }

        final TextView _TextView_Minutes_2 = (TextView) textSwitcherMinutes2.getCurrentView();
        String minutes_digit2 = minutes % 10 + "";
        if (!_TextView_Minutes_2.getText ().toString ().equals (minutes_digit2)) {
            textSwitcherMinutes2.setText(minutes % 10 + "");
        } else {
            textSwitcherMinutes2.setCurrentText( minutes % 10 + "");
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        double Progress_seconds = (seconds) * 100 / 60;

        // Example: 45 seconds gives 4500/60 = 75 percent.
        if (_StopwatchWidgetUnlockActiveAnimations && _StopwatchWidgetActiveAnimations) {
            int Progress_seconds_int = (int) Progress_seconds;
            vertical_progressbar_seconds.setProgress(Progress_seconds_int);
        }

        final TextView _TextView_Seconds_1 = (TextView) textSwitcherSeconds1.getCurrentView();
        int _seconds_first_number = seconds / 10;
        String seconds_digit1 = _seconds_first_number + "";
        if (!_TextView_Seconds_1.getText().toString().equals(seconds_digit1)) {
            textSwitcherSeconds1.setText(_seconds_first_number + "");
        } else {
            textSwitcherSeconds1.setCurrentText(_seconds_first_number + "");
        }

        final TextView _TextView_Seconds_2 = (TextView) textSwitcherSeconds2.getCurrentView();
        // Example: 47 seconds gives "7" here.
        String seconds_digit2 = String.valueOf(seconds % 10);
        if (!_TextView_Seconds_2.getText ().toString ().equals (seconds_digit2)) {
            textSwitcherSeconds2.setText( (seconds % 10) + "");
        } else {
            textSwitcherSeconds2.setCurrentText( (seconds % 10) + "");
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        textViewMilliseconds.setText(milliseconds + "");

        SystemClock.elapsedRealtime();

    }

    /**
     * Ends the worker loop and removes the overlay and close target held in the fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopwatch.setRunning(false); // ends the loop of run()
        if (mFloatingView != null) {
            windowManager.removeView(mFloatingView);
        }
        if (imageClose != null) {
            windowManager.removeView(imageClose);
        }
    }


    /**
     * Needs the lookups from InitializeTextView and InitializeLinearLayouts to have run first.
     * Each color key must hold a string Color.parseColor accepts, such as #RRGGBB; any other
     * string makes it throw IllegalArgumentException.
     */
    public void loadPreferences() {

        String textColor = Preferences.getString("StopwatchWidgetBackgroundColor", "");
        // Transparency runs from 0 to 255 and defaults to opaque. Example: 128 gives bar alpha
        // 128/255 ≈ 0.50 and background alpha 128.
        int transparency = Preferences.getInt("StopwatchWidgetTransparency", 255);

        _labels = mFloatingView.findViewById(R.id.labels);

        if (!Preferences.getBoolean("StopwatchWidgetShowInitialLetters", true)) //mostrando leyendas
        {
            _labels.setVisibility(View.GONE);
        }

        _StopwatchWidgetUnlockActiveAnimations = Preferences.getBoolean("StopwatchWidgetUnlockActiveAnimations", true);
        _StopwatchWidgetActiveAnimations = Preferences.getBoolean("StopwatchWidgetActiveAnimations", true);

        ProgressBar _Progress_hours = mFloatingView.findViewById(R.id.vertical_progressbar_hours);

        // The hours bar track uses a fixed color resource, while the minutes and seconds tracks
        // use the StopwatchWidgetBackgroundColor value. The progress fill of all three bars is
        // tinted white.
        _Progress_hours.getProgressDrawable().setColorFilter(ContextCompat.getColor(WidgetStopwatchService.this, R.color.float_transparent), PorterDuff.Mode.SRC_IN);
        _Progress_hours.setAlpha(transparency / 255f);
        _Progress_hours.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(WidgetStopwatchService.this, R.color.white)));

        ProgressBar _Progress_minutes = mFloatingView.findViewById(R.id.vertical_progressbar_minutes);

        _Progress_minutes.getProgressDrawable().setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.SRC_IN);
        _Progress_minutes.setAlpha(transparency / 255f);
        _Progress_minutes.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(WidgetStopwatchService.this, R.color.white)));


        ProgressBar _Progress_seconds = mFloatingView.findViewById(R.id.vertical_progressbar_seconds);

        _Progress_seconds.getProgressDrawable().setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.SRC_IN);
      _Progress_seconds.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(WidgetStopwatchService.this, R.color.white)));

        // Each box background is tinted with the same preference color.
        Drawable background_minutes = linearMinutes.getBackground();
        background_minutes.setTint(Color.parseColor(textColor));

        Drawable background_hours = linearHours.getBackground();
        background_hours.setTint(Color.parseColor(textColor));

        Drawable background_seconds = linearSeconds.getBackground();
        background_seconds.setTint(Color.parseColor(textColor));

        background_seconds = linearSeconds.getBackground();
        background_seconds.setTint(Color.parseColor(textColor));

        // Drawable.setAlpha takes 0–255, so the raw preference value is used here without scaling.
        background_hours.setAlpha(transparency);
       background_seconds.setAlpha(transparency);
        background_minutes.setAlpha(transparency);

        // txtMilliseconds is the same view that textViewMilliseconds fills with millisecond text.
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

    View test;
    private ProgressBar vertical_progressbar_hours,vertical_progressbar_minutes,vertical_progressbar_seconds,horizontal_progressbar;

    /**
     * Finds the digit boxes and progress bars and starts every bar at 0.
     */
    public void InitializeLinearLayouts() {

        linearHours = mFloatingView.findViewById(R.id.hours);
        linearMinutes = mFloatingView.findViewById(R.id.minutes);
        linearSeconds = mFloatingView.findViewById(R.id.seconds);
        vertical_progressbar_hours = mFloatingView.findViewById(R.id.vertical_progressbar_hours);
        vertical_progressbar_minutes = mFloatingView.findViewById(R.id.vertical_progressbar_minutes);
        vertical_progressbar_seconds = mFloatingView.findViewById(R.id.vertical_progressbar_seconds);

        vertical_progressbar_hours.setProgress(0);
        vertical_progressbar_minutes.setProgress(0);
        vertical_progressbar_seconds.setProgress(0);

    }

    /**
     * Finds the digit text views and the millisecond view that loadPreferences colors.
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
     * Each call to loadAnimation returns a new Animation, so every switcher gets its own in and
     * out instances. The listeners on the seconds switchers have empty bodies.
     */
    public void InitializeTextSwitchers() {

        textSwitcherHours1 = mFloatingView.findViewById(R.id.hours1);
        textSwitcherHours2 = mFloatingView.findViewById(R.id.hours2);
        textSwitcherMinutes1 = mFloatingView.findViewById(R.id.minutes1);
        textSwitcherMinutes2 = mFloatingView.findViewById(R.id.minutes2);
        textSwitcherSeconds1 = mFloatingView.findViewById(R.id.seconds1);
        textSwitcherSeconds2 = mFloatingView.findViewById(R.id.seconds2);
        textViewMilliseconds = mFloatingView.findViewById(R.id.txtStopwatch);

        textSwitcherSeconds1.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
        textSwitcherSeconds1.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
        textSwitcherSeconds1.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        textSwitcherSeconds1.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        textSwitcherSeconds2.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
        textSwitcherSeconds2.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
        textSwitcherSeconds2.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        textSwitcherSeconds2.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        textSwitcherMinutes1.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
        textSwitcherMinutes1.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));

        textSwitcherMinutes2.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
        textSwitcherMinutes2.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));

        textSwitcherHours1.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
        textSwitcherHours1.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));

        textSwitcherHours2.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
        textSwitcherHours2.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));

    }

    /**
     * The TYPE_SYSTEM_ALERT window type lets the dialog appear from a service, which has no
     * activity window to attach to.
     */
    public void stopWatchMessage() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Title").setMessage("Are you sure?").create();

        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        alertDialog.show();
    }

    /**
     * Both buttons have empty handlers, so either one only closes the dialog.
     */
    public void deleteWidget() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Eliminar widget");
        builder.setMessage("¿Estás seguro de que quieres eliminar el widget?");
        builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Confirms removal of the widget. Accepting plays the explosion, stops the stopwatch and ends
     * the service after 2 s; cancelling sends the widget back to its home position.
     */
    private void showDestroyWidgetDialog(){

        SpannableString title = new SpannableString(getApplicationContext().getString(R.string.title_destroy_stopwatch));
        // Colors the whole title and message white, whatever text color the dialog theme sets.
        title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), 0);
        SpannableString message = new SpannableString(getApplicationContext().getString(R.string.destroy_stopwatch));
        message.setSpan(new ForegroundColorSpan(Color.WHITE), 0, message.length(), 0);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getApplicationContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The explosion plays before stopStopwatch resets the display. The delayed
                        // stopSelf then leads onDestroy to remove the views.
                        explodeWidget();
                        stopStopwatch();
                        // Stopped once the 2 s explosion has been seen: onDestroy removes the view
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopSelf();
                            }
                        }, 2000);
                    }
                })
                .setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel returns the widget to where onStartCommand first placed it.
                        moveToOriginalPosition();
                    }
                })
                .create();
        // The window type must be set before show(); LAYOUT_FLAG lets the dialog appear over other
        // apps from this service.
        dialog.getWindow().setType(LAYOUT_FLAG);
        dialog.show();

    }


}
