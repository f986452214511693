/*
 * Carries the guidance data for one route node: crossing type and direction, position, names with
 * their readings, next-section distance and time, voice file names and the illustration name.
 * Fields are public and are filled in by other code. The constructor sets every field to zero,
 * null or the unknown direction. copy builds an independent instance and turns empty strings and
 * empty arrays into null. setRouteVoiceFileName splits a space-separated string into the voice
 * name array.
 */
package jp.co.garmeno.pagidctrl;

import java.io.Serializable;

import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;

/************************************************************************/
/**
 * ルートノードの情報クラスです。<br>
 * 
 *
 */
public class PARoutePoint implements Serializable
{
	/******************************************************************/
	/**
	 * パブリック
	 * 
	 */
	/** 交差点誘導種類 */
	public int crossType;

	/** 方向種類 */
	public PAGID_GUIDANCE_DIRECTION_TYPE directionType;

	/** 緯度 */
	public double latitude;

	/** 経度 */
	public double longitude;

	/** 交差点地点名 ("null": null) */
	public String crossName;

	/** 交差点地点名のよみ ("null": null) */
	public String crossKana;

	/** 道路名 ("null": null) */
	public String routeName;

	/** 道路名のよみ ("null": null) */
	public String routeKana;

	/** 目的地名 ("null": null) */
	public String destinationName;

	/** 目的地名のよみ ("null": null) */
	public String destinationKana;

	/**
	 * サービスエリア名(駐車場名) ("null": null)<br>
	 */
	public String sapaDetail;

	/** 次区間距離 */
	public int sectionDistance;

	/** 次区間時間 */
	public int sectionTime;

	/** 交差点抽象名称音声ファイル名 ("null": null) */
	public String crossVoiceFileName;

	/** 道路名音声ファイル名 ("null": null) */
	public String[] routeVoiceFileName;

	/** 交差点案内要否 (null:用意なし、null以外:用意あり） */
	public String illustrationName;
	
	/**
	 * コンストラクタ<br>
	 */
	public PARoutePoint()
	{
		this.crossType = 0; // 交差点誘導種類 (未設定)
		this.directionType = PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN; // 方向種類 (未設定)
		this.latitude = 0.0;
		this.longitude = 0.0;
		this.crossName = null; // 交差点地点名
		this.crossKana = null; // 交差点地点名のよみ
		this.routeName = null; // 道路名
		this.routeKana = null; // 道路名のよみ
		this.destinationName = null; // 目的地名
		this.destinationKana = null; // 目的地名のよみ
		this.sapaDetail = null; // サービスエリア名
		this.sectionDistance = 0; // 次区間距離
		this.sectionTime = 0; // 次区間時間
		this.crossVoiceFileName = null; // 交差点音声ファイル名
		this.routeVoiceFileName = null; // 道路名音声ファイル名
		this.illustrationName = null; // 交差点案内要否
		
	}
	
	/**
	 * ディープコピー<br>
	 * 
	 */
	protected PARoutePoint copy()
	{
		// Any Throwable while copying yields null rather than a partial copy, so callers must
		// check the result.
		try {
			PARoutePoint newPoint = new PARoutePoint();

			newPoint.crossType = this.crossType;
			// directionType is an enum constant, so sharing the reference is enough.
			newPoint.directionType = this.directionType;
			newPoint.latitude = this.latitude;
			newPoint.longitude = this.longitude;

			// A non-empty string is rebuilt from its chars, so the copy holds its own String
			// instance. An empty string becomes null, so copying a point whose crossName is ""
			// gives a null crossName.
			if (this.crossName != null && this.crossName.length() != 0) {
				newPoint.crossName = String.copyValueOf(this.crossName.toCharArray());
			} else {
				newPoint.crossName = null;
			}

			if (this.crossKana != null && this.crossKana.length() != 0) {
				newPoint.crossKana = String.copyValueOf(this.crossKana.toCharArray());
			}
			else {
				newPoint.crossKana = null;
			}

			if (this.routeName != null && this.routeName.length() != 0) {
				newPoint.routeName = String.copyValueOf(this.routeName.toCharArray());
			} else {
				newPoint.routeName = null;
			}

			if (this.routeKana != null && this.routeKana.length() != 0) {
				newPoint.routeKana = String.copyValueOf(this.routeKana.toCharArray());
			} else {
				newPoint.routeKana = null;
			}

			if (this.destinationName != null && this.destinationName.length() != 0) {
				newPoint.destinationName = String.copyValueOf(this.destinationName.toCharArray());
			} else {
				newPoint.destinationName = null;
			}

			if (this.destinationKana != null && this.destinationKana.length() != 0) {
				newPoint.destinationKana = String.copyValueOf(this.destinationKana.toCharArray());
			} else {
				newPoint.destinationKana = null;
			}

			if (this.sapaDetail != null && this.sapaDetail.length() != 0) {
				newPoint.sapaDetail = String.copyValueOf(this.sapaDetail.toCharArray());
			} else {
				newPoint.sapaDetail = null;
			}

			if (this.crossVoiceFileName != null && this.crossVoiceFileName.length() != 0) {
				newPoint.crossVoiceFileName = String.copyValueOf(this.crossVoiceFileName.toCharArray());
			} else {
				newPoint.crossVoiceFileName = null;
			}

			// An empty array becomes null. Inside a non-empty array, each null or empty entry
			// becomes null, so {"v1", ""} copies to {"v1", null}, with the length kept.
			if (this.routeVoiceFileName != null && this.routeVoiceFileName.length != 0) {
				newPoint.routeVoiceFileName = new String[this.routeVoiceFileName.length];
				for (int i = 0; i < this.routeVoiceFileName.length; i++) {
					String oldVoiceFileName = this.routeVoiceFileName[i];
					if (oldVoiceFileName != null && oldVoiceFileName.length() != 0) {
						newPoint.routeVoiceFileName[i] = String.copyValueOf(oldVoiceFileName.toCharArray());
					} else {
						newPoint.routeVoiceFileName[i] = null;
					}
				}
			} else {
				newPoint.routeVoiceFileName = null;
			}

			// The field comment says null means no illustration, so an empty name also reads as no
			// illustration in the copy.
			if (this.illustrationName != null && this.illustrationName.length() != 0) {
				newPoint.illustrationName = String.copyValueOf(this.illustrationName.toCharArray());
			} else {
				newPoint.illustrationName = null;
			}

			// The primitives are copied last, but since they are plain values the order has no
			// effect.
			newPoint.sectionDistance = this.sectionDistance;
			newPoint.sectionTime = this.sectionTime;
			
			return newPoint;
		}catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Splits at each single space and drops trailing empty pieces. For example, "v1 v2" gives
	 * {"v1", "v2"}, "v1  v2" gives {"v1", "", "v2"}, and "" gives a one-element array holding ""
	 * rather than null.
	 */
	protected void setRouteVoiceFileName(String routeVoiceFileName) {
		// A null argument clears the array instead of throwing from split.
		if (routeVoiceFileName == null) {
			this.routeVoiceFileName = null;
			return;
		}
		this.routeVoiceFileName = routeVoiceFileName.split(" ");
	}
	
	/******************************************************************/
	/**
	 * シリアライズ
	 * 
	 */
	private static final long serialVersionUID = 5577665706167658054L;
}
