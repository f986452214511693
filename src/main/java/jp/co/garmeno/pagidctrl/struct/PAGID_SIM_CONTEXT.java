/*
 * Carries a package-private native context handle, which stays 0 until set.
 */
package jp.co.garmeno.pagidctrl.struct;

public class PAGID_SIM_CONTEXT {
	/**
	 * ネイティブ側のコンテキストハンドル
	 */
	long opaqueHandler = 0;

	public PAGID_SIM_CONTEXT()
	{
	}
}
