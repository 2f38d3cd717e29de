package com.dravelin.CTID.facelivedetection.view;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Countdown timer
 */
public class MyTimeCount {
    private int timeSize = 10 * 1000;// Default total time
    private int time = 1 * 1000;// Default callback time
    public volatile int unFinished = 0;
    private int timeLeft;// Milliseconds still to count
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * @param timeSize default time
     * @param time     Function callback interval
     */
    public MyTimeCount(int timeSize, int time) {
        this.timeSize = timeSize;
        this.time = time;
        // This is whole seconds by integer division. For example, 10000 ms gives 10, and 10500 ms
        // also gives 10.
        this.unFinished = timeSize / 1000;
        this.timeLeft = timeSize;
    }

    /**
     * Start the countdown
     */
    public synchronized void startTimer() {
        // Any running Timer is cancelled first, because a cancelled Timer cannot be scheduled
        // again. A countdown that has run out counts again from the full time.
        stopTimer();
        if (unFinished <= 0) {
            timeLeft = timeSize;
            unFinished = timeSize / 1000;
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (unFinished > 0) {
                        // Counted in milliseconds, so an interval under 1000 ms also gets there. A
                        // 2000 ms step from 5 goes 5, 3, 1, 0 and the next tick stops.
                        timeLeft -= time;
                        unFinished = Math.max(0, timeLeft / 1000);
                    } else {
                        // The countdown is over.
                        unFinished = 0;
                        stopTimer();
                    }
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            // The first tick comes one interval after start, not at once.
            mTimer.schedule(mTimerTask, time, time);
        }

    }

    /**
     * Stop timer
     */
    public synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void cancel() {
        stopTimer();
    }

    public void start() {
        startTimer();
    }

}
