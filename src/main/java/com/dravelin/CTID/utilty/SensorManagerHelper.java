/*
 * Registers for accelerometer events at game rate when constructed and passes readings to an
 * OnShakeListener. Every event sends its y-axis value to onGraze. At most one event per 30 ms also
 * sends the magnitude of the full acceleration vector to onShake. The listener is called without a
 * null check, so setOnShakeListener must be called before events arrive. stop unregisters the
 * listener, and start registers it again.
 */
package com.dravelin.CTID.utilty;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 类名：SensorManagerHelper 描述：摇一摇辅助类
 */
public class SensorManagerHelper implements SensorEventListener {
    Calendar mCalendar;
    private int mZ;
    /**
     * The minimum number of milliseconds between two onShake reports.
     */
    private final static int UPTATE_INTERVAL_TIME = 30;

    private Sensor sensor;
    // 感应器管理器
    private SensorManager sensorManager;
    // 声明一个OnShakeListener，用来处理手机摇动
    private OnShakeListener mOnShakeListener;
    // 上下文
    private Context context;
    // x,y,z三轴
    private float lastX;
    private float lastY;
    private float lastZ;

    // 手机上一个位置时重力感应坐标
    private int mX, mY;
    // 上次检测时间
    private long lastUpdateTime;
    // 速度阈值，当摇晃速度达到这值后产生作用
    private static final int SPEED_SHRESHOLD = 3500;
    private boolean isShank = false;

    private ArrayList<Double> lastdouble = new ArrayList<Double>();
    private long lasttimestamp = 0;
    private final String TAG63 = "FaceLiveDetectSDK63";

    public SensorManagerHelper(Context context) {
        this.context = context;
        // Listening starts here, so events can begin arriving as soon as the constructor returns.
        start();
    }

    /**
     * 开始
     */
    @SuppressWarnings("deprecation")
    public void start() {

        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // With no SensorManager or no accelerometer, nothing is registered and no callbacks
        // happen.
        if (sensorManager != null) {
            // 获得重力传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // 注册
        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }

    }

    /**
     * 停止检测
     */
    public void stop() {
        // Needs a SensorManager from start, since sensorManager is used here without a null check.
        sensorManager.unregisterListener(this);
    }

    /**
     * 设置接听器
     *
     * @param listener
     */
    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    /**
     * 重力感应器感应获得变化数据
     */
    public void onSensorChanged(SensorEvent mSensorEvent) {
        // Sent for every event, before the 30 ms throttle below.
        mOnShakeListener.onGraze(mSensorEvent.values[1]);

        long currentUpdateTime = System.currentTimeMillis();
        // 距上次检测间隔过短则忽略
        if (Math.abs(currentUpdateTime - lastUpdateTime) < UPTATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentUpdateTime;

        // 获得x,y,z坐标
        float x = mSensorEvent.values[0];
        float y = mSensorEvent.values[1];
        float z = mSensorEvent.values[2];

        lastX = x;
        lastY = y;
        lastZ = z;

        // 加速度合量
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        // A device lying still reads about (0, 0, 9.81), which gives a magnitude of about 9.81,
        // mostly gravity. This value arrives as onShake's direction argument.
        mOnShakeListener.onShake(magnitude);
    }

    /**
     * Returns the one argument that is strictly larger than both others, for example (2, 5, 1)
     * gives 5. When the largest value is shared, as in (3, 3, 1), it returns 0.
     */
    public int getMaxValue(int valu1, int value2, int value3) {
        int max = 0;
        if (valu1 > value2 && valu1 > value3) {
            max = valu1;
        } else if (value2 > valu1 && value2 > value3) {
            max = value2;
        } else if (value3 > valu1 && value3 > value2) {
            max = value3;
        }
        return max;
    }

    /**
     * 摇晃监听接口
     *
     */
    public interface OnShakeListener {
        /**
         * The argument is the acceleration magnitude from onSensorChanged.
         */
        public void onShake(double direction);

        public void onGraze(float x);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 当传感器精度改变时
    }

}
