/*
 * Compares the mean direction of the samples in the current 1.0-time window with the mean of all
 * samples since the last divergence.
 */
package sellemex;

public class ConvergenceChecker {
private AveragingFilter fastSmoother;
private AveragingFilter slowSmoother;
private Vector32 fastValue;
private Vector32 slowValue;
private double threshold;
private int stableCount;
public boolean update( double time, double x, double y, double z )
{
 boolean result = false;
 Vector32 tmp =fastSmoother.add( x,y,z);
 Vector32 slow = slowSmoother.add( x,y,z );
 fastValue.copyFrom(tmp);
 slowValue.copyFrom(slow);
 // threshold starts at 0, so the first call with a positive time closes a window at once; each
 // later window lasts 1.0.
 if ( time > threshold ) {
   double dot = slowValue.dot( fastValue );
   double meanDot = dot/slowValue.length()/fastValue.length();
   // A cosine below 0.9 means the directions differ by more than about 26 degrees; the long-run
   // mean then restarts and stableCount grows.
   if ( meanDot < 0.9 ) {
     slowSmoother.reset();
     stableCount++;
     result = true;
   }
   fastSmoother.reset();
   threshold = time+1.0;
 }
 return result;
}
public ConvergenceChecker()
{
 fastSmoother = new AveragingFilter();
 slowSmoother = new AveragingFilter();
 fastValue = new Vector32();
 slowValue = new Vector32();
 reset();
}
public Vector32 getSlowValue() {
  return slowValue;
}
public int getStableCount() {
  return stableCount;
}
public void reset()
{
 threshold = 0;
 fastValue.set(0.0, 0.0, 0.0);
 slowValue.set( 0.0, 0.0, 0.0);
}
}
