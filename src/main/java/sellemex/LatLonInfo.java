/*
 * Derives a speed from a ring of the ten latest position fixes and keeps ten past speeds for
 * rejecting jumps. update stores each fix with a later time, waits until five fixes are held, then
 * computes the speed over the newest four. The first ten speeds fill the history unconditionally;
 * after that, a speed outside the history's range plus a margin is returned but not stored.
 */
package sellemex;

public class LatLonInfo {
	private int head;
	private double speed;
	private boolean filled;
	private int index;
	private boolean full;
	private GeoSample[] samples = new             GeoSample[ 10 ];
	private double[] speeds = new double [10];
	/**
	 * Adds the square roots of ErrorMath.weightedError for each consecutive pair among the n_past
	 * newest fixes, divides by the time between the newest and the oldest of them, then scales by
	 * 3.6.
	 */
	private double computeSpeed( int n_past )
	{
		double speed=0.0;
		int idx = head;
		if ( idx < 0 )
			return this.speed;
		double lat = samples[idx].getLat();
		double lon = samples[idx].getLon();
		double t = samples[idx].getTime();
		for (int i=1 ; i < n_past; ++i )
		{
			idx--;
			if ( idx < 0 ) 
				idx = 9;
			double lat2 = samples[idx].getLat();
			double lon2 = samples[idx].getLon();
			double m2 = ErrorMath.weightedError(lat,lon, lat2, lon2 );
			speed += Math.sqrt( m2 );
			lat = lat2;
			lon = lon2;
		}
		double dt = t - samples[idx].getTime();
		speed /= dt;
		speed *= 3.6;
		return speed;
	}
	static final double maxSpikeSlope = Math.cos( 5*Math.PI/180 );
	private static final double maxSpike_spacePerSecond = 33.3;
	private boolean isOutlier( double value )
	{
		double max = speeds[0];
		double min = speeds[0];
		for (int i = 1; i< 10; ++i) {
			if ( min > speeds[i] )
				min = speeds[i];
			if ( max < speeds[i] )
				max = speeds[i];
		}
		// Example: stored speeds from 40 to 60 accept only values strictly between 6.7 and 93.3.
		if ( value < max+maxSpike_spacePerSecond
		  && value > min-maxSpike_spacePerSecond  ) 
			return false;
		return true;
	}
	public double update( double time, double lat, double lon )
	{
		int idx = head;
		if ( idx >= 0 && time <= samples[idx].getTime() )
			return speed;
		head++;
		if ( head == 10 )
			head = 0;
		samples[head].set( lat, lon, time );
		if ( filled == false ) {
			if ( head == 4 )
				filled = true;
			return speed;
		}
		speed = computeSpeed( 4 );
		index ++;
		if ( full == false ) {
			if ( index == 9 )
				full = true;
			speeds[ index ] = speed;
		} else {
			if ( index == 10 )
				index = 0;
			if ( isOutlier(speed) ) {
				// A rejected speed moves index back, so the next accepted speed reuses this slot.
				index --;
				if ( index < 0 )
					index = 9;
			} else {
				speeds[index] = speed;
			}
		}
		return speed;
	}
	public double getLat2(int n_past) {
		int idx;
		// n_past counts steps back from the newest fix; ten or more prints a warning and returns
		// the newest latitude.
		if ( n_past >= 10 ) {
			System.err.println("LatLonInfo getLat(int n_past) size over!");
			return samples[head].getLat();
		}
		idx = head-n_past;
		if ( idx < 0 )
			idx += 10;
		return samples[idx].getLat();
	}
	public double getLon2(int n_past) {
		int idx;
		if ( n_past >= 10 ) {
			System.err.println("LatLonInfo getLon(int n_past) size over!");
			return samples[head].getLon();
		}
		idx = head-n_past;
		if ( idx < 0 )
			idx += 10;
		return samples[idx].getLon();
	}
	public double getTime() {
		if ( head == -1 )
			return 0.0;
		return samples[head].getTime();	
	}
	public void reset() {
		head = -1;
		speed = 0;
		filled = false;
		for (int i=0; i < 10; ++i) {
			samples[i].reset();
			speeds[i] = 0.0;
		}
		index = -1;
		full = false;
		
	}
	public LatLonInfo() {
		for ( int i=0; i < 10; ++i )
		{
			samples[i] = new GeoSample();
		}
		reset();
	}
}
