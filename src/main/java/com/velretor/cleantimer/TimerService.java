/*
 * Runs a Timer's countdown on its own thread. Each pass of run rebuilds the TimeManager from the
 * Timer's checkpoint, fills a TimeInfo, saves both objects as JSON under "Timer" and "TimeManager"
 * in the default shared preferences, and sends the remaining time to the TimerFragment singleton.
 * pause and stop freeze the count by writing the current elapsed time into the Timer's checkpoint.
 * Resuming moves only the checkpoint time to now, so the paused span is skipped. The loop ends at
 * the first check after the Timer's running flag is cleared.
 */
package com.velretor.cleantimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.velretor.cleantimer.Fragments.TimerFragment;

public class TimerService implements Runnable {

    SharedPreferences Preferences;
    Context mContext;
    boolean mIsRunning;
    boolean mIsReset;
    Timer timer;
    TimeManager tmpTimeManager;
    
    /**
     * A single snapshot that every loop pass reuses and fills again.
     */
    TimeManager.TimeInfo tInfo;
    
    public boolean isRunning(){
        return mIsRunning;
    }
    
    public boolean isReset(){
        return mIsReset;
    }
    
    public void start(){
        Log.d("TimerService","Iniciado");
        mIsRunning = true;
        mIsReset = false;
        
        timer.setRunning(true);
    }
    
    public void stop(){

        // Clearing the running flag first makes run leave its loop at the next check. The
        // checkpoint then records elapsed time up to now, and saving both objects lets the timer
        // be rebuilt later.
        timer.setRunning(false);
        timer.setPaused(true);
        TimeManager.TimeInfo tInfo = tmpTimeManager.update();
        timer.setInstanceCreatedTime(System.currentTimeMillis());
        timer.setElapsedTimeWhenInstanceCreated(tInfo.getElapsedTime());
    
        Log.d("TimerManager to Json", tmpTimeManager.toJSON());
        Log.d("Timer to Json", timer.toJSON());
    
        Gson gson = new Gson();
        String JSON_Timer = gson.toJson(timer);
        Preferences.edit().putString("Timer", JSON_Timer).apply();
    
    
        String JSON_TimeManager = gson.toJson(tmpTimeManager);
        Preferences.edit().putString("TimeManager", JSON_TimeManager).apply();
        
        mIsRunning = false;
    }
    
    public void reset(){
        TimerFragment.getInstance().updateTimerText(0,0,0);
        mIsRunning = false;
        timer.setRunning(false);
        Thread.interrupted();
    }
    
    /**
     * Toggles the pause state. Pausing at 5000 ms elapsed stores the checkpoint (5000, now).
     * Resuming ten seconds later moves only the checkpoint time, so counting goes on from 5000 ms
     * instead of 15000 ms.
     */
    public void pause(){

        if(timer.isPaused()){
            timer.setPaused(false);
            timer.setRunning(true);
            timer.setInstanceCreatedTime(System.currentTimeMillis());
        }else{
            timer.setPaused(true);
            timer.setRunning(false);
            TimeManager.TimeInfo tInfo = tmpTimeManager.update();
            timer.setInstanceCreatedTime(System.currentTimeMillis());
            timer.setElapsedTimeWhenInstanceCreated(tInfo.getElapsedTime());
        }
    }
    
    public TimerService(Context context, Timer _timer,TimeManager _tmpTimeManager){
        this.mContext = context;
        Preferences = PreferenceManager.getDefaultSharedPreferences(context);
        tInfo = new TimeManager.TimeInfo();
        tmpTimeManager = _tmpTimeManager;
        timer = _timer;
    }
    
    /**
     * Builds a new TimeManager and Timer from hours, minutes and seconds; for example 0, 1, 30
     * gives a 90 s timer.
     */
    public TimerService(Context context, int horas, int minutos, int segundos){
        this.mContext = context;
        Preferences = PreferenceManager.getDefaultSharedPreferences(context);
        tInfo = new TimeManager.TimeInfo();
    
        tmpTimeManager = new TimeManager();
        // Setting the starting point and then the duration leaves the TimeManager configured.
        tmpTimeManager.setStartingPoint(System.currentTimeMillis());
        tmpTimeManager.setDuration(horas,minutos,segundos);
        tmpTimeManager.set_lastSyncTime(System.currentTimeMillis());
    
        timer = new Timer("Timer1",horas * 60 * 60 + minutos * 60 + segundos);
        timer.setLabel("Timer1");
        timer.setRunning(true);
        timer.setStartedWhen(tmpTimeManager.getStartingPoint());
        // tInfo is new here, so its elapsed time is 0 and the checkpoint starts at zero elapsed.
        timer.setElapsedTimeWhenInstanceCreated(tInfo.getElapsedTime());
        timer.setInstanceCreatedTime(System.currentTimeMillis());
    }

    @Override
    public void run() {
        // The loop reads the Timer's volatile running flag, so setRunning(false) from another
        // thread ends it after the current pass.
        while(timer.isRunning()) {
            // Resyncing from the Timer on each pass picks up pauses and added seconds. Elapsed
            // time is the checkpoint plus the time since instanceCreatedTime, for example 5000 +
            // 2000 = 7000 ms; while paused it stays at the checkpoint.
            tmpTimeManager.updateFromTimer(timer);
            tmpTimeManager.update(tInfo);
            
            Log.d("TimerManager to Json", tmpTimeManager.toJSON());
            Log.d("Timer to Json", timer.toJSON());

            Gson gson = new Gson();

            String JSON_Timer = gson.toJson(timer);
            Preferences.edit().putString("Timer", JSON_Timer).apply();
            Log.d("Guardado Print Timer", JSON_Timer);

            String JSON_TimeManager = gson.toJson(tmpTimeManager);
            Preferences.edit().putString("TimeManager", JSON_TimeManager).apply();
            
            if (mContext != null && TimerFragment.getInstance() != null && TimerFragment.getInstance() instanceof TimerFragment) {
                if (tInfo.getElapsedSeconds() <= timer.getTotalDurationInSeconds()) {
                    // Remaining time is split into seconds, minutes and hours. 3725 s gives 3725 %
                    // 60 = 5, (3725 / 60) % 60 = 2 and 3725 / 3600 = 1. The check for 11 holds for
                    // every pass within that whole second, so with 15 ms sleeps
                    // updateTextCountDown can run many times.
                    TimerFragment.getInstance().updateTimerText(tInfo.getRemainingSeconds() % 60, (tInfo.getRemainingSeconds() / 60) % 60, (tInfo.getRemainingSeconds() / 3600));
                    if (tInfo.getRemainingSeconds() == 11) {
                        TimerFragment.getInstance().updateTextCountDown();
                    }
                } else {
                    // This runs only once whole elapsed seconds pass the total duration, including
                    // any added seconds.
                    TimerFragment.getInstance().explosionCards();
                    TimerFragment.getInstance().resetTimer();
                }
            }
            
            Log.d("TimerService", "Temporizador");
    
            try {
                // A short pause between passes. An interrupt is only printed, and the loop carries
                // on.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
