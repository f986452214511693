/*
 * Plain mutable holder for one GPS log record; every field is a double that starts at zero.
 */
package jp.co.garmeno.palocctrl.struct;

public class GPS_LOG_DATA
{
    public double time_stamp;
    public double gps_timestamp;
    public double latitude;
    public double longitude;
    public double h_accuracy;
    public double speed;
    public double course;
    public double diff_course;
}
