/*
 * Pairs a vehicle classification with an enabled flag; the constructor overwrites both initial
 * values, so a null classification is stored and returned as null rather than the VehicleDefaults
 * value.
 */
package app.settings;

import app.vehicle.VehicleDefaults;

import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification;

public class VehicleClassSetting {
    private VehicleClassification vehicleClass = VehicleDefaults.classification;
    private boolean enabled = true;

    public  VehicleClassSetting(VehicleClassification vehicleClass, boolean enabled) {
        this.vehicleClass = vehicleClass;
        this.enabled = enabled;
    }

    public VehicleClassification getVehicleClass() {
        return vehicleClass;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
