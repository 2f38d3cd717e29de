/*
 * Robolectric test that the watcher maps ACTION_CLOSE_SYSTEM_DIALOGS reasons to its two callbacks
 * while watching, and hears nothing after stopWatch. The expected log shows homekey and recentapps
 * both reaching onHomePressed, lock reaching onLockPressed, and globalactions reaching neither
 * callback.
 */
package com.dravelin.CTID.utilty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeWatcherTest {
    @Test
    public void reportsHomeRecentAppsAndLockByReason() {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder heard = new StringBuilder();
        HomeWatcher watcher = new HomeWatcher(context);
        watcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                heard.append("home ");
            }

            @Override
            public void onLockPressed() {
                heard.append("lock ");
            }
        });
        watcher.startWatch();
        for (String reason : new String[]{"homekey", "recentapps", "lock", "globalactions"}) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            // Delivery goes through the main looper, so it is idled after each broadcast to keep
            // the log in send order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        watcher.stopWatch();
        // A home broadcast after stopWatch must leave the log unchanged; the exact-string
        // assertion below catches any extra entry.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("home home lock ", heard.toString());
    }
}
