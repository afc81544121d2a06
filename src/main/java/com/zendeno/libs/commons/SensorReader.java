/*
 * Keeps the most recent SensorEvent of every sensor type on the device, so callers can poll
 * current readings as strings. start registers one listener per sensor at the fastest rate, and
 * each listener writes its event into the shared sensorValues map keyed by sensor type; stop
 * unregisters them. The getters read that map and return null until a first event of their type
 * has arrived. start must run before stop, because only start creates the listener list and
 * obtains the SensorManager.
 */
package com.zendeno.libs.commons;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zendeno.libs.core.WDCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SensorReader {

    /**
     * Keyed by sensor type, not by sensor, so when a device has two sensors of one type the latest
     * event from either replaces the other.
     */
    public HashMap<Integer,SensorEvent> sensorValues = new HashMap<Integer,SensorEvent>();
    private ArrayList<SensorEventListener> sensorListeners;
    private SensorManager sensorManager;
    private boolean running = false;

    public SensorReader() {
    }

    /**
     * running is set even if no SensorManager is found, in which case nothing is registered.
     */
    public void start() {
        running = true;
        final SensorReader sensorReader = this;
        Context context = WDCore.getInstance().getApplicationContext();
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            sensorListeners = new ArrayList<SensorEventListener>();
            for (Sensor sensor : deviceSensors) {
                // type is captured on each loop pass, so each listener files its events under its
                // own sensor's type.
                final int type = sensor.getType();
                SensorEventListener sensorEventListerner = new  SensorEventListener() {
                    @Override
                    public final void onAccuracyChanged(Sensor sensor, int accuracy) { }
                    @Override
                    public final void onSensorChanged(SensorEvent event) {
                        sensorReader.sensorValues.put(type, event);
                    }
                };
                sensorListeners.add(sensorEventListerner);
                sensorManager.registerListener(sensorEventListerner,sensor,SensorManager.SENSOR_DELAY_FASTEST);
            }
        }

    }

    /**
     * Unregisters each listener but leaves sensorValues as it is, so the getters keep returning
     * the last readings after stop.
     */
    public void stop() {
        running = false;
        for(SensorEventListener listener : sensorListeners) {
            sensorManager.unregisterListener(listener);
        }
    }
    
    public boolean isRunning() {
        return running;
    }

    /**
     * Each getter returns one entry of the stored event's values as text. Light, pressure,
     * humidity, ambient temperature and proximity use values[0], while the magnetic field and
     * gravity getters return x, y and z from values[0], [1] and [2].
     */
    public String getLight() {
        String sLightValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_LIGHT);
        if (eventData!=null) {
            sLightValue = String.valueOf(eventData.values[0]);
        }
        return sLightValue;
    }

    public String getPressure() {
        String sPressureValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_PRESSURE);
        if (eventData!=null) {
            sPressureValue = String.valueOf(eventData.values[0]);
        }
        return sPressureValue;
    }

    public String getHumidity() {
        String sHumidityValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_RELATIVE_HUMIDITY);
        if (eventData!=null) {
            sHumidityValue = String.valueOf(eventData.values[0]);
        }
        return sHumidityValue;
    }

    public String getAmbientTemperature() {
        String sAmbientTemperatureValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_AMBIENT_TEMPERATURE);
        if (eventData!=null)
        {
            sAmbientTemperatureValue = String.valueOf(eventData.values[0]);
        }
        return sAmbientTemperatureValue;
    }

    public String getProximity() {
        String sProximityValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_PROXIMITY);
        if (eventData!=null)
        {
            sProximityValue = String.valueOf(eventData.values[0]);
        }
        return sProximityValue;
    }

    public String getMagneticX() {
        String sMagneticXValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_MAGNETIC_FIELD);
        if (eventData!=null)
        {
            sMagneticXValue = String.valueOf(eventData.values[0]);
        }
        return sMagneticXValue;
    }

    public String getMagneticY() {
        String sMagneticYValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_MAGNETIC_FIELD);
        if (eventData!=null)
        {
            sMagneticYValue = String.valueOf(eventData.values[1]);
        }
        return sMagneticYValue;
    }

    public String getMagneticZ() {
        String sMagneticZValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_MAGNETIC_FIELD);
        if (eventData!=null)
        {
            sMagneticZValue = String.valueOf(eventData.values[2]);
        }
        return sMagneticZValue;
    }

    public String getGravityX() {
        String sGravityXValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_GRAVITY);
        if (eventData!=null)
        {
            sGravityXValue = String.valueOf(eventData.values[0]);
        }
        return sGravityXValue;
    }

    public String getGravityY() {
        String sGravityYValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_GRAVITY);
        if (eventData!=null)
        {
            sGravityYValue = String.valueOf(eventData.values[1]);
        }
        return sGravityYValue;
    }

    public String getGravityZ() {
        String sGravityZValue = null;
        SensorEvent eventData = sensorValues.get(Sensor.TYPE_GRAVITY);
        if (eventData!=null)
        {
            sGravityZValue = String.valueOf(eventData.values[2]);
        }
        return sGravityZValue;
    }

    /**
     * Negates the TYPE_ORIENTATION azimuth and brings it into 0..360 by adding 720 and taking the
     * remainder. An azimuth of 90 gives (-90 + 720) % 360 = 270, and 0 stays 0.
     */
    public String getCompassHeading() {
        String sMagneticValue = null;
        SensorEvent eventMagData = sensorValues.get(Sensor.TYPE_ORIENTATION);
        if (eventMagData!=null)
        {
            int invert = -1;
            float h = eventMagData.values[0] * invert;
            float heading = (h + 720) % 360;
            sMagneticValue = String.valueOf(heading);
        }
        return sMagneticValue;
    }
}
