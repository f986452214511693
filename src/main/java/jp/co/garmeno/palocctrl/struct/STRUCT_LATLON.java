/*
 * Latitude and longitude pair, each a degree/minute/second holder that the constructor allocates
 * up front.
 */
package jp.co.garmeno.palocctrl.struct;

public class STRUCT_LATLON
{
  public STRUCT_DEGREE stLat;
  public STRUCT_DEGREE stLon;

  /**
   * 緯度・経度の構造体を作成する.<br>
   */
  public STRUCT_LATLON() {
      try {
          stLat = new STRUCT_DEGREE();
          stLon = new STRUCT_DEGREE();
      } catch (Throwable t) {
          t.printStackTrace();
      }
  }

}
