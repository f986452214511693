/*
 * Rectangle given by four float edges: left, top, right and bottom.
 */
package jp.co.garmeno.palocctrl.struct;

public class SRECT
{
  public float left;
  public float top;
  public float right;
  public float bottom;
}
