/*
 * Wraps one package-private long handle, which the constructor sets to zero.
 */
package jp.co.garmeno.pagidctrl.struct;

public class PAGID_GUIDANCE_TASK
{
	public PAGID_GUIDANCE_TASK(){ opaqueHandler = 0;};

	long opaqueHandler;
}
