/*
 * Drives one native text-to-speech object through JNI. The constructor copies the usage-limit file
 * from assets into app-private storage and keeps its bytes for getLibLimit. init gathers the
 * native handles held by the language, user dictionary, prosody and voice objects. It creates the
 * TTS object from the first language, prosody and voice handles plus all dictionary handles, then
 * computes the key that setText passes along. After that, the parameter setters, setText and
 * generateWave forward m_ttsObj to native code, and shutdown releases it. loadNativeLibrary must
 * have loaded the library before any native method runs.
 */
package jp.co.weltalin.android.yjtostts;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class YJTosTtsJNIWrapper
{
	//=========================================================
	// 内部設定用メンバ変数
	//=========================================================
	private long m_ttsObj = 0;				//音声合成で利用するTtsObj
											// （1つのみを利用可能）
	private int m_key = 0;               	//音声合成用キー
	/**
	 * Null until the constructor's copy succeeds; getLibLimit passes it on as is.
	 */
	private byte[] m_LimitData = null;		//使用期限データ情報

	
    //=========================================================
    // 基本機能
    //=========================================================
	YJTosTtsJNIWrapper(Context context){
		// 使用期限ファイルをコピー
		CopyLimitFile(context);
	}

    // 音声合成オブジェクト作成
    private long createTtsObj(
            long langObj,
            long[] userDicObjs,
            int convMode,
            long prosObj,
            long voiceObj){
        // langObj、prosObj、voiceObjは1つのみを設定可能とし、配列にしない。
        return this.native_createTtsObj(
                langObj, userDicObjs, convMode, prosObj, voiceObj, null, null);
    }

    //=========================================================
    // 初期化・設定機能
    //=========================================================
    /**
     * 初期化を行う。<br>
     * @param langObjs 言語モデルの配列。先頭要素のみを使用します。
     * @param userDicObjs ユーザ辞書モデルの配列（null可）
     * @param convMode 音声合成モードの指定。
     * @param prosObjs 韻律モデルの配列。先頭要素のみを使用します。
     * @param voiceObjs 音声モデルの配列。先頭要素のみを使用します。
     * @throws YJToSpeakException ネイティブTtsObjの生成に失敗した場合
     */
    void init(
    		YJToSpeakLangObj[] langObjs,
    		YJToSpeakUserDicObj[] userDicObjs,
    		int convMode,
    		YJToSpeakProsObj[] prosObjs,
    		YJToSpeakVoiceObj[] voiceObjs) throws  YJToSpeakException {
    	
    	int i;
    	
    	// Every element's handle is copied, though only index 0 is used. Example: with two
    	// language objects both are copied and only the first reaches native code. langObjs,
    	// prosObjs and voiceObjs must each be non-null and non-empty, or reading length or index 0
    	// throws.
    	final int langObjsCount = langObjs.length;
    	long[] langObjHandles = new long[langObjsCount];
    	for (i=0; i<langObjsCount; ++i){
    		langObjHandles[i] = langObjs[i].offset;
    	}
    	
		long[] userDicObjHandles = null;
		// A null dictionary array is passed to native code as a null handle array; otherwise every
		// dictionary handle is passed.
		if (userDicObjs != null) {
			final int userDicObjsCount = userDicObjs.length;
			userDicObjHandles = new long[userDicObjsCount];
			for (i=0; i<userDicObjsCount; ++i){
				userDicObjHandles[i] = userDicObjs[i].offset;
			}
	    }
    	
		final int prosObjsCount = prosObjs.length;
    	long[] prosObjHandles = new long[prosObjsCount];
    	for (i=0; i<prosObjsCount; ++i){
    		prosObjHandles[i] = prosObjs[i].offset;
    	}
    	
		final int voiceObjsCount = voiceObjs.length;
    	long[] voiceObjHandles = new long[voiceObjsCount];
    	for (i=0; i<voiceObjsCount; ++i){
    		voiceObjHandles[i] = voiceObjs[i].offset;
    	}
    	
        // langObjs/prosObjs/voiceObjsは1つのみ設定可能とし、配列の先頭要素だけを使う。
        m_ttsObj = this.createTtsObj(
                langObjHandles[0],
                userDicObjHandles,
                convMode,
                prosObjHandles[0],
                voiceObjHandles[0]);
        // A zero handle means native creation failed, and the exception's code is that zero.
        // ComputeKey runs only after a successful creation.
        if (m_ttsObj == 0){
        	// ネイティブTtsObjの生成に失敗
            throw new YJToSpeakException((int)m_ttsObj);
        }
        
        // ライブラリキーの計算
        ComputeKey();
    }
    
    /** 音声波形を生成する。<br>
     * @param data 生成された音声データの格納先バッファ
     * @param samples 生成結果の格納先
     * @return ネイティブ処理の結果
     * */
    int generateWave(byte[] data, int[] samples){
    	// Uses the handle created by init; before init that handle is 0.
    	return this.native_generateSpeechWave(m_ttsObj, data, samples);
    }

    /** 使用期限取得。<br>
     * @return 使用期限
     */
    int getLibLimit(){
    	return this.native_getLibLimit(m_LimitData);
    }
    

    //=========================================================
    // 発声パラメータ設定
    //=========================================================
    /** depthを設定。<br>
     * @param depth	設定値
     * @return ネイティブ処理の結果
     **/
    int setDepth(int depth){
    	// Like the other setters, this forwards to the object made by init and returns the native
    	// status unchanged.
    	return this.native_setDepth(m_ttsObj, depth);
    }

    /** ピッチを設定。<br>
     * @param pitch	設定値
     *@return ネイティブ処理の結果
     */
    int setPitch(int pitch){
    	return this.native_setPitch(m_ttsObj, pitch);
    }
    
    /** 読み方設定。<br>
     * @param reading_mode0 読み方モード0<br>
     * @param reading_mode1 読み方モード1<br>
     * @param reading_mode2 読み方モード2<br>
     * @return ネイティブ処理の結果
     */
    final int setReadingMode(boolean reading_mode0,boolean reading_mode1,boolean reading_mode2){
       	return this.native_setReadingMode(m_ttsObj, reading_mode0,reading_mode1, reading_mode2);
    }

    /** 話速を設定。<br>
     * @param speed 設定値
     * @return ネイティブ処理の結果
     */
    int setSpeed(int speed){
    	return this.native_setSpeed(m_ttsObj, speed);
    }

    /**
     * 音声合成を行う。<br>
     * @param setting 音声合成文字列情報
     * @return ネイティブ処理の結果
     */
    int setText(SpeechSettings setting){
    	// The language argument is fixed at 0. m_key, computed in init, is passed along with the
    	// text, mode and volume from setting.
    	return this.native_setText(m_ttsObj,
                setting.text,
                setting.mode,
    			0,
                setting.volume,
                m_key);
    }

    /**
     * 音量を設定する。<br>
     * @param volume 設定値
     * @return ネイティブ処理の結果
     */
    int setVolume(int volume){
    	return this.native_setVolume(m_ttsObj, volume);
    }

    /**
     * 後処理。<br>
     */
    void shutdown(){
    	// Releases the native TTS object created by init.
    	this.native_ttsObjShutdown(m_ttsObj);
    }
    
    
    //=========================================================
    // 内部で利用
    //=========================================================
    /**
     * assetsの使用期限ファイルを内部ストレージにコピーし、その内容を保持します。
     */
    private void CopyLimitFile(Context context) {
		// The file is read from the "tospeak" folder in assets and written under the same name
		// with MODE_PRIVATE, which replaces any earlier copy.
		String limitFileName = "libtts_uselimit.bin";
		AssetManager assetManager = context.getAssets();
        try {
        
            InputStream in = assetManager.open("tospeak/" + limitFileName);
            FileOutputStream out = context.openFileOutput(limitFileName, Context.MODE_PRIVATE);
        
            // The buffer is sized from available() and reused for every read; the bytes from each
            // read are written out until read returns -1.
            int size = in.available();
            byte[] buff = new byte[size];
            while (true) {
                int len = in.read(buff);
                if (len < 0) {
                    break;
                }
                out.write(buff, 0, len);
            }
            // On success the buffer becomes m_LimitData. On IOException the stack trace is printed
            // and m_LimitData stays null.
            m_LimitData = buff;
            out.close();
            in.close();
        
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    //---------------------------------------------------------
    // 初期設定キー情報計算用
    //---------------------------------------------------------
	/** ライブラリキーの計算。<br>
	 */
	private void ComputeKey(){
        // The sum is added to the current value rather than replacing it. Example: if the three
        // native key calls returned 1, 2 and 3, m_key would go from 0 to 6.
        m_key = m_key + native_getLibKey()
        + native_getProsKey()
        + native_getVoiceKey();
	}
	
    //=========================================================
    // ライブラリロード用
    //=========================================================
	/**
	 * ライブラリロード。
	 */
	static void loadNativeLibrary(){
		// A missing library only prints the stack trace; native methods called afterwards throw
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("tospeak");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	

    //=========================================================
    // native 側のメソッド
    //=========================================================
    // 共通
    private native void native_ttsObjShutdown(long obj);
    /**
     * createTtsObj always passes null for the last two byte arrays.
     */
    private native long native_createTtsObj(
    		long langObjs, long[] userDicObjs, int convMode, long prosObjs, long voiceObjs, byte[] loadedLangObjData, byte[] loadedProsObjData);
    private native int native_generateSpeechWave(long obj, byte[] data, int[] samples);
    private native int native_getLibLimit(byte[] data);
    private native int native_getLibKey();
    private native int native_getProsKey();
    private native int native_getVoiceKey();
    
    // パラメーター設定
    private native int native_setDepth(long obj, int depth);
    private native int native_setPitch(long obj, int pitch);
    private native int native_setReadingMode(long obj, boolean reading_mode0,boolean reading_mode1, boolean reading_mode2);
    private native int native_setSpeed(long obj, int speed);
    /**
     * setText always passes 0 for lang.
     */
    private native int native_setText(long obj, String text, int mode, int lang, int volume, int key);
    private native int native_setVolume(long obj, int volume);

}
