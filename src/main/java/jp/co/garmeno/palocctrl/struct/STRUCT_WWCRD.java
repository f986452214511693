package jp.co.garmeno.palocctrl.struct;

public class STRUCT_WWCRD
{
	/**
	 * int holds WORD values up to 65535 without sign handling.
	 */
	public int usWWMeshX; // WORD
	public int usWWCrdX; // WORD
	public int usWWMeshY; // WORD
	public int usWWCrdY; // WORD
}
