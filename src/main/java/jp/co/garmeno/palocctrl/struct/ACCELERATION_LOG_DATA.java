/*
 * Plain mutable holder for one accelerometer sample: three axes and a timestamp.
 */
package jp.co.garmeno.palocctrl.struct;

public class ACCELERATION_LOG_DATA
{
    public double x;
    public double y;
    public double z;
    public double time_stamp;
}
