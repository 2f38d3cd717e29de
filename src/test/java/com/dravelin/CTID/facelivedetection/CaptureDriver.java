package com.dravelin.CTID.facelivedetection;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.renriria.unlicensedcheck.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Drives CTIDLiveDetectActivity under Robolectric as a user in front of the phone would: made
 * camera frames and accelerometer events.
 */
public final class CaptureDriver {
    private static Sensor accelerometer;

    /**
     * Before the activity is created: a back and a front camera, an accelerometer, and prompt
     * sounds that last 100 ms.
     */
    public static void prepare() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accelerometer);
    }

    /**
     * After the activity is created: its preview surface appears, the camera starts, and the
     * phone is held upright.
     */
    public static void open(CTIDLiveDetectActivity activity) {
        SurfaceView preview = activity.findViewById(R.id.sfv_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1440);
        phone(9.8f);
    }

    /**
     * An accelerometer event with gravity along the phone's long side.
     */
    public static void phone(float gravityY) {
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, gravityY, 0}).build());
    }

    /**
     * A 640x480 NV21 preview frame whose upright, mirrored 480x640 picture shows a bright face
     * {left, top, right, bottom} on a dark background for each rectangle.
     */
    public static byte[] frame(int[]... faces) {
        byte[] data = new byte[640 * 480 * 3 / 2];
        Arrays.fill(data, 0, 640 * 480, (byte) 30);
        Arrays.fill(data, 640 * 480, data.length, (byte) 128);
        for (int[] f : faces) {
            for (int x = f[0]; x < f[2]; x++) {
                for (int y = f[1]; y < f[3]; y++) {
                    data[x * 640 + y] = (byte) 200;
                    int c = 640 * 480 + x / 2 * 640 + y / 2 * 2;
                    data[c] = (byte) 150;
                    data[c + 1] = (byte) 110;
                }
            }
        }
        return data;
    }

    /**
     * A frame of the face that fills the guide box, moved by dx, dy and grown by scale.
     */
    public static void face(CTIDLiveDetectActivity activity, int dx, int dy, float scale) {
        int w = Math.round(80 * scale), h = Math.round(185 * scale);
        activity.onPreviewFrame(frame(new int[]{250 + dx - w, 325 + dy - h, 250 + dx + w, 325 + dy + h}), null);
    }

    /**
     * The face held in the guide box, then the countdown and the first prompt.
     */
    public static void passGuide(CTIDLiveDetectActivity activity) {
        for (int i = 0; i < 5; i++) {
            face(activity, 0, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    }

    /**
     * A whole successful run of an opened capture, in the default mode; it has finished with its
     * result set when this returns. Takes about 1.5 s of real time (the sensor and the pause
     * before the second step run on real time).
     */
    public static void succeed(CTIDLiveDetectActivity activity) throws InterruptedException {
        passGuide(activity);
        // Step 1 (请上下小幅晃动手机): the phone goes up and down a little, the face moves up.
        for (float y : new float[]{9.8f, 10.8f, 11.8f, 12.3f, 11f, 10f}) {
            phone(y);
            Thread.sleep(35);
        }
        for (int dy = 0; dy <= 80; dy += 40) {
            face(activity, 0, -dy, 1);
        }
        Thread.sleep(1100);
        // Step 2: shake or nod, as the prompt asks.
        String prompt = ((TextView) activity.findViewById(R.id.txt_message)).getText().toString();
        boolean shake = prompt.equals("请缓慢摇头");
        for (int i = 0; i < 4; i++) {
            face(activity, shake ? 20 * i : 0, -80 + (shake ? 0 : 20 * i), 1);
        }
        // Step 3: the face comes closer.
        for (float scale : new float[]{1, 1, 1.1f, 1.2f}) {
            face(activity, 0, -40, scale);
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the success sound
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }
}
