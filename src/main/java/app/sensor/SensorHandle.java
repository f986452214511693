/*
 * Wraps one Sensor as a SensorToken; the package-private field lets SensorManagerAdapter read it
 * back.
 */
package app.sensor;

import android.hardware.Sensor;

public class SensorHandle implements SensorToken {

    final Sensor sensor;

    public SensorHandle(Sensor sensor) {
        this.sensor = sensor;
    }

}
