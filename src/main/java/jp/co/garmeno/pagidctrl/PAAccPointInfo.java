/*
 * Describes one access point by index, distance, time, length, start and end coordinates, and
 * text. It is serializable and can be duplicated field by field.
 */
package jp.co.garmeno.pagidctrl;

import java.io.Serializable;

/**
 * アクセポイント情報を表す構造体
 */
public class PAAccPointInfo implements Serializable {
	private static final long serialVersionUID = -2196767908108646295L;

	/** 地点インデックス */
	public int index;
	
	/** 距離 */
	public int distance;
	
	/** 時間 */
	public int time;
	
	/** 長さ */
	public int accLength;
	
	/** 開始緯度 */
	public double startLatitude;
	
	/** 開始経度 */
	public double startLongitude;

	/** 終了緯度 */
	public double endLatitude;
	
	/** 終了経度 */
	public double endLongitude;

	/** アクセポイントのテキスト情報 */
	public String detail;
	

	/**
	 * Sets every number to zero and detail to null.
	 */
	public PAAccPointInfo() {
		try {
			index = 0;
			distance = 0;
			time = 0;
			accLength = 0;
			startLatitude = 0.0;
			startLongitude = 0.0;
			endLatitude = 0.0;
			endLongitude = 0.0;
			detail = null;
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	/**
	 * 複製体を返却します
	 * @return 複製体
	 */
	protected PAAccPointInfo copy() {
		// Copies each field into a new instance, with detail pointing to the same String. Returns
		// null if anything throws.
		try {
			PAAccPointInfo accPointInfo = new PAAccPointInfo();
			accPointInfo.index = index;
			accPointInfo.distance = distance;
			accPointInfo.time = time;
			accPointInfo.accLength = accLength;
			accPointInfo.startLatitude = startLatitude;
			accPointInfo.startLongitude = startLongitude;
			accPointInfo.endLatitude = endLatitude;
			accPointInfo.endLongitude = endLongitude;
			accPointInfo.detail = detail;
			return accPointInfo;
		} catch (Throwable tr) {
			tr.printStackTrace();
			return null;
		}
	}
}
