/*
 * Wraps the sensor service for the camera page. Each listener is registered with the device's
 * default sensor of one type at the UI rate, and unregistered from that same sensor. A device
 * without the sensor gets no registration and no error, so the listener simply receives nothing.
 */
package com.talsabex.camera.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Registers the camera page's listeners for the accelerometer and the magnetometer. */
public class SensorHelper {
    private final SensorManager sensorManager;

    public SensorHelper(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerAccelerometerListener(SensorEventListener listener) {
        register(listener, Sensor.TYPE_ACCELEROMETER);
    }

    public void registerMagneticListener(SensorEventListener listener) {
        register(listener, Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void unregisterAccelerometerListener(SensorEventListener listener) {
        // Removes the listener only from this sensor type, so its registration for the other type
        // stays.
        sensorManager.unregisterListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    }

    public void unregisterMagneticListener(SensorEventListener listener) {
        sensorManager.unregisterListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    }

    private void register(SensorEventListener listener, int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }
}
