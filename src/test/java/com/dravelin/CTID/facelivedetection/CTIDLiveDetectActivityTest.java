/*
 * Robolectric tests for the face liveness capture screen, driven through CaptureDriver with made
 * camera frames, accelerometer events and advances of main-looper time. Each run starts the
 * activity, opens its preview and passes the guide box. It then either completes the prompted
 * motions or produces one kind of failure. Either way the activity must be finishing with
 * RESULT_OK and a "result" bundle, and the assertions read the pass flag, the reason code and the
 * image extras from that bundle.
 */
package com.dravelin.CTID.facelivedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.renriria.unlicensedcheck.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CTIDLiveDetectActivityTest {
    /**
     * Reassigned by each start(), so every failure case checks a fresh activity.
     */
    private CTIDLiveDetectActivity activity;

    @Before
    public void setUp() {
        // Camera infos, the accelerometer and the clip length must exist before any activity is
        // built, hence @Before.
        CaptureDriver.prepare();
    }

    // Started for a result as a screen starts it, with its camera preview running.
    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CTIDLiveDetectActivity.class);
        activity = Robolectric.buildActivity(CTIDLiveDetectActivity.class, intent).setup().get();
        CaptureDriver.open(activity);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Bundle result() {
        // Failures and success both come back as RESULT_OK; the outcome is carried only by
        // check_pass and mBadReason in the bundle.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getBundleExtra("result");
    }

    @Test
    public void captureFromMadeFramesEndsInSuccess() throws InterruptedException {
        start();
        CaptureDriver.phone(5f); // tilted: the user is asked to hold the phone upright
        assertEquals("请保持您的手机竖直", text(R.id.iiiumine_tv_s));
        CaptureDriver.phone(9.8f);
        // Holding the face in the guide box and running the countdown brings up the first motion
        // prompt.
        CaptureDriver.passGuide(activity);
        assertEquals("请上下小幅晃动手机", text(R.id.txt_message));
        CaptureDriver.succeed(activity);
        Bundle result = result();
        assertTrue(result.getBoolean("check_pass"));
        // A successful run carries reason code 000.
        assertEquals("000", result.getString("mBadReason"));
        byte[] picture = result.getByteArray("encryption");
        // The encryption extra must hold bytes that BitmapFactory can decode into a picture.
        assertNotNull(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        assertNotNull(result.getByteArray("pic_thumbnail"));
    }

    @Test
    public void failuresEndWithTheirCodes() {
        // Two boxes {left, top, right, bottom} side by side in the 480x640 upright picture, each
        // 160 by 370, the same size as the guide-box face the driver draws.
        int[] left = {20, 140, 180, 510}, right = {300, 140, 460, 510};
        // Each case pairs an expected reason code with a scenario; a back press ends with the same
        // code as a jumping face.
        String[][] cases = {{"001", "face leaves"}, {"002", "two faces"}, {"003", "face jumps"}, {"003", "back"}};
        for (String[] c : cases) {
            start();
            CaptureDriver.passGuide(activity);
            // At most nine frames or key presses; the loop stops once the activity is finishing,
            // so later input does not reach a closed screen.
            for (int i = 0; i < 9 && !activity.isFinishing(); i++) {
                if (c[1].equals("face leaves")) {
                    activity.onPreviewFrame(CaptureDriver.frame(), null);
                } else if (c[1].equals("two faces")) {
                    activity.onPreviewFrame(CaptureDriver.frame(left, right), null);
                } else if (c[1].equals("face jumps")) {
                    // Alternates dy between 0 and 150, so the face jumps 150 pixels between
                    // consecutive frames.
                    CaptureDriver.face(activity, 0, i % 2 == 0 ? 0 : 150, 1);
                } else {
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            }
            Bundle result = result();
            assertFalse(c[1], result.getBoolean("check_pass"));
            assertEquals(c[1], c[0], result.getString("mBadReason"));
        }
    }
}
