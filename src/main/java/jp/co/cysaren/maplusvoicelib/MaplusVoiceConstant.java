package jp.co.cysaren.maplusvoicelib;

public class MaplusVoiceConstant {
	public enum MV_AUDIO_STATUS {
		STATUS_PLAY,			//出力中
		STATUS_STOP,			//停止中
	}

	public enum MV_GUIDE_STATUS {
		STATUS_PLAY,		//ガイド出力中
		STATUS_STOP,		//ガイド停止中
	}

	public enum MV_AUDIO_NOTIF_KIND {
		PLAY_START,			// 再生コールバック 開始通知
		PLAY_COMPLETE,		// 再生コールバック 完了通知
		PLAY_CANCEL_SDK_CAUSE,	// 再生コールバック 再生キャンセル通知(SDK要因)
		PLAY_MUTE_CANCEL_APP_CAUSE,	// 再生コールバック 再生キャンセル通知(アプリ要因)
		PLAY_UA_INTERRUPT_CAUSE,	// 再生コールバック 再生キャンセル通知(UA要因)
	}

	/**
	 * These are mutable statics, not constants: any class may reassign them, and initialMode
	 * starts at 0.
	 */
	public static int modeOne = 1;
	public static int modeTwo = 2;
	public static int initialMode;
}
