package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * UNKNOWN is first, so it holds ordinal 0 before real weather.
 */
public enum YN_RV_WEATHER {
	/** 未定義. */
	UNKNOWN,
	/** 晴. */
	SUNNY,
	/** 曇. */
	CLOUDY,
	/** 雨. */
	RAIN,
	/** 雪. */
	SNOW,
	/** 台風. */
	TYPHOON,
	/** 雷. */
	LIGHTNING
}
