/*
 * Holds prosody model data in the DataResource base along with a native handle created from it.
 * Both constructors build the handle from the stored data and throw when it is 0. clear releases
 * the native object before the base class clears its own state.
 */
package jp.co.weltalin.android.yjtostts;

import android.content.Context;

/**
 * 韻律に関する機能を提供するJavaクラス。<br>
 *
 */
class YJToSpeakProsObj extends DataResource {
    /**
     * コンストラクタ。<br>
     * @param context コンテキスト
     * @param fileName データファイル名
     * @param isAsset assetsからのファイルかどうか
     */
    YJToSpeakProsObj(Context context, String fileName, boolean isAsset)
        throws YJToSpeakException
    {
        super(context, fileName, isAsset);

        // createHandle ignores its argument and reads this.data, so the super constructor must
        // have filled data first. On failure the error code is the zero handle cast to int.
        offset = createHandle(data);
        if (offset == 0L)
            throw new YJToSpeakException((int)offset);
    }

    /**
     * コンストラクタ。<br>
     * @param data データ内容を示すバイト列
     */
    YJToSpeakProsObj(byte[] data) throws YJToSpeakException
    {
        super(data);

        offset = createHandle(this.data);
        if (offset == 0L)
            throw new YJToSpeakException((int)offset);
    }

    /**
     * ネイティブのYJProsObjインスタンスを生成する。<br>
     * 内部実装で呼び出す用。
     * @param data 未使用（保持しているデータを使用する）
     * @return ネイティブのYJProsObjインスタンスへのポインタ値
     */
    public long createHandle(byte[] data)
    {
        return native_createProsObj(this.data);
    }
   
    @Override
    public void clear()
    {
        // The shutdown must come first, while offset still refers to the native object.
        native_shutdownProsObj(offset);
        super.clear();
    }
    
    private native long native_createProsObj(byte[] data);
    private native void native_shutdownProsObj(long obj);
}
