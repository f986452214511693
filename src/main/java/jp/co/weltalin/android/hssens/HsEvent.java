/*
 * Holds one tracking event and turns it into a compact JSON object. init sets the short type code,
 * the row-based ID and a seconds/milliseconds timestamp, and copies that timestamp into the
 * parameters. It adopts the given parameter and layout collections only when they are non-empty.
 * toJson then writes the short keys and leaves out the pp and lv sections when they are empty.
 */
package jp.co.weltalin.android.hssens;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベント情報保持クラス
 */
class HsEvent {

	/**
	 * toString yields the short code written under the t key.
	 */
	enum EventType {
		EVENT,
		CLICK,
		LINKVIEWS,
		DUMMY;

		@Override
		public String toString() {
			switch (this) {
			case EVENT    : return "ev";
			case CLICK    : return "cl";
			case LINKVIEWS: return "lv";
			case DUMMY:     return "dummy";
			default: return "";
			}
		};
	};

    public EventParams params = new EventParams();
    public LinkViewList layouts = null;
	public String type = null;
	public String eventId = null;
	public String timestampSec = null;
	public String timestampMs = null;

	/**
	 * イベント情報を出力
	 * @return JSON
	 */
	public JSONObject toJson() {
		JSONObject eventject = new JSONObject();
		try {
	        eventject.put("s", this.eventId);
	        eventject.put("t", this.type);
	        eventject.put("_ts", this.timestampSec);
	        eventject.put("_ms", this.timestampMs);

	        if (this.params != null && this.params.size() > 0) {
	        	eventject.put("pp", this.params.toJson());
	        }
	        if (this.layouts != null && this.layouts.size() > 0) {
	        	eventject.put("lv", this.layouts.toJsonArray());
	        }
		} catch (JSONException ex) {
			SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(ex));
			// On a JSON error the partial object is dropped and an empty one is returned.
			eventject = new JSONObject();
		}
		return eventject;
	}

	/**
	 * 初期化
	 * @param type イベントタイプ
	 * @param rowid 連番
	 * @param params パラメータ
	 * @param layout レイアウト
	 * @param extraParams 追加パラメータ
	 */
	public void init(EventType type, long rowid, EventParams params, LinkViewList layout, ExtraParams extraParams) {
		this.type = type.toString();
		this.eventId = String.valueOf(rowid);

		long now = System.currentTimeMillis();
		// Splits the current time into whole seconds and the millisecond remainder. For example,
		// 1234567 ms gives _ts "1234" and _ms "567".
		timestampSec = String.valueOf((int) (now / 1000));
		timestampMs = String.valueOf((int) (now % 1000));

		// A null or empty params keeps the existing instance, so the timestamps below are added to
		// that default map.
		if (params != null && params.size() > 0) {
        	this.params = params;
        }
		this.params.putParam("_ts", timestampSec);
		this.params.putParam("_ms", timestampMs);

		if (layout != null && layout.size() > 0) {
        	this.layouts = layout;
        }
	}
}
