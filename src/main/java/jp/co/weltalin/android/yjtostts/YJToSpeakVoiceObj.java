/*
 * Pairs voice model data held by the DataResource base with a native voice object made from it.
 * Either constructor creates the handle from the stored data and throws when native code returns
 * 0. clear frees the native object first and then defers to the base class.
 */
package jp.co.weltalin.android.yjtostts;

import android.content.Context;

/**
 * 音声に関する機能を提供するJavaクラス。<br>
 *
 */
class YJToSpeakVoiceObj extends DataResource {
    /**
     * コンストラクタ。<br>
     * @param context コンテキスト
     * @param fileName データファイル名
     * @param isAsset assetsからのファイルかどうか
     */
    YJToSpeakVoiceObj(Context context, String fileName, boolean isAsset)
        throws YJToSpeakException
    {
        super(context, fileName, isAsset);

        // The handle is built from data loaded by the super constructor, not from the argument;
        // the exception carries error code 0, the failed handle.
        offset = createHandle(data);
        if (offset == 0L)
            throw new YJToSpeakException((int)offset);
    }

    /**
     * コンストラクタ。<br>
     * @param data データ内容を示すバイト列
     */
    YJToSpeakVoiceObj(byte[] data) throws YJToSpeakException
    {
        super(data);

        offset = createHandle(this.data);
        if (offset == 0L)
            throw new YJToSpeakException((int)offset);
    }
   
    /**
     * ネイティブのYJVoiceObjインスタンスを生成する。<br>
     * 内部実装で呼び出す用。
     * @param data 未使用（保持しているデータを使用する）
     * @return ネイティブのYJVoiceObjインスタンスへのポインタ値
     */
    public long createHandle(byte[] data)
    {
        return native_createVoiceObj(this.data);
    }

    @Override
    public void clear()
    {
        // Shutting down through offset before super.clear keeps the handle valid for the native
        // call.
        native_shutdownVoiceObj(offset);
        super.clear();
    }
   
    //
    // JNI外部関数群。
    //
    private native long native_createVoiceObj(byte[] data);
    private native void native_shutdownVoiceObj(long obj);
}
