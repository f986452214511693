/*
 * Holds a zone-30 status and a speed limit; limitSpeed starts at -1 rather than 0, and copying
 * from null keeps these defaults.
 */
package jp.co.garmeno.pagidctrl.struct;

public class PAGID_NOWEXTINFO {

	public PAGID_NOWEXTINFO() {
		try {
			zone30Status = 0;
			limitSpeed = -1;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public PAGID_NOWEXTINFO(PAGID_NOWEXTINFO src) {
		this();
		if (null != src) {
			try {
				zone30Status = src.zone30Status;
				limitSpeed = src.limitSpeed;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public int zone30Status;
	public int limitSpeed;
}
