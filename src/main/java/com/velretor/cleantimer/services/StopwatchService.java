/*
 * Keeps a stopwatch running on a background thread and saves its state as JSON in the default
 * SharedPreferences under "stopwatch", so a later start picks up from the saved value. onCreate
 * restores or creates the Stopwatch and, on Android O and later, moves the service to the
 * foreground. Clients bind through RunServiceBinder to reach the instance and then call
 * startStopwatch, pauseStopwatch and stopStopwatch. startStopwatch launches a thread running
 * run(), which recomputes the elapsed time about every 15 ms and writes it back. The pause and
 * stop methods synchronize on the service, as does the loop's write block, so they share one lock.
 * Laps are stored separately under "laps".
 */
package com.velretor.cleantimer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velretor.cleantimer.R;
import com.velretor.cleantimer.Stopwatch;

public class StopwatchService extends Service implements Runnable {
    /**
     * Application context set in onCreate and used to open the default preferences.
     */
    public Context context;
    public Stopwatch stopwatch;
    SharedPreferences preferences;

    private static final String TAG  = StopwatchService.class.getSimpleName();
    private static final String STOPWATCH_KEY = "stopwatch";
    private static final int NOTIFICATION_ID = 1;
    private final IBinder serviceBinder = new RunServiceBinder();
    /**
     * Service-level flag that stops startStopwatch from launching a second loop thread. It is set
     * after the thread starts and cleared by pause and stop.
     */
    private boolean isStopwatchRunning;

    boolean mIsRunning;

    public boolean isStopwatchRunning() {
        return isStopwatchRunning;
    }

    //Para enlazar el servicio.
    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Binding service");
        }

        return serviceBinder;
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String stopwatch_JSON = preferences.getString(STOPWATCH_KEY,null);
        // A saved JSON state is restored; with no saved value under the key a fresh Stopwatch is
        // created.
        if(stopwatch_JSON != null) stopwatch = Stopwatch.fromJSON(stopwatch_JSON);
        else stopwatch = new Stopwatch();

        // The notification channel and foreground start happen only on Android O and later; below
        // that the service is not put in the foreground here.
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
            // Uses NOTIFICATION_ID 1, the same id that foreground() posts under, so the later
            // notification replaces this one.
            startForeground(NOTIFICATION_ID, notification);
        }

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Creating service");
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; onCreate then
     * reloads the saved JSON.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Hacer estado persistente en el servicio. Si lo mata el sistema, que lo vuelva a crear
        return START_STICKY;
    }

    /**
     * Hands in-process clients the enclosing service instance so they can call its methods
     * directly.
     */
    public class RunServiceBinder extends Binder {
        public StopwatchService getService() {
            return StopwatchService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the loop of run(); the saved stopwatch resumes from its start on the next startStopwatch
        stopwatch.setRunning(false);

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Destroying service");
        }
    }

    /**
     * Method for clients
     */
    public void foreground() {
        startForeground(NOTIFICATION_ID, createNotification());
    }

    public void startStopwatch() {
        Log.d("StopwatchService","Started");
        if(!isStopwatchRunning) {
            String stopwatch_JSON;
            // Preferences are read again here instead of reusing the Stopwatch from onCreate, so a
            // state saved by pauseStopwatch is picked up.
            stopwatch_JSON = preferences.getString(STOPWATCH_KEY,null);

            if(stopwatch_JSON != null) {
                stopwatch = Stopwatch.fromJSON(stopwatch_JSON);
                if(stopwatch.isPaused()) {
                    // Moves the initial time back by the saved elapsed time so that now minus
                    // initial continues from the paused value. For example, 5000 ms paused and
                    // restarted at T gives an initial time of T-5000, and the loop reads 6000 at
                    // T+1000.
                    stopwatch.setInitialTime(System.currentTimeMillis() - stopwatch.getElapsedTime());
                    stopwatch.start();
                }
                else {
                    // The saved initial time is kept, so elapsed time counts real time from the
                    // original start, including any time the service was not running.
                    stopwatch.start();
                }
            }
            else {
                stopwatch = new Stopwatch();
                stopwatch.setInitialTime(System.currentTimeMillis());
                stopwatch.start();
            }

            // The new thread runs run(), whose loop lasts only while stopwatch.isRunning() reports
            // true.
            Thread mt = new Thread(this);
            mt.start();

            isStopwatchRunning = true;
        } else Log.e(TAG,"startStopwatch request for an already running timer");
    }

    /**
     * Shares the service lock with the loop's write block, so no loop iteration can interleave
     * with this pause and its save.
     */
    public synchronized void pauseStopwatch() {
        Log.d("StopwatchService","Paused");
        isStopwatchRunning = false;
        stopwatch.pause();

        SharedPreferences.Editor edit = preferences.edit();

        String stopwatch_JSON = stopwatch.toJSON();

        edit.putString(STOPWATCH_KEY,stopwatch_JSON);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        edit.apply();
    }

    public synchronized void stopStopwatch() {
        Log.d("StopwatchService","Stop");
        // Works on a running or a paused stopwatch. Removing the key makes the next startStopwatch
        // create a new Stopwatch from the current time.
        if(isStopwatchRunning || stopwatch.isPaused()) {
            stopwatch.setRunning(false);
            isStopwatchRunning = false;

            SharedPreferences.Editor edit = preferences.edit();
            edit.remove(STOPWATCH_KEY);
            edit.apply();
        } else Log.e(TAG,"stopWatch request for a stopwatch that isn't running");
    }

    public void run() {
        // Mientras corre, actualiza el tiempo transcurrido y lo guarda en las preferencias
        while(stopwatch.isRunning()){
            synchronized (this) {
                // A pause or stop since the check above keeps what it saved
                if (!stopwatch.isRunning()) break;
                // Elapsed time is wall clock minus initial time; for example, initial 1000 and now
                // 4500 give 3500 ms.
                stopwatch.setElapsedTime(System.currentTimeMillis() - stopwatch.getInitialTime());
                stopwatch.setlastSyncTime(stopwatch.getElapsedTime());

                // The state is saved on every iteration, roughly every 15 ms plus the work of the
                // loop.
                SharedPreferences.Editor edit = preferences.edit();

                String stopwatch_JSON = stopwatch.toJSON();

                edit.putString(STOPWATCH_KEY,stopwatch_JSON);
                edit.apply();
            }


            // Hours, minutes and seconds are joined with no separator.
            Log.d("Tiempo transcurrido",
                    String.valueOf(stopwatch.getElapsedHours()) +
                    String.valueOf(stopwatch.getElapsedMinutes()) +
                    String.valueOf(stopwatch.getElapsedSeconds()) );

            try {
                // An interrupt only prints its stack trace; the loop keeps going as long as the
                // stopwatch is running.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Laps go to their own "laps" key, so stopStopwatch, which removes only "stopwatch", leaves
     * them in place.
     */
    public void saveLaps() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("laps",stopwatch.getLapsAsJson());
        edit.apply();
    }

    /**
     * Returns the live object that the loop thread is also updating.
     */
    public Stopwatch getStopwatch() {
        return stopwatch;
    }

    public void background() {
        // true also removes the foreground notification.
        stopForeground(true);
    }

    private Notification createNotification() {

        // Channel id differs from the "my_app" channel created in onCreate. Creating a channel
        // that already exists with the same values has no effect.
        String NOTIFICATION_CHANNEL_ID = "Channel_02";

        String channelName = "Channel human readable title";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(chan);

        Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setContentText("El Stopwatch está corriendo")
                .setContentTitle("Clean Timer - Stopwatch").setSmallIcon(R.drawable.ic_cleantimer).build();
        return notification;
    }
}
