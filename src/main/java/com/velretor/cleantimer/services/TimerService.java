/*
 * Runs a timer model on a background thread and, separately, measures a plain start-to-end
 * interval in seconds. onStartCommand or start builds a Timer of 28800 seconds (8 hours) together
 * with a TimeManager. A thread then loops about every 15 ms, turning the timer into a TimeInfo
 * that it feeds to tmpTimeManager and stores in tInfo for getTimeInfo. stop snapshots the elapsed
 * time and ends the loop, while reset and onDestroy end it only through the timer's running flag.
 * startTimer, stopTimer and elapsedTime use only startTime and endTime and never touch the Timer.
 */
package com.velretor.cleantimer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.TimeManager;
import com.velretor.cleantimer.Timer;

public class TimerService extends Service implements Runnable {
    /**
     * timer, tmpTimeManager and tInfo are replaced by initTimer and are read and written by both
     * the loop thread and client calls.
     */
    public Timer timer;
    public TimeManager tmpTimeManager;
    public TimeManager.TimeInfo tInfo;

    private static final String TAG  = TimerService.class.getSimpleName();
    private final IBinder serviceBinder = new RunServiceBinder();
    private static final int NOTIFICATION_ID = 1;

    /**
     * Set by start before the loop thread exists and cleared by stop and reset; while true, start
     * and onStartCommand do nothing.
     */
    boolean mIsRunning;
    boolean mIsReset;

    public boolean isRunning() {
        return mIsRunning;
    }
    public boolean isReset() {
        return mIsReset;
    }

    /**
     * Wall-clock milliseconds used only by startTimer, stopTimer and elapsedTime.
     */
    private long startTime;
    private long endTime;
    private boolean isTimerRunning;


    public boolean isTimerRunning() {
        return isTimerRunning;
    }

    public class RunServiceBinder extends Binder {
        public TimerService getService() {
            return TimerService.this;
        }
    }

    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel chan = new NotificationChannel(
                    "my_app",
                    "MyApp",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_app");
            Notification notification = notificationBuilder
                    .setContentTitle("El temporizador está corriendo")
                    .setContentText("Clean Timer - Temporizador")
                    .setSmallIcon(R.drawable.ic_launcher_background)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Creating service");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Binding service");
        }

        return serviceBinder;
    }

    public void foreground() {
        startForeground(NOTIFICATION_ID, createNotification());
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an idle service builds a timer and loop, so repeated start intents do not launch
        // extra threads.
        if (!mIsRunning) {
            initTimer();
            start();
        }

        return START_STICKY;
    }

    /**
     * Replaces every timer object with a new one, so calling start after stop begins a fresh
     * 8-hour timer instead of resuming. 8 hours times 3600 gives the 28800 seconds passed to
     * Timer.
     */
    public void initTimer(){
        tInfo = new TimeManager.TimeInfo();
        tmpTimeManager = new TimeManager();
        tmpTimeManager.setStartingPoint(System.currentTimeMillis());
        tmpTimeManager.setDuration(8,0,0); // Duración de 8 horas
        tmpTimeManager.set_lastSyncTime(System.currentTimeMillis());

        timer = new Timer("Timer1",28800); // Total duration in seconds

        timer.setLabel("Timer1");
        timer.setRunning(true);
        timer.setStartedWhen(tmpTimeManager.getStartingPoint());
        timer.setElapsedTimeWhenInstanceCreated(tInfo.getElapsedTime());
        timer.setInstanceCreatedTime(System.currentTimeMillis());
    }

    /**
     * start calls initTimer itself, so the timer always starts from the values set there.
     */
    public void start() {
        if (mIsRunning) {
            return; // one countdown loop at a time
        }
        Log.d("TimerService","Iniciado");
        mIsRunning = true;
        mIsReset = false;
        initTimer();
        Thread mt = new Thread(this);
        mt.start();
    }

    public void stop() {
        // Clearing the running flag lets run() exit after its current iteration.
        timer.setRunning(false);
        timer.setPaused(true);
        // The elapsed time from tmpTimeManager becomes the timer's base, measured from this
        // moment.
        TimeManager.TimeInfo tInfo = tmpTimeManager.update();
        timer.setInstanceCreatedTime(System.currentTimeMillis());
        timer.setElapsedTimeWhenInstanceCreated(tInfo.getElapsedTime());

        Log.d("TimerManager to Json",tmpTimeManager.toJSON());
        Log.d("Timer to Json",timer.toJSON());
        Gson gson = new Gson();
        gson.toJson(timer);
        gson.toJson(tmpTimeManager);
        mIsRunning = false;
    }

    /**
     * Ends the loop through the running flag but, unlike stop, records no elapsed time on the
     * timer.
     */
    public void reset() {
        mIsRunning = false;
        timer.setRunning(false);
        Thread.interrupted();
    }

    public void run() {
        while(timer.isRunning()) {
            Log.d("TimerService","Temporizador");
            Log.d("TimerService","Duracion Total en segundos " + String.valueOf(timer.getTotalDurationInSeconds()));
            Log.d("TimerService","Tiempo Transcurrido desde que se creo la instancia del Temporizador " + String.valueOf(timer.getElapsedTimeWhenInstanceCreated()));

            // A new TimeManager is built from the timer on each pass. Its result replaces the
            // tInfo field, which getTimeInfo returns.
            TimeManager timeManager = new TimeManager(timer);
            tInfo = timeManager.update();

            tmpTimeManager.updateFromTimer(timer);
            tmpTimeManager.update(tInfo);

            Log.d("TimerManager to Json",tmpTimeManager.toJSON());
            Log.d("Timer to Json",timer.toJSON());
            Gson gson = new Gson();
            Log.d("Guardado Print Timer", gson.toJson(timer));
            gson.toJson(tmpTimeManager);

            Log.d("TimerService","Tiempo transcurrido en segundos " + String.valueOf(tInfo.getElapsedSeconds()));
            Log.d("TimerService","Temporizador");
            try {
                // About 15 ms between passes; an interrupt only prints its stack trace.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    public TimeManager.TimeInfo getTimeInfo() {
        return tInfo;
    }

    /**
     * Performs the same calculation as one pass of run(). The result goes into a local variable
     * and is returned, leaving the tInfo field unchanged.
     */
    public TimeManager.TimeInfo aumentar(){
        Log.d("TimerService","Temporizador");
        Log.d("TimerService","Duracion Total en segundos" + String.valueOf(timer.getTotalDurationInSeconds()));
        Log.d("TimerService","Tiempo Transcurrido desde que se creo la instancia del Temporizador" + String.valueOf(timer.getElapsedTimeWhenInstanceCreated()));

        TimeManager timeManager = new TimeManager(timer);
        TimeManager.TimeInfo tInfo = timeManager.update();

        tmpTimeManager.updateFromTimer(timer);
        tmpTimeManager.update(tInfo);

        Log.d("TimerManager to Json",tmpTimeManager.toJSON());
        Log.d("Timer to Json",timer.toJSON());
        Gson gson = new Gson();
        Log.d("Guardado Print Timer", gson.toJson(timer));
        gson.toJson(tmpTimeManager);

        Log.d("TimerService","Tiempo transcurrido en segundos " + String.valueOf(tInfo.getElapsedSeconds()));
        Log.d("TimerService","Temporizador");
        return tInfo;
    }

    public void background() {
        stopForeground(true);
    }

    private Notification createNotification() {

        // Separate from the "my_app" channel created in onCreate; foreground() reposts under the
        // same NOTIFICATION_ID, replacing the notification from onCreate.
        String NOTIFICATION_CHANNEL_ID = "my_channel_01";

        String channelName = "Channel human readable title";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(chan);

        Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setContentText("El temporizador está corriendo")
                .setContentTitle("Clean Timer - Temporizador").setSmallIcon(R.drawable.ic_launcher_background).build();
        return notification;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop is ended only when start had been called and was not stopped since.
        if (mIsRunning) {
            reset(); // ends the loop of run()
        }

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Destroying service");
        }
    }

    /**
     * A second call while already running is logged and ignored, so the first start time is kept.
     */
    public void startTimer() {
        if(!isTimerRunning) {
            startTime = System.currentTimeMillis();
            isTimerRunning = true;
        } else Log.e(TAG,"startTimer request for an already running timer");
    }

    /**
     * Records the end time only for a running interval.
     */
    public void stopTimer() {
        if(isTimerRunning) {
            endTime = System.currentTimeMillis();
            isTimerRunning = false;
        } else Log.e(TAG,"stopTimer request for a timer that isn't running");
    }

    public long elapsedTime() {

        Log.e("Service", "Hola trabajando...");
        Log.e("isTimerRunning",String.valueOf(isTimerRunning()));
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Integer division truncates to whole seconds; for example, start 10000 and end 12750 give
        // 2. After a restart, the previous endTime is older than the new startTime, so the live
        // branch measures up to the current time instead.
        if(endTime > startTime) {

            return (endTime - startTime)/1000;
        } else return (System.currentTimeMillis() - startTime)/1000;


    }

}
