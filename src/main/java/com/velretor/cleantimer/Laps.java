package com.velretor.cleantimer;

// Una vuelta del cronómetro: su número y su duración en milisegundos
public class Laps {
    private int lapNumber;
    private long lapTime;

    public Laps(int lapNumber, long lapTime) {
        this.lapNumber = lapNumber;
        this.lapTime = lapTime;
    }

    public int getLapNumber() {
        return lapNumber;
    }

    public long getLapTime() {
        return lapTime;
    }
}
