/*
 * Holds the saved state of one countdown: its label, a base duration plus seconds added later, a
 * start time, and a checkpoint pair of elapsed milliseconds and the wall-clock time they were
 * taken. TimeManager resumes counting from that pair. Gson converts it to and from the JSON that
 * TimerService keeps in shared preferences. getRingtoneUri picks a playable sound through a chain
 * of fallbacks and stores the choice in the object.
 */
package com.velretor.cleantimer;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.velretor.cleantimer.utils.PreferencesManager;

public class Timer {
    
    private String label, ringtoneUri;
    /**
     * secondsPostAdded is kept apart from the base duration so that getTotalDurationInSeconds can
     * combine them. mID stays -1 until setID is called.
     */
    private int durationInSeconds, secondsPostAdded = 0, mID = -1;
    // Read by the countdown loop of TimerService on its own thread
    private volatile boolean isPaused, isRunning;
    /**
     * elapsedTimeWhenInstanceCreated is the elapsed milliseconds up to instanceCreatedTime.
     * TimeManager.updateFromTimer restores its count from this pair and adds the time since
     * instanceCreatedTime.
     */
    private long startedWhen, elapsedTimeWhenInstanceCreated, instanceCreatedTime;
    
    /**
     * Copies every field one by one. The ringtone string is shared, which is harmless because
     * strings are immutable.
     */
    public Timer(final Timer timerInstance) {
        this.label = timerInstance.label;
        this.startedWhen = timerInstance.startedWhen;
        this.durationInSeconds = timerInstance.durationInSeconds;
        this.isPaused = timerInstance.isPaused;
        this.isRunning = timerInstance.isRunning;
        this.ringtoneUri = timerInstance.ringtoneUri;
        this.elapsedTimeWhenInstanceCreated = timerInstance.elapsedTimeWhenInstanceCreated;
        this.instanceCreatedTime = timerInstance.instanceCreatedTime;
        this.secondsPostAdded = timerInstance.secondsPostAdded;
        this.mID = timerInstance.mID;
    }
    
    public Timer(String _label, int _durationInSeconds) {
        // A start of Long.MIN_VALUE uses the same "not set" marker that TimeManager uses for its
        // starting point.
        this(_label, _durationInSeconds, Long.MIN_VALUE);
    }
    
    public Timer(String _label, int _durationInSeconds, long _startedWhenInMS) {
        this.label = _label;
        this.durationInSeconds = _durationInSeconds;
        startedWhen = _startedWhenInMS;
    }
    
    public String getLabel(){
        return label;
    }
    
    public void setLabel(String newLabel) {
        label = newLabel;
    }
    
    public long getStartedWhen() {
        return startedWhen;
    }
    
    public void setStartedWhen(long startedWhenMs) {
        startedWhen = startedWhenMs;
    }
    
    /**
     * For example, a 60 s timer after addSeconds(30) reports 90.
     */
    public int getTotalDurationInSeconds() {
        return durationInSeconds + secondsPostAdded;
    }
    
    public void setDurationInSeconds(int seconds) {
        durationInSeconds = seconds;
    }
    
    public void addSeconds(int secondsToAdd) { 
        // The added seconds build up over calls and are cleared only by resetTimer.
        this.secondsPostAdded += secondsToAdd;
    }
    
    public int getSecondsPostAdded() {
        return this.secondsPostAdded;
    }
    
    public boolean isPaused() {
        return isPaused;
    }
    
    public void setPaused(boolean paused) {
        isPaused = paused;
    }
    
    public boolean isRunning() {
        return isRunning;
    }
    
    public void setRunning(boolean running) {
        isRunning = running;
    }
    
    public long getElapsedTimeWhenInstanceCreated() {
        return elapsedTimeWhenInstanceCreated;
    }
    
    public void setElapsedTimeWhenInstanceCreated(long elapsedTime) {
        elapsedTimeWhenInstanceCreated = elapsedTime;
    }
    
    public long getInstanceCreatedTime() {
        return instanceCreatedTime;
    }
    
    public void setInstanceCreatedTime(long time) {
        instanceCreatedTime = time;
    }

    public void setID(int id) {
        mID = id;
    }
    
    public int getID() {
        return mID;
    }
    
    public Uri getRingtoneUri(final Context ctx) {
        // A saved URI that RingtoneManager can no longer resolve is dropped, and the fallback
        // chain below runs instead.
        if (ringtoneUri != null && RingtoneManager.getRingtone(ctx, Uri.parse(ringtoneUri)) == null) {
            ringtoneUri = null;
        }
        if (ringtoneUri == null) {
            // Fall back to the user's default ringtone, then to the system alarm/notification/ringtone sounds
            final PreferencesManager prefsManager = new PreferencesManager(ctx);
            final String newRingtone = prefsManager.getDefaultRingtone();

            // A resolvable default from the preferences is saved and returned at once. Otherwise
            // the system defaults are tried in order: alarm, then notification, then ringtone.
            if (newRingtone != null && RingtoneManager.getRingtone(ctx, Uri.parse(newRingtone)) != null) {
                ringtoneUri = newRingtone;

                return Uri.parse(newRingtone);
            }
            
            Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            
            if (defaultRingtoneUri == null || RingtoneManager.getRingtone(ctx, defaultRingtoneUri) == null) {
                defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                
                if (defaultRingtoneUri == null || RingtoneManager.getRingtone(ctx, defaultRingtoneUri) == null) {
                    defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }
            
            // Saving the chosen default means later calls return it without repeating the search,
            // as long as it still resolves.
            ringtoneUri = defaultRingtoneUri.toString();
        }
        return Uri.parse(ringtoneUri);
    }
    
    public void setRingtoneUri(Uri uri) {
        ringtoneUri = uri.toString();
    }
    
    /**
     * Sets the checkpoint to now with zero elapsed time and drops the added seconds. Label, base
     * duration, ID and the paused or running flags stay as they are.
     */
    public void resetTimer(){
        elapsedTimeWhenInstanceCreated = 0;
        secondsPostAdded = 0;
        startedWhen = System.currentTimeMillis();
        instanceCreatedTime = startedWhen;
    }
    
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
    
    /**
     * Gson fills the fields directly from the JSON keys, which match the field names written by
     * toJSON.
     */
    public static Timer fromJSON(String jsonTimer){
        Gson gson = new Gson();
        return gson.fromJson(jsonTimer, Timer.class);
    }

    @Override
    public boolean equals(Object obj){
        // The exact class check means a subclass instance never compares equal to a Timer.
        if(obj == null || !(obj.getClass().equals(Timer.class)) ){
            return false;
        }else{
            
            Timer otherTimer = (Timer)obj;
            
            // instanceCreatedTime is not compared, so two timers that differ only in that field
            // are equal.
            if(this.isPaused != otherTimer.isPaused ||
               this.isRunning != otherTimer.isRunning ||
               this.mID != otherTimer.mID ||
               this.durationInSeconds != otherTimer.durationInSeconds ||
               this.elapsedTimeWhenInstanceCreated != otherTimer.elapsedTimeWhenInstanceCreated){

                return false;
            }
            
            if(this.label == null){
                if(otherTimer.label != null){
                    return false;
                }
            }else{
                if(!this.label.equals(otherTimer.label)){
                    return false;
                }
            }
            
            // A null ringtone equals only another null. Otherwise the string contents are
            // compared.
            if((this.ringtoneUri == null ? otherTimer.ringtoneUri != null : !this.ringtoneUri.equals(otherTimer.ringtoneUri)) ||
               this.startedWhen != otherTimer.startedWhen ||
               this.secondsPostAdded != otherTimer.secondsPostAdded){
                
                return false;
            }
            
            return true;
        
        }
    }

    
}
