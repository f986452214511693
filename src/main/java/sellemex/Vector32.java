/*
 * Mutable three-component double vector with dot product, length and in-place setters.
 */
package sellemex;

public class Vector32 implements Cloneable {
private double x = 0;
private double y = 0;
private double z = 0;
@Override
public Vector32 clone() {
   Vector32 newObj = null;
  try{
     newObj = (Vector32) super.clone();
  } catch( java.lang.CloneNotSupportedException ex) {
      return null;
  }
  // Sets the components again after super.clone; null is returned only if cloning is refused.
  newObj.set( x, y, z );
  return newObj;
}
public double length() {
  return Math.sqrt( x*x+y*y+z*z );  
}
public double getX() {
  return x;
}
public double getY() {
  return y;
}
public double getZ() {
  return z;
}
@Override
public boolean equals( Object o ) {
  if ( o instanceof Vector32 ) {
     Vector32 v = (Vector32 )o;
     // Exact double comparison: 0.0 equals -0.0, and a NaN component never matches.
     if ( x == v.x && y == v.y && z == v.z ) {
       return true;
     }
  }
  return false;
}
public double dot( Vector32 v ) {
  return x*v.getX()+y*v.getY()+z*v.getZ();
}
public void set( double u, double v, double w) {
  x = u;
  y = v;
  z = w;
}
public void copyFrom( Vector32 other )
{
  x = other.getX();
  y = other.getY();
  z = other.getZ();
}
@Override
public int hashCode()
{
   // Weights the components by 100, 10000 and 1000000 before truncating to int, so (0.5, 0, 0)
   // hashes to 50, and vectors that are equal hash alike.
   return (int)(x*100+y*10000+z*1000000);
}
public void setX(double value)
{
x=value;
}
public void setY(double value)
{
y=value;
}
public void setZ(double value)
{
z=value;
}
}
