package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * 方向 .
 */
public enum YNTYPE_DIRECTION {

	/** 左方向. */
	DIRECTION_LEFT,
	/** 右方向. */
	DIRECTION_RIGHT,
	/** 右前方向. */
	DIRECTION_ANGLE_RIGHT,
	/** 左前方向. */
	DIRECTION_ANGLE_LEFT,
	/** 右後方向. */
	DIRECTION_ANGLE_BACK_RIGHT,
	/** 左後方向. */
	DIRECTION_ANGLE_BACK_LEFT,
	/** 前方向. */
	DIRECTION_STRAIGHT,
	/** 回転. */
	DIRECTION_TURN,
	/** 有効な値なし. */
	DIRECTION_UNKNOWN,
	/** 方向数. */
	DIRECTION_NUM
}
