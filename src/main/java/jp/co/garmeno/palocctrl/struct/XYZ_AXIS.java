/*
 * Plain three-component double vector holding x, y and z.
 */
package jp.co.garmeno.palocctrl.struct;

public class XYZ_AXIS
{
    // CoreMotionのXYZ-AXISの値をそのまま保持する

      public double x;

      public double y;

      public double z;
}
