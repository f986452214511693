/*
 * Carries the data for one voice-guidance announcement: road type, distance, names, direction,
 * traffic range and speed. clone and copyTo duplicate it.
 */
package navi.voice;

import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_DIRECTION;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_ROAD;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_TRAFFICINFO;

//音声ガイド情報
public class VoiceGuidanceInfo {
	public YNTYPE_ROAD road;//道路種別
	public int distance;//距離
	public String name;//名称
	public String nextName;//次の名称
	public YNTYPE_DIRECTION direction;//方向
	public String exitName;//出口名称
	public String landmark;//ランドマーク
	public String extra;//付加情報
	public String sound;//音列
	public int count;//案内回数
	public YNTYPE_TRAFFICINFO trafficStart;//渋滞区間 開始
	public YNTYPE_TRAFFICINFO trafficEnd;//渋滞区間 終了
	public double speed;//平均速度
	public VoiceGuidanceInfo()
	{
		name = new String();
		nextName = new String();
		exitName = new String();
		landmark = new String();
		extra = new String();
		sound = new String();
	}
	/**
	 * Returns a new String copy, turning null into an empty string, so a clone never holds null
	 * names.
	 */
	private String str_copy(String str)
	{
		if(str == null)
			str = "";
		return new String(str);
	}
	@Override
	public VoiceGuidanceInfo clone()
	{
		VoiceGuidanceInfo vg_ret = new VoiceGuidanceInfo();
		// Enum fields are copied by reference, which is enough because enum constants are
		// singletons.
		vg_ret.road = this.road;
		vg_ret.distance = this.distance;
		vg_ret.name = str_copy(this.name);
		vg_ret.nextName = str_copy(this.nextName);
		vg_ret.direction = this.direction;
		vg_ret.exitName = str_copy(this.exitName);
		vg_ret.landmark = str_copy(this.landmark);
		vg_ret.extra = str_copy(this.extra);
		vg_ret.sound = str_copy(this.sound);
		vg_ret.count = this.count;
		vg_ret.trafficStart = this.trafficStart;
		vg_ret.trafficEnd = this.trafficEnd;
		vg_ret.speed = this.speed;
		return vg_ret;
	}
	/**
	 * Overwrites every field of the target; a null target is ignored. Unlike clone, the string
	 * fields are copied with new String directly, so each must be non-null or this throws
	 * NullPointerException.
	 */
	public void copyTo(VoiceGuidanceInfo vg_ret)
	{
		if(vg_ret == null )
			return;

		vg_ret.road = this.road;
		vg_ret.distance = this.distance;
		vg_ret.name = new String(this.name);
		vg_ret.nextName = new String(this.nextName);
		vg_ret.direction = this.direction;
		vg_ret.exitName = new String(this.exitName);
		vg_ret.landmark = new String(this.landmark);
		vg_ret.extra = new String(this.extra);
		vg_ret.sound = new String(this.sound);
		vg_ret.count = this.count;
		vg_ret.trafficStart = this.trafficStart;
		vg_ret.trafficEnd = this.trafficEnd;
		vg_ret.speed = this.speed;
	}
}
