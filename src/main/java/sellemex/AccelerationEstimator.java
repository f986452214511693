/*
 * Keeps the last five (first, second) pairs in a ring and, from the fifth accepted pair on, tracks
 * the mean of the three newest second values. getSlope divides the change between the two latest
 * means by the change in the first values they were taken at. isNear tells whether a time is at
 * most 2.0 past the newest first value.
 */
package sellemex;

public class AccelerationEstimator {
private double previousValue;
private double latestValue;
private double previousAverage, estimate;
/**
 * Ring of five slots; index points at the newest pair and is -1 while empty.
 */
private ValuePair[] samples = new ValuePair[5];
private int index;
private boolean ready;
private double average( ) {
  double result = 0.0;
  final int hw = 3;
  int cursor = index;
  for (int i=0; i < hw; ++i) {
    result += samples[cursor].getSecond();
    cursor--;
    if ( cursor < 0 ) {
      cursor = 4;
    }
  }
  result /= hw;
  return result;
}
public AccelerationEstimator() {
  for (int i=0; i < 5; ++i) {
    samples[i] = new ValuePair();
  }
  reset();
}
public void add(double t_first, double t_second)
{
  int idx;
  idx = index;
  // A pair whose first value does not exceed the newest stored one is dropped, so first values
  // rise strictly through the ring.
  if ( idx >= 0 && t_first <= samples[idx].getFirst() )
    return;
  idx++;
  if ( idx == 5 )
    idx = 0;
  index = idx;
  samples[index].set( t_first, t_second );
  if ( ready == false ) {
    if ( index == 3 ) {
      ready = true;
      // The first estimate has no earlier estimate, so its slope stays 0.
      latestValue = Double.POSITIVE_INFINITY;
    }
    return;
  }
  previousValue = latestValue;
  previousAverage = estimate;
  latestValue = t_first;
  double tmp = average();
  estimate = tmp;
}
public double getEstimate()
{
  return estimate;
}
public double getLatest() {
  int idx = index;
  if (idx == -1)
    return 0.0;
  return samples[idx].getFirst();
}
public boolean isNear(double referTime) {
  final double maxInterval = 2.0;
  if ( index == -1 )
    return false;
  double dt = referTime-getLatest();
  if ( dt > maxInterval )
    return false;
  return true;
}
public double getSlope()
{
  double slope = 0.0;
  double dx = latestValue-previousValue;
  if ( dx <= 0 )
    return 0.0;
  double dy = estimate - previousAverage;
  // Example: means 2.0 then 3.0 taken at first values 4.0 and 5.0 give (3 - 2) / (5 - 4) = 1.0.
  slope = dy / dx;
  return slope;
}
public void reset() {
  index = -1;
  ready = false;
  for (int i=0; i < 5; ++i) {
    samples[i].set(0.0, 0.0);
  }
  estimate = 0.0;
  previousAverage = 0.0;
  latestValue = 1.0;
  previousValue = 0.0;
}
}
