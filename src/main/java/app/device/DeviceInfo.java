/*
 * Describes a device by manufacturer, model, build id and OS version, taken from the running
 * device's Build values or given directly. It can rate how closely another description matches
 * this one on a 0 to 4 scale.
 */
package app.device;

import android.os.Build;

import tg.Log2;

public class DeviceInfo {

	String version;
	String buildId;
	String model;
	String manufacturer;
	
	public DeviceInfo(String version, String buildId, String model,
			String manufacturer) {
		this.version = version;
		this.buildId = buildId;
		this.model = model;
		this.manufacturer = manufacturer;
	}
	
	public static DeviceInfo current() {
		return new DeviceInfo(Build.VERSION.RELEASE, Build.ID, Build.MODEL, Build.MANUFACTURER);
	}
	
	public String getBuildId() {
		return buildId;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getVersion() {
		return version;
	}
	
	/**
	 * Gives a score of how the informed device is similar to this own device.
	 * @param other Device's info to be compared.
	 * @return The score obtained by other device.
	 */
	public int score(DeviceInfo other) {
		// Levels are cumulative: each field counts only if every earlier one matched. Same
		// manufacturer (any case) and model but a different build id scores 2; a different
		// manufacturer scores 0 even if every other field matches.
		int i = this.manufacturer.equalsIgnoreCase(other.manufacturer) ? 1 : 0;
		if(i == 1 && this.model.equals(other.model))
			i = 2;
		if(i == 2 && this.buildId.equals(other.buildId))
			i = 3;
		if(i == 3 && this.version.equals(other.version))
			i = 4;
		Log2.log("AndroidModel", "Score is %s for %s compared to %s", i, this.toString(), other);
		return i;
	}
	
	@Override
	public String toString() {
		// Fields are joined with semicolons in score order, manufacturer first; a null field
		// prints as null.
		StringBuilder builder = new StringBuilder();
		builder.append(manufacturer);
		builder.append(';');
		builder.append(model);
		builder.append(';');
		builder.append(buildId);
		builder.append(';');
		builder.append(version);
		return builder.toString();		
	}

}
