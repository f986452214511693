/*
 * One motion-sensor sample; the constructor allocates the four nested axis holders up front so
 * callers can write their fields directly.
 */
package jp.co.garmeno.palocctrl.struct;

public class SENSOR_LOG_DATA
{
    public double time_stamp;
    public double diffDir;
    public XYZ_AXIS userAcceleration;
    public XYZ_AXIS gravity;
    public ROTAION_AXIS attitude;
    public XYZ_AXIS rotationRate;


    public SENSOR_LOG_DATA(){
        try{

            userAcceleration = new  XYZ_AXIS();
            gravity = new  XYZ_AXIS();
            attitude = new  ROTAION_AXIS();
            rotationRate = new  XYZ_AXIS();

        }
        catch(Throwable t) {
            // After a failure, the holders not yet allocated stay null.
            t.printStackTrace();
        }
    }
}
