package jp.co.garmeno.palocctrl.struct;

public class STRUCT_DEGREE
{
  /**
   * Unsigned C types are held in int so their full ranges fit, for example 65535 and 255.
   */
  public int usDeg; // unsigned short
  public int ubMin; // unsigned char
  public int ubSec; // unsigned char
  public int usSubSec; // unsigned short
}
