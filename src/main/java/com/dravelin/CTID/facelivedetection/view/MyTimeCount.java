package com.dravelin.CTID.facelivedetection.view;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Countdown timer
 */
public class MyTimeCount {
    private int timeSize = 10 * 1000;// Default total time
    private int time = 1 * 1000;// Default callback time
    public int unFinished = 0;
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
        this.unFinished = (int) Math.floor(timeSize / 1000);
    }

    /**
     * Start the countdown
     */
    public void startTimer() {
        // Any running Timer is cancelled first, because a cancelled Timer cannot be scheduled
        // again.
        stopTimer();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (unFinished > 0) {
                        // An interval under 1000 ms subtracts 0. A 2000 ms step from 5 goes 5, 3,
                        // 1, -1, and the next tick clamps to 0 and stops.
                        unFinished -= (int) Math.floor(time / 1000);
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
    public void stopTimer() {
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
