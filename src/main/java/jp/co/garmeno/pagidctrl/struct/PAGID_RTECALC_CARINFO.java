package jp.co.garmeno.pagidctrl.struct;

public class PAGID_RTECALC_CARINFO {
	/**
	 * -1 marks a field as not configured. The constructor sets all five fields to it.
	 */
	public static final int PAGID_RTECALC_CAR_INFO_INVALID = -1;

	public PAGID_RTECALC_CARINFO(){
		try {
			tollKind = PAGID_RTECALC_CAR_INFO_INVALID;
			width = PAGID_RTECALC_CAR_INFO_INVALID;
			height = PAGID_RTECALC_CAR_INFO_INVALID;
			weight = PAGID_RTECALC_CAR_INFO_INVALID;
			capacity = PAGID_RTECALC_CAR_INFO_INVALID;

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public int tollKind;	//[0:Small vehicle 1:Middle vehicle 2-99:Big vehicle -1:No config]
	public int width;		//[cm: 0-999cm -1:No config]
	public int height;		//[cm: 0-999cm -1:No config]
	public int weight;		//[kg: 0-999kg -1:No config]
	public int capacity;	//[cc: 1-9999cc -1:No config]

	/**
	 * Copies field by field. It returns null only if creating or filling the new object throws.
	 * All fields are primitives, so the copy shares no state with this one.
	 */
	public PAGID_RTECALC_CARINFO copy(){
		PAGID_RTECALC_CARINFO target = null;

		try {
			target = new PAGID_RTECALC_CARINFO();

			target.tollKind = tollKind;
			target.width = width;
			target.height = height;
			target.weight = weight;
			target.capacity = capacity;

		} catch (Throwable e) {
			e.printStackTrace();
			target = null;
		}

		return target;
	}

}
