/*
 * Feeds a running average of sample poses into a Rotation's roll and then rotates poses with it.
 * update fills a five-slot ring; track or trackRotated picks the sample nearest two time units
 * before a given time, adds its pose to the average and passes the average to setRoll. Until five
 * successive headings of that average lie within 6 degrees, each call records the heading. Once a
 * track call succeeds, update and getPosition rotate poses through fillOutput.
 */
package sellemex;

public class TrackFilter {
	private int index;
	private TrajectorySample[] samples = new TrajectorySample[5];
	private int headingIndex;
	/**
	 * Ring of the last five headings in degrees; -1.0 marks a slot not yet written.
	 */
	private double[] headings;
	private double[] scratchHeadings;
	private boolean converged;
	private int updateCount;
	private Vector32 position;
	private Vector32 scratch;
	private int historyIndex;
	private Rotation output;
	private AveragingFilter smoother;
	private TrajectorySample[] history;
	private void pushHeading(double v)
	{
		headingIndex ++;
		if ( headingIndex == 5 ) {
			headingIndex = 0;
		}
		headings[ headingIndex ] = v;
	}
	private double headingOf( double u, double v )
	{
		// Returns the angle of (u, v) in [0, 2π): for (0, -1), acos gives π/2 and the negative v
		// turns it into 3π/2.
		double rad = Math.acos( u / Math.sqrt(u*u+v*v) );
		if ( v >= 0.0 ) {
			return rad;
		} else {
				return Math.PI*2 - rad;
		}
	}
	private int getClosestSample(double t_src )
	{
		int idx = index;
		if ( idx == -1 )
			return -1;
		// Example: for t_src 10 the target is 8; samples at 7.6 and 8.3 differ by 0.4 and 0.3, so
		// 8.3 wins, and a best difference of 1.0 or more returns -1.
		double t0 = t_src-2;
		double min_v = samples[idx].getTime();
		min_v -= t0;
		if ( min_v < 0 )
			min_v = -min_v;
		double time = min_v;
		int result = idx;
		for (int j=1; j < 5; ++j) {
			idx ++;
			if ( idx == 5 ) {
				idx = 0;
			}
			min_v = samples[idx].getTime();
			min_v -= t0;
			if ( min_v < 0 )
				min_v = -min_v;
			if ( min_v < time ) {
				result = idx;
				time = min_v;
			}
		}
		if ( time >= 1.0 )
			return -1;
		return result;
	}
	public TrackFilter() {
		for (int i=0; i < 5; ++i) {
			samples[i] = new TrajectorySample();
		}
		index = -1;
		headings = new double [5];
		scratchHeadings = new double [5];
		for (int i=0; i < 5; ++i) {
			headings[i] = -1.0;
		}
		headingIndex = -1;
		output = new Rotation();
		smoother = new AveragingFilter();
		converged = false;
		updateCount = 0;
		position = new Vector32();
		scratch = new Vector32();
		history = new TrajectorySample[ 10 ];
		for (int i=0; i < 10; ++i) {
			history[i] = new TrajectorySample();
		}
		historyIndex = -1;
	}
	private boolean isStable() {
		// Slot 4 is written on the fifth heading, so fewer than five headings are never stable.
		if ( headings[4] == -1.0 )
			return false;
		double max = headings[0];
		double h = headings[0];
		for (int i=1; i < 5; ++i) {
			if ( h > headings[i] )
				h = headings[i];
			if ( max < headings[i] )
				max = headings[i];
		}
		double dx = max - h;
		if ( dx < 6.0 )
			return true;
		// Headings that straddle 0/360 are remapped: 358, 359, 1, 2, 3 span 358 but become -2, -1,
		// 1, 2, 3, spanning 5.
		if ( dx > 180.0 && h < 6.0 ) {
			for (int i=0; i < 5; ++i) {
				scratchHeadings[i] = headings[i];
				if ( scratchHeadings[i] > 180.0 )
					scratchHeadings[i] = scratchHeadings[i] - 360;
			}
			max = scratchHeadings[0];
			h = scratchHeadings[0];
			for (int i=1; i < 5; ++i) {
				if ( h > scratchHeadings[i] )
					h = scratchHeadings[i];
				if ( max < scratchHeadings[i] )
					max = scratchHeadings[i];
			}
			dx = max - h;
			if ( dx < 6.0 )
				return true;
		}
		return false;
	}
	public void update( double time, double y, double roll, double pitch )
	{
		index ++;
		if ( index == 5 )
			index = 0;
		samples[index].setState( time, y,
					roll, pitch );
		// fillOutput does nothing until a track call succeeds, so history holds only rotated
		// poses.
		if ( updateCount > 0 ) {			
			historyIndex++;
			if ( historyIndex == 10 )
				historyIndex = 0;
			scratch.set( y, roll, pitch );
			fillOutput( scratch );
			history[ historyIndex ].setStateWithPose( time, scratch );
		}
	}
	public int getUpdateCount()
	{
		return updateCount;
	}
	/**
	 * Returns a shared vector that later calls overwrite: the rotated pose of the newest sample,
	 * or zeros before any successful track.
	 */
	public Vector32 getPosition()
	{
		int idx = index;
		if ( idx < 0 )
			return position;
		if ( updateCount > 0 ) {
			position.copyFrom(samples[idx].getPose());
			fillOutput(position);
		}
		else
			position.set(0, 0,0 );
		return position;
	}
	public boolean isConverged()
	{
		return converged;
	}
	public void reset()
	{
		index = -1;
		converged = false;
		updateCount = 0;
		for (int i=0; i < 5; ++i) {
			samples[i].setState( 0, 0, 0, 0 );
		}
		smoother.reset();
		position.set(0.0, 0.0, 0.0);
		historyIndex = -1;
		for (int i=0; i < 10; ++i) {
			history[i].setState(0,0,0,0);
		}
		for (int i=0; i < 5; ++i) {
			headings[i] = -1.0;
		}
		headingIndex = -1;
	}
	public boolean fillOutput(Vector32 out)
	{
		if ( updateCount == 0 )
			return false;
		output.rotateXY(out);
		return true;
	}
	public boolean trackRotated( double t_src )
	{
		int idx = getClosestSample(t_src);
		if ( idx < 0 )
			return false;
		double m2 = 0;
		Vector32 v = samples[idx].getPose();
		double x = v.getY();
		double y = v.getZ();
		m2 = x * x + y * y;
		// Poses whose Y, Z part is shorter than 0.06 (0.06² = 0.0036) are skipped.
		if ( m2 < 0.0036 )
			return false;
		// Unlike track, Y and Z are negated before averaging; both methods share one smoother, so
		// their inputs mix in the same average.
		scratch.set( v.getX(), -v.getY(), -v.getZ() );
		v = smoother.add(scratch);
		double tmp = 0;
		if ( !converged ) {
			tmp = headingOf( v.getY() , v.getZ() );
			pushHeading( tmp*180/Math.PI );
			if ( isStable() ) {
				converged = true;
			}
		}
		output.setRoll( v );
		updateCount ++;
		return true;	
	}
	public boolean track( double t_src )
	{
		int idx = getClosestSample(t_src);
		if ( idx < 0 )
			return false;
		double m2 = 0;
		Vector32 v = samples[idx].getPose();
		double x = v.getY();
		double y = v.getZ();
		m2 = x * x + y * y;
		if ( m2 < 0.0036 )
			return false;
		v = smoother.add(v);
		double tmp = 0;
		if ( !converged ) {
			tmp = headingOf( v.getY() , v.getZ() );
			pushHeading( tmp*180/Math.PI );
			if ( isStable() ) {
				converged = true;
			}
		}
		output.setRoll( v );
		updateCount ++;
		return true;
	}
	public void copyOutput( Rotation source )
	{
		// Only pitch and yaw are copied; roll comes from the track calls.
		output.setCosPitch(source.getCosPitch());
		output.setSinPitch(source.getSinPitch());
		output.setCosYaw(source.getCosYaw());
		output.setSinYaw(source.getSinYaw());
	}
}
