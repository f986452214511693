/*
 * Running mean of every 3D sample added since the last reset, kept as a component sum and a count.
 */
package sellemex;

public class AveragingFilter {
private Vector32 sum;
private double count;
private Vector32 mean;
public AveragingFilter()
{
 sum = new Vector32();
 mean = new Vector32();
 reset();
}
/**
 * Returns the same mean object on every call, so a caller that keeps the value must copy it.
 */
public Vector32 add( double u, double  v, double w ) {
 sum.setX(sum.getX()+u);
 sum.setY(sum.getY()+v);
 sum.setZ(sum.getZ()+w);
 count += 1.0;
 mean.setX(sum.getX()/count);
 mean.setY(sum.getY()/count);
 mean.setZ(sum.getZ()/count);
 return mean;
}

public Vector32 add( Vector32 src )
{
 return add(src.getX(), src.getY(), src.getZ() );
}

public void reset() {
 sum.set(0.0, 0.0, 0.0);
 count = 0;
 mean.set(0.0, 0.0, 0.0);
}
}
