/*
 * Mutable pair of doubles; AccelerationEstimator orders pairs by first and averages second.
 */
package sellemex;

public class ValuePair {
  private double first;
  private double second;
  public ValuePair()
{
  first = 0.0;
  second = 0.0;
}
  public double getSecond()
{
  return second;
}
  public double getFirst()
{
  return first;
}
  public void set( double t_first, double t_second)
{
  first = t_first;
  second = t_second;
}
}
