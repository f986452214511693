/*
 * One vehicle speed sample with its timestamp.
 */
package jp.co.garmeno.palocctrl.struct;

public class VEHICLE_LOG_DATA
{
    public double time_stamp;
    public double speed;
}
