/*
 * Voice guidance file kinds; the last constant holds their count, two.
 */
package jp.co.garmeno.pagidctrl.enums;

public enum PAGID_GUIDANCE_VOICE_FILE
{
	PAGID_VOICE_GUIDE_POINT,	// 0:案内ポイント
	PAGID_VOICE_GUIDE_ROUTE,	// 1:ルート上
	PAGID_VOICE_GUIDE_COUNT		// 2: ファイル数
}
