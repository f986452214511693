/*
 * Implements SensorAdapter on an Android SensorManager, turning sensor types into SensorHandle
 * tokens and unwrapping them on register and unregister.
 */
package app.sensor;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorManagerAdapter implements SensorAdapter {

    private final SensorManager manager;

    public SensorManagerAdapter(SensorManager manager) {
        this.manager = manager;
    }

    @Override
    public SensorToken createSensor(int type) {
        // getDefaultSensor gives null when no sensor of that type exists, so the token can hold
        // null.
        return new SensorHandle(manager.getDefaultSensor(type));
    }

    @Override
    public void unregister(SensorEventListener listener, SensorToken sensorToken) {
        // Only tokens made by createSensor work here; any other SensorToken implementation throws
        // ClassCastException.
        SensorHandle sensorHandle = (SensorHandle) sensorToken;
        manager.unregisterListener(listener, sensorHandle.sensor);
    }

    @Override
    public void register(SensorEventListener listener, SensorToken sensorToken, int samplingRate) {
        SensorHandle sensorHandle = (SensorHandle) sensorToken;
        manager.registerListener(listener, sensorHandle.sensor, samplingRate);
    }
}
