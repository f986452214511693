/*
 * Context whose system-service lookups log the requested name and, for the sensor and location
 * services, return adapters around the real managers.
 */
package app.sensor;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.SensorManager;
import android.location.LocationManager;

import java.util.HashMap;

import jp.co.ralbevex.iot.libphyd.Logger;

/**
 * 在{@link #getSystemService(String)}中用适配器包装{@link android.hardware.SensorManager}和
 * {@link android.location.LocationManager}
 */
public class SensorContextWrapper extends ContextWrapper {

    public SensorContextWrapper(Context base) {
        super(base);
    }

    public void addInfo(HashMap<String, Object> input) {
    }

    @Override
    public Object getSystemService(String name) {
        Logger.debug("ContextWrapper: getSystemService: name=" + name);

        // Callers asking for these two services get SensorManagerAdapter or
        // LocationManagerAdapter, not the platform class, so casting the result to SensorManager
        // or LocationManager throws ClassCastException.
        if (Context.SENSOR_SERVICE.equals(name)) {
            SensorManager sensorManager = (SensorManager) super.getSystemService(name);
            // Each lookup builds a new adapter around the base context's manager.
            return new SensorManagerAdapter(sensorManager);

        } else if (Context.LOCATION_SERVICE.equals(name)) {
            LocationManager locationManager = (LocationManager) super.getSystemService(name);
            return new LocationManagerAdapter(locationManager);

        } else {
            return super.getSystemService(name);
        }
    }
}
