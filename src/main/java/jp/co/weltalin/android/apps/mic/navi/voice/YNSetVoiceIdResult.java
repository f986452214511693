package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * YNSetVoiceIdResult.
 */
public enum YNSetVoiceIdResult {

	/** 成功. */
    OK,

    /** ボイスファイルが存在しない. */
    ErrNofile,

    /** ボイスIDが有効範囲外. ローカルファイルの場合、ファイルが存在しないときもこの値を返す. */
    ErrVoiceId,

    /** ボイスID:1の場合SH、ボイスID:2の場合SHVER2、ボイスID:3の場合YOSAKUが入っていない. */
    ErrNoData,

    /** その他のエラー. */
    ErrOther

}
