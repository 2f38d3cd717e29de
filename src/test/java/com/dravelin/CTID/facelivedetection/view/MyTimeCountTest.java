/*
 * Plain JUnit check that a one-second countdown, once finished, runs again when started a second
 * time; its unFinished field reads 1 right after start and must reach 0.
 */
package com.dravelin.CTID.facelivedetection.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyTimeCountTest {

    @Test
    public void aFinishedCountdownCountsAgainWhenStarted() throws InterruptedException {
        MyTimeCount count = new MyTimeCount(1000, 1000);
        count.start();
        countedOut(count);
        count.start();
        assertEquals(1, count.unFinished);
        countedOut(count);
    }

    private static void countedOut(MyTimeCount count) throws InterruptedException {
        // Polls for up to 3 s in 10 ms steps.
        for (int i = 0; i < 300 && count.unFinished > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, count.unFinished);
    }
}
