/*
 * Pair of 32-bit int coordinates, X and Y.
 */
package jp.co.garmeno.palocctrl.struct;

public class STRUCT_CRD32
{
  public int slCrdX; // DWORD
  public int slCrdY; // DWORD
}
