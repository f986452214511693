/*
 * String keys; the ordinal of STRING_NUM, 4, equals the count of constants declared before it.
 */
package jp.co.weltalin.android.apps.mic.navi.voice;

public enum YNTYPE_STRING {
	UNIT_METER,
	UNIT_KILOMETER,
	CONVERT_IC,
	CONVERT_JCT,
	STRING_NUM,
}
