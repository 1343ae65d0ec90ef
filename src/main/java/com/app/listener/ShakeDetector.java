/*
 * Turns accelerometer readings into shake events. After startListening registers this object,
 * onSensorChanged keeps a reading only when an axis passes its threshold and picks a direction
 * from x or y. At most once a second it then calls the ShakeListener and vibrates for 150 ms;
 * stopListening unregisters.
 */
package com.app.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * 摇一摇监听
 */
public class ShakeDetector implements SensorEventListener {
    public static final int STATE_IDLE = 1;
    public static final int STATE_LEFT = 2;
    public static final int STATE_RIGHT = 3;
    public static final int STATE_UP = 4;
    public static final int STATE_DOWN = 5;
    public static final int STATE_FLIP = 6;

    /** 用于监听摇一摇的类。 */
    public static interface ShakeListener {
        public void onShake(int dir);
    }

    private SensorManager sensorManager;
    private Vibrator vibrator;
    private ShakeListener listener = null;

    /** 当前的方向。 */
    private int direction = 0;

    /** 最近一次摇一摇的时间戳。 */
    private long lastShakeTime = 0;

    public ShakeDetector(Context context, ShakeListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 开始监听传感器变化
     */
    public void startListening() {
        // Registers at the normal rate; pair each call with stopListening so readings stop
        // arriving.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 停止监听传感器变化
     */
    public void stopListening() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Values include gravity, so a device lying still reads about 9.8 on z, which is under
            // 14. Example: x = 13, y = 5 passes on x and, since |x| >= |y|, gives STATE_RIGHT.
            if (Math.abs(x) > 12 || Math.abs(y) > 14 || Math.abs(z) > 14) {
                // The stronger of x and y picks the axis and its sign the direction: x gives left
                // or right, y up or down.
                if (Math.abs(x) >= Math.abs(y)) {
                    direction = x > 0 ? STATE_RIGHT : STATE_LEFT;
                } else {
                    direction = y > 0 ? STATE_UP : STATE_DOWN;
                }
                // 两次摇一摇之间至少间隔一秒
                if ((System.currentTimeMillis() - lastShakeTime) > 1000) {
                    // The timestamp moves only when a shake is reported: after one at 1000 ms, a
                    // reading at 1800 ms is dropped and one at 2100 ms is reported.
                    lastShakeTime = System.currentTimeMillis();
                    // listener must not be null here; the constructor stores whatever it was
                    // given.
                    listener.onShake(direction);
                    vibrator.vibrate(150);
                }
            }
        }
    }
}
