/*
 * Holds an X and a Y position as strings.
 */
package jp.co.garmeno.palocctrl.struct;

public class STRUCT_CRDPOS
{
    public String sPosX;
    public String sPosY;
}
