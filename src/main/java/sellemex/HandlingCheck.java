/*
 * Sorts the peaks and troughs of the error value into five size bins and turns their shares into a
 * penalty on a score curve. Each update stores its triple in a ten-slot ring and follows the
 * error's direction; at a turn it takes the size of the extremum. A turn is counted only if it
 * exceeds the first bin and the second values just before it stay inside the tolerance band.
 * computeResidual subtracts a weighted share of the upper bins from the ScoreCurve score.
 */
package sellemex;

public class HandlingCheck {
	private double tolerance = 0.1;
	private double binWidth = 0.05;
	private double minCount;
	private int total;
	private double[] sums;
	private double[] bins;
	private int[] counter;
	private int head;
	private Vector32[] samples;
	// True when too few recent samples fall inside the period, or one of them leaves the tolerance band
	private boolean hasRecentSpike(double period)
	{
		// time0 comes from the slot just before head, and up to eight older slots lying within
		// period of it are checked.
		int idx = head;
		idx --;
		if ( idx < 0 ) {
			idx = 9;
		}
		double time0 = samples[ idx ].getX();
		boolean spike = false;
		int count = 0;
		for (int i=0; i < 8; ++i) {
			idx --;
			if (idx < 0 )
				idx = 9;
			if (time0 - samples[ idx ].getX() > period) {
				break;
			}
			double value = samples[idx].getY();
			count++;
			if (value > -tolerance && value < tolerance) {
				continue;
			}
			spike = true;
			break;
		}
		// With period 3.0, at least two samples must lie in that span.
		return ( count < period - 1.0 ) || spike;
	}
	private double lastTime;
	private double lastValue;
	private int direction;
	private ScoreCurve model;
	public void update( double dt, double dt2, double error )
	{
		double avg = 0;
		if ( dt < lastTime )
			return;
		head ++;
		if ( head == 10 )
			head = 0;
		samples[ head ].set( dt, dt2, error );
		// up is 1 when a rise turns into a fall, -1 when a fall turns into a rise, and 0 otherwise;
		// a flat step keeps the direction. lastValue is then the extremum.
		int up = 0;
		if ( direction > 0 ) {
			if ( error - lastValue >= 0 )
				up = 0;
			else {
				if ( error - lastValue < 0 )
					direction = -1;
				up = 1;
			}
		} else
		if ( direction < 0 ) {
			if ( error - lastValue > 0 ) {
				up = -1;
				direction = 1;
			}
			else if ( error - lastValue < 0 )
				up = 0;
		} else {
			if ( error - lastValue > 0 )
				direction = 1;
			else if ( error - lastValue < 0 )
				direction = -1;
			up = 0;
		}
		// Only a positive peak or a negative trough is measured; every other step just records the
		// error and its time.
		if (up > 0 && lastValue > 0 )
			avg = lastValue;
		else
			if(up<0 && lastValue < 0)
				avg = -lastValue;
			else
			{
				lastValue = error;
				lastTime = dt;
				return;
			}
		if ( avg > bins[0] ) {
			if ( hasRecentSpike( minCount ) == false ) {
				// Picks the highest bin whose edge the size exceeds: with edges near 0.05 to 0.25,
				// a size of 0.17 lands in bin 2.
				for ( int i=4; i >= 0; --i)
				{
					if ( avg > bins[i] ) {
						counter[i] ++;
						total++;
						break;
					}
				}
			}
		}
		lastValue = error;
		lastTime = dt;
	}
	public int getCounter( int idx )
	{
		if ( idx >= 5 || idx < 0)
			throw new IllegalStateException("HandlingCheck.getCounter() error!" );
		return counter[idx];
	}
	public String describeCounts()
	{
		String result = "" ;
		for (int i=0;i<5;++i)
			result += "\t" + getCounter( i );
		return result;
	}
	public double getPercentageUp( int idx )
	{
		if ( idx >= 5 || idx < 0)
			throw new IllegalStateException("HandlingCheck.getPercentageUp() error!" );
		if ( total == 0 )
			return 0;
		int dx = getCounter( idx );
		return dx / (double)total * 100.0;
	}
	public double computeResidual( double x )
	{
		// Example: shares of 10% in bin 4 and 5% in bin 3 subtract 0.9 × (30 + 10) = 36, and the
		// result never drops below zero.
		double result = model.score(x);
		double threat = 3*getPercentageUp(4);
		threat += 2*getPercentageUp(3);
		threat += getPercentageUp(2);
		double k = 0.9;
		threat *= k ;
		result -= threat;
		if ( result < 0.0 )
			result = 0.0;
		return result;
	}
	public HandlingCheck( double threatMax, double threatMin )
	{
		tolerance = 0.1;
		binWidth = 0.05;
		counter = new int[5];
		sums = new double[5];
		bins = new double [5];
		samples = new Vector32[ 10 ];
		for (int i=0; i < 10; ++i) {
			samples[i] = new Vector32();
		}
		reset();
		model = new ScoreCurve( threatMax, threatMin );
	}
	public void reset() {
		lastTime = 0.0;
		lastValue = 0;
		direction = 0;
		minCount = 3.0;
		double avg =  binWidth;
		for (int i=0; i < 5; ++i) {
			counter[i] = 0;
			sums[i] = 0;
			bins[i] = avg;
			avg += binWidth;
		}
		total = 0;
		head = -1;
		for (int i=0; i < 10; ++i) {
			samples[i].set(0.0, 0.0, 0.0);
		}
	}
}
