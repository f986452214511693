/*
 * Wraps user dictionary data kept by the DataResource base and the native dictionary object
 * created from it. Each constructor asks native code for a handle from the stored bytes and throws
 * if the handle is 0. clear shuts the native object down, then lets the base class clear.
 */
package jp.co.weltalin.android.yjtostts;

import android.content.Context;

/**
 * ユーザ辞書に関する機能を提供するJavaクラス。<br>
 *
 */
class YJToSpeakUserDicObj extends DataResource {
    /**
     * コンストラクタ。<br>
     * @param context コンテキスト
     * @param fileName データファイル名
     * @param isAsset assetsからのファイルかどうか
     */
    YJToSpeakUserDicObj(Context context, String fileName, boolean isAsset)
        throws YJToSpeakException
    {
        super(context, fileName, isAsset);

        offset = createHandle(data);
        if (offset == 0L)
            throw new YJToSpeakException((int)offset);
    }

    /**
     * コンストラクタ。<br>
     * @param data データ内容を示すバイト列
     */
    YJToSpeakUserDicObj(byte[] data) throws YJToSpeakException
    {
        super(data);

        // this.data is set by super(data) and is what createHandle actually passes on; a zero
        // handle becomes an exception with error code 0.
        offset = createHandle(this.data);
        if (offset == 0L)
            throw new YJToSpeakException((int)offset);
    }

    /**
     * ネイティブのYJUserDicObjインスタンスを生成する。<br>
     * 内部実装で呼び出す用。
     * @param data 未使用（保持しているデータを使用する）
     * @return ネイティブのYJUserDicObjインスタンスへのポインタ値
     */
    public long createHandle(byte[] data)
    {
        return native_createUserDicObj(this.data);
    }

    @Override
    public void clear()
    {
        // The native object is released through offset before the base class clears anything.
        native_shutdownUserDicObj(offset);
        super.clear();
    }
   
    private native long native_createUserDicObj(byte[] data);
    private native void native_shutdownUserDicObj(long obj);
}
