/*
 * Maps each guidance direction to a fixed integer code that does not follow the order the
 * constants are declared in.
 */
package jp.co.weltalin.android.apps.mic.navi.voice;

public enum VoiceDirEnum {
	/** 左方向. **/
	DIRECTION_LEFT(1),
	/** 左前方向. **/
	DIRECTION_ANGLE_LEFT(2),
	/** 左後方向. **/
	DIRECTION_ANGLE_BACK_LEFT(0),
	/** 右方向. **/
	DIRECTION_RIGHT(5),
	/** 右前方向. **/
	DIRECTION_ANGLE_RIGHT(4),
	/** 右後方向. **/
	DIRECTION_ANGLE_BACK_RIGHT(6),
	/** 前方向. **/
	DIRECTION_STRAIGHT(3),
	/** 回転. **/
	DIRECTION_TURN(7),
	/** 有効な値なし. **/
	DIRECTION_UNKNOWN(-1),
	/** 方向数. **/
	DIRECTION_NUM(-1);

	/**
	 * The code is not unique: DIRECTION_UNKNOWN and DIRECTION_NUM both hold -1.
	 */
	private final int dirInt;

	VoiceDirEnum(int dirInt) {
		this.dirInt = dirInt;
	}
	
	public int getDirInt() {
		return dirInt;
	}

}
