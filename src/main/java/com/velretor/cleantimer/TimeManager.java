/*
 * Measures how far a countdown has run by adding up the wall-clock milliseconds between successive
 * syncs, and adds nothing while paused. It counts as configured once both a duration and a
 * starting point are set, in either order. updateFromTimer loads the saved checkpoint from a
 * Timer, and update then copies elapsed time and duration into a TimeInfo snapshot, which turns
 * them into elapsed and remaining units. Gson serializes the whole object for storage.
 */
package com.velretor.cleantimer;

import com.google.gson.Gson;

public class TimeManager {
    
    /**
     * _lastSyncTime is the wall-clock millisecond of the last sync, and _elapsedTime is the
     * running total of counted milliseconds.
     */
    private long  _lastSyncTime = 0, _elapsedTime = 0;
    /**
     * The MIN_VALUE initial values mean "not set yet"; setDuration and setStartingPoint test for
     * them to decide isConfigured.
     */
    private int durationInSeconds = Integer.MIN_VALUE;
    private long startingPoint = Long.MIN_VALUE;
    private boolean isConfigured = false;
    private boolean paused = false;

    public TimeManager() {
        
    }
    
    public TimeManager(Timer timer) {
        updateFromTimer(timer);
    }
    
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public long getStartingPoint(){
        return startingPoint;
    }
    
    public int getDurationInSeconds() {
        return durationInSeconds;
    }
    
    /**
     * While running, adds the time since the last sync, so a sync at 1000 and a call at 1250 add
     * 250 ms. While paused it only moves the sync point, so the paused span is not counted later.
     * tInfo may be null.
     */
    public void update(final TimeInfo tInfo) {
        if (!paused) {
            final long time_now = System.currentTimeMillis();
            _elapsedTime +=  time_now - _lastSyncTime;
            _lastSyncTime = time_now;
            if (tInfo != null) {
                tInfo._elapsedTime = _elapsedTime;
                tInfo.durationInSeconds = durationInSeconds;
            }
        } else {
            // Paused, so "re-sync" elapsed time so tInfo gets same data as in timer
            _lastSyncTime = System.currentTimeMillis();
            if (tInfo != null) {
                tInfo._elapsedTime = _elapsedTime;
                tInfo.durationInSeconds = durationInSeconds;
            }
        }
    }
    
    public void setDuration(final int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
        // Becomes configured only if a starting point already exists; setStartingPoint makes the
        // same check the other way round, so the call order does not matter.
        if (this.startingPoint != Long.MIN_VALUE) {
            this.isConfigured = true;
        }
    }
    
    public void setDuration(final int hours, final int minutes, final int seconds) {
        // For example, 1 h, 2 min and 3 s gives 3600 + 120 + 3 = 3723 seconds.
        final int durationInSeconds = hours * 60 * 60 + minutes * 60 + seconds;
        setDuration(durationInSeconds);
    }
    
    public void pauseOn() {
        paused = true;
    }
    
    public void pauseOff() {
        paused = false;
    }
    
    public void setStartingPoint(final long pStartingPoint) {
        this.startingPoint = pStartingPoint;
        // Syncing to the start and zeroing elapsed makes the first update count from the starting
        // point.
        this._lastSyncTime = pStartingPoint;
        _elapsedTime = 0;
        if (this.durationInSeconds != Integer.MIN_VALUE) {
            this.isConfigured = true;
        }
    }
    
    public boolean isConfigured() {
        return this.isConfigured;
    }
    
    public void set_lastSyncTime(long time){
        this._lastSyncTime = time;
    }
    
    public void set_elapsedTime(long time){
        this._elapsedTime = time;
    }
    
    public boolean isRunning() {
        return !paused && isConfigured();
    }
    
    public boolean isPaused() {
        return paused;
    }
    
    /**
     * The order matters, because setStartingPoint zeroes elapsed time and resets the sync point.
     * The two setters after it must run later so that the Timer's saved checkpoint overwrites
     * those values.
     */
    public void updateFromTimer(Timer mTimer) {
        setDuration(mTimer.getTotalDurationInSeconds());
        setStartingPoint(mTimer.getStartedWhen());
        set_elapsedTime(mTimer.getElapsedTimeWhenInstanceCreated());
        set_lastSyncTime(mTimer.getInstanceCreatedTime());
        if(mTimer.isPaused()){
            pauseOn();
        }else{
            pauseOff();
        }
    }
    
    public TimeInfo update() {
        final TimeInfo tInfo = new TimeInfo();
        update(tInfo);
        return tInfo;
    }
    
    
    // Snapshot of elapsed time and duration filled in by update()
    public static class TimeInfo {
        
        public long _elapsedTime = 0;
        public int durationInSeconds = Integer.MIN_VALUE;
        
        /**
         * Remaining time is worked out in whole seconds: elapsed milliseconds are truncated to
         * seconds and taken from the duration. For a duration of 3725 s and 30500 ms elapsed, that
         * gives 3725 - 30 = 3695 s, which is 1 h here and 61 total minutes below, not a
         * minute-of-hour value.
         */
        public int getRemainingHours() {
            return (int) (durationInSeconds - _elapsedTime / 1000) / 3600;
        }
        
        public int getRemainingMinutes() {
            return (int) (durationInSeconds - _elapsedTime / 1000) / 60;
        }
        
        public int getRemainingSeconds() {
            return (int) (durationInSeconds - _elapsedTime / 1000);
        }
        
        /**
         * The result is in milliseconds, for example 60 s × 1000 - 30500 = 29500.
         */
        public long getRemainingTime() { return durationInSeconds * 1000 - _elapsedTime; }
        
        public int getElapsedHours() {
            return (int) (_elapsedTime / 1000 / 3600);
        }
        
        public int getElapsedMinutes() {
            return (int) (_elapsedTime / 1000 / 60);
        }
        
        public int getElapsedSeconds() {
            return (int) (_elapsedTime / 1000);
    
        }
    
        public int getElapsedSecondsTest() {
            return (int) (_elapsedTime / 1000);
    
        }
        
        public long getElapsedTime() {
            return _elapsedTime;
        }
        
        /**
         * Returns a fraction, not a value times 100, for example 30000 / 60000 = 0.5. It goes past
         * 1 once elapsed time exceeds the duration.
         */
        public double getProgressPercentage() {
            return (double)_elapsedTime / (double)(durationInSeconds * 1000);
        }
        
    }
    
}
