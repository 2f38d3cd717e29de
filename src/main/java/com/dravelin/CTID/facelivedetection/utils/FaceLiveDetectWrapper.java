package com.dravelin.CTID.facelivedetection.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.facedetectv1small.LiveDetect;

/**
 * 活体检测封装：每帧先找人脸，只有一张人脸时再交给动作检测
 */
public class FaceLiveDetectWrapper implements SensorEventListener {
    private static final int MIN_FACE_SIZE = 40;
    // 手机自身加速度偏离重力超过此值时，视为手机在动
    private static final float PHONE_MOVING = 1.5f;

    /**
     * The wrapper last initialised; setStartSensor works on it.
     */
    private static FaceLiveDetectWrapper current;

    private final FaceDetect faceDetect = new FaceDetect();
    private final LiveDetect liveDetect = new LiveDetect();
    private SensorManager sensorManager;
    private int imageWidth;
    private int imageHeight;
    private int validFrameNum = 3;
    private volatile boolean phoneMoving;

    public static class LiveDetectParamStruct {
        public int imageWidth;
        public int imageHeight;
        public int ProcessMaxFrames;
        public int MaxEyeDis;
    }

    public static class RetValueFromAlgo {
        public int statusSign;
        public int faceNum;
        public int statusSign3D;
        public int statusSkinColor;
        public LiveDetect.THIDMovementLiveState movementLiveState;
    }

    /**
     * @param methods method, minimum and maximum eye distance, two further limits, valid frame
     *                count, final flag (as initSdk builds them)
     * @return 0 on success
     */
    public int liveDetectInit(Context context, LiveDetectParamStruct param, int[] methods) {
        setStartSensor(false);
        current = this;
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        imageWidth = param.imageWidth;
        imageHeight = param.imageHeight;
        int ret = faceDetect.THIDInitFaceDetect();
        if (ret != 0) {
            return ret;
        }
        ret = liveDetect.THIDInitLiveDetect(imageWidth, imageHeight, param.ProcessMaxFrames);
        return ret != 0 ? ret : liveDetectSetMethod(methods);
    }

    /**
     * Starts the step methods[0]; a full array also sets the valid frame count (methods[5]).
     */
    public int liveDetectSetMethod(int[] methods) {
        if (methods.length > 5) {
            validFrameNum = methods[5];
        }
        return liveDetect.THIDSetLiveMethod(methods[0], validFrameNum);
    }

    /**
     * Detects the faces of one imageWidth x imageHeight NV21 frame into rects (points get their
     * centres) and, for a single face, runs the current step on it.
     */
    public int liveDetecting(byte[] nv21, RetValueFromAlgo ret, FaceDetect.THIDFaceRect[] rects, PointF[] points) {
        int[] faceNum = {rects.length};
        // NV21 starts with the luminance plane, which is the gray image.
        faceDetect.THIDFaceDetectVer(1, nv21, imageWidth, imageHeight, new Rect(0, 0, imageWidth, imageHeight),
                MIN_FACE_SIZE, imageWidth, rects, faceNum);
        ret.faceNum = faceNum[0];
        for (int i = 0; i < faceNum[0] && i < points.length; i++) {
            points[i].set((rects[i].left + rects[i].right) / 2f, (rects[i].top + rects[i].bottom) / 2f);
        }
        ret.statusSign = ret.statusSign3D = ret.statusSkinColor = LiveDetect.THIDMovementLiveState.NoError.ordinal();
        ret.movementLiveState = LiveDetect.THIDMovementLiveState.NoError;
        if (ret.faceNum != 1) {
            return 0;
        }
        // While the sensor input is on, a frame taken as the phone itself moves shows no head
        // movement and is not counted.
        if (phoneMoving) {
            ret.statusSign = LiveDetect.THIDMovementLiveState.Detecting.ordinal();
            ret.movementLiveState = LiveDetect.THIDMovementLiveState.Detecting;
            return 0;
        }
        int[] status = new int[3];
        ret.movementLiveState = liveDetect.THIDLiveDetect(nv21,
                new int[]{rects[0].left, rects[0].top, rects[0].right, rects[0].bottom}, status);
        ret.statusSign = status[0];
        ret.statusSign3D = status[1];
        ret.statusSkinColor = status[2];
        return 0;
    }

    /**
     * Turns the gravity sensor input of the wrapper last initialised on or off.
     */
    public static void setStartSensor(boolean start) {
        FaceLiveDetectWrapper wrapper = current;
        if (wrapper == null || wrapper.sensorManager == null) {
            return;
        }
        wrapper.phoneMoving = false;
        if (start) {
            Sensor sensor = wrapper.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                wrapper.sensorManager.registerListener(wrapper, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        } else {
            wrapper.sensorManager.unregisterListener(wrapper);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        phoneMoving = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > PHONE_MOVING;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
