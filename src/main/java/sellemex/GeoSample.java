package sellemex;

/**
 * One position fix of LatLonInfo's ring: latitude, longitude and the time it was taken.
 */
public class GeoSample {
	private double lat;
	private double lon;
	private double time;

	public void set(double lat, double lon, double time) {
		this.lat = lat;
		this.lon = lon;
		this.time = time;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public double getTime() {
		return time;
	}

	public void reset() {
		set(0.0, 0.0, 0.0);
	}
}
