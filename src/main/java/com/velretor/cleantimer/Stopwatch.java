package com.velretor.cleantimer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Stopwatch {
    private long initialTime; // in milliseconds
    private long elapsedTime; // in milliseconds
    private long lastSyncTime;
    List<Laps> laps = new ArrayList<>();
    private boolean isRunning;
    private boolean isPaused;
    private boolean isStoping;

    // Getters and setters for initial and elapsed times
    public long getInitialTime() {
        return initialTime;
    }
    public void setInitialTime(long time) {
        initialTime = time;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long time) {
        elapsedTime = time;
    }

    public long getlastSyncTime() {
        return lastSyncTime;
    }

    public void setlastSyncTime(long time) {
        lastSyncTime = time;
    }

    // Getters and setters for boolean states
    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public boolean isStoping() {
        return isStoping;
    }

    public void setStoping(boolean isStoping) {
        this.isStoping = isStoping;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    // Methods to access elapsed time components
    public int getElapsedHours() {
        return (int) (elapsedTime / 3600000);
    }

    public int getElapsedMinutes() {
        return (int) ((elapsedTime / 60000) % 60);
    }

    public int getElapsedSeconds() {
        return (int) (elapsedTime / 1000) % 60;
    }

    public int getElapsedMilliseconds() {
        return (int) (elapsedTime % 1000);
    }

    // Method to get progress percentages for hours (of 99), minutes and seconds (of 60), as the cards' bars show them
    public double getHoursProgressPercentage() {
        return getElapsedHours() * 100.0 / 99;
    }

    public double getMinutesProgressPercentage() {
        return getElapsedMinutes() * 100.0 / 60;
    }

    public double getSecondsProgressPercentage() {
        return getElapsedSeconds() * 100.0 / 60;
    }

    // Methods to control the stopwatch
    public void start() {
        if (initialTime == 0) {
            initialTime = System.currentTimeMillis();
        }
        isRunning = true;
        isPaused = false;
        isStoping = false;
    }

    public void pause() {
        isRunning = false;
        isPaused = true;
        isStoping = false;
    }

    public void stop() {
        isRunning = false;
        isPaused = false;
        isStoping = true;
    }

    public void setlap(){
        long lapTime = System.currentTimeMillis() - lastSyncTime;
        lastSyncTime = System.currentTimeMillis();
        int lapNumber = laps.size() + 1;
        laps.add(new Laps(lapNumber, lapTime));
    }

    // Method to get the laps as a JSON string
    public String getLapsAsJson() {
        Gson gson = new Gson();
        return gson.toJson(laps);
    }

    // Method to set the laps from a JSON string
    public void setLapsFromJson(String jsonLaps) {
        Gson gson = new Gson();
        laps = gson.fromJson(jsonLaps, new TypeToken<List<Laps>>() {}.getType());
    }

    // Static method to deserialize a JSON string into a Stopwatch object
    public static Stopwatch fromJSON(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Stopwatch.class);
    }

    // Method to serialize the current state of the Stopwatch to a JSON string
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


}
