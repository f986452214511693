/*
 * Road category with two values: common road or highway.
 */
package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * 種別 .
 */
public enum YNTYPE_ROAD {

	ROAD_COMMON,
	ROAD_HIGHWAY
}
