/*
 * Abstracts sensor lookup and listener registration, passing sensors around as opaque SensorToken
 * values.
 */
package app.sensor;

import android.hardware.SensorEventListener;

public interface SensorAdapter {

    SensorToken createSensor(int type);

    void register(SensorEventListener listener, SensorToken sensorToken, int samplingRate);


    void unregister(SensorEventListener listener, SensorToken sensorToken);
}
