/*
 * Wraps a native voice loader and cache for Java callers. The constructor creates the main-looper
 * handler and HTTP client, runs the native init and then points the native cache at a private app
 * directory. Callers queue sound names, start the loader and request downloads. connectionVoice
 * serves HTTP GETs with the shared client, and finishDownloadWithName records each finished name
 * and posts the listener signal. Only an existence check on the cache is offered here, and close
 * tears everything down.
 */
package jp.co.garmeno.pagidctrl;

import android.content.Context;
import android.os.Handler;

import java.io.Closeable;
import java.io.File;

import jp.co.garmeno.pagidHttpsClient.PAHttpConnectionClient;

/**
 * 音声クラスです<br>
 * 
 */
public class PAVoiceConnection implements Closeable
{
	/**
	 * Its method runs on the context's main looper, once for each notice posted by
	 * finishDownloadWithName.
	 */
	public interface PAVoiceConnectionListener {
		/**
		 * 音声データ受信シグナル<br>
		 */
		public void didReceiveVoiceData();
	}
	
	/**
	 * リスナをセットまたは参照する。<br>
	 * 
	 */
	public PAVoiceConnectionListener listener_;
	
	/*
	 * 接続クライアント
	 */
	private PAHttpConnectionClient voiceClient = null;
	
	/**
	 * Handler
	 */
	private Handler mHandler;

	/**
	 * 最後にダウンロードした音声の論理名を取得する<br>
	 * 
	 */
	public String getRecentVoice()
	{
		return recentVoice;
	}
	private String recentVoice;
	
	/**
	 * コンストラクタ<br>
	 * 
	 */
	public PAVoiceConnection(Context context)
	{
		// A null context returns before the handler exists, so later download notices record the
		// name but never reach the listener.
		if (context == null) return;
		// The handler is built outside the try, so it exists even when the native init below
		// fails.
		mHandler = new Handler(context.getMainLooper());
		try {
			voiceClient = new PAHttpConnectionClient();
			//Voice接続
			this.pagidVoiceInit();
			/*システムからキャッシュディレクトリを取得する*/
			File voiceTempDir = context.getDir( "voice", Context.MODE_PRIVATE );
			// The trailing separator added below hands the native cache a directory prefix.
			java.lang.String cacheDirPath = voiceTempDir.getAbsolutePath();
			//音声データキャッシュ 
			this.pagidVoiceCacheInit(cacheDirPath + "/");
		}catch (Throwable e) {
			// Failures, including a missing native library, are only logged, leaving the steps
			// that already ran in place.
			e.printStackTrace();
		}
	}

	/**
	 * PA_VOICE_UTIL_IMPLにて、HTTP Get接続を行う。<br>
	 * （JNI）
	 *
	 * @param host デスティネーションのサーバー<br>
	 * @param path パス<br>
	 * @param port ポート<br>
	 * @param header ヘッダ<br>
	 * @param headerValue ヘッダ値<br>
	 * @param headerCount ヘッダ数<br>
	 * @param acceptedtype 予想されるレスポンスヘッダの種類(PA_HTTPCONNECTION_RESPONSETYPE型のtypeを参照)<br>
	 * @param getData 受信したレスポンスのボディ<br>
	 *
	 * @return Result: 0(成功); 負数(失敗)<br>
	 */
	@SuppressWarnings("unused")
	private int connectionVoice(
			byte[] host,
			byte[] path,
			int port,
			byte[] header,
			byte[] headerValue,
			int headerCount,
			byte[][] acceptedtype,
			byte[][] getData)
	{
		// Passes the connectionGet result through (0 or negative) and maps any Throwable to -1, so
		// this method never throws.
		try {
			//Http接続
			return PAGidHttpUtil.connectionGet(
					host,
					path,
					port,
					header,
					headerValue,
					headerCount,
					acceptedtype,
					getData,
					voiceClient);
		}catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 音声データがキャッシュに存在するかどうかを調べる<br>
	 * 
	 * @param name 音声(例:sound_001)
	 * @return 音声ファイル存在の有無
	 */
	public boolean hasVoiceData( String name )
	{
		// A null name returns before reaching native code.
		if (name == null) return false;
		return this.pagidCacheHas( name );
	}

	/**
	 * 音声をキューに登録 <br>
	 * 
	 * @param name 音声(例:sound_001)
	 */
	public void setVoiceQueue( String name )
	{
		// Null and empty names are dropped before reaching the native queue.
		if (name == null || name.length() <= 0) return;
		this.pagidVoiceRequest( name );
	}

	/**
	 * 開始 <br>
	 * 
	 */
	public void start()
	{
		this.pagidVoiceStart();
	}

	/**
	 * 停止 <br>
	 * 
	 */
	public void stop()
	{
		this.pagidVoiceStop();
	}
	
	/////////////////////////////////////////////////
	// JNI methods.
	private native void pagidVoiceInit();
	private native void pagidVoiceCacheInit( java.lang.String path );
	private native void pagidVoiceRequest(String szName);
	private native void pagidVoiceStart();
	private native void pagidVoiceStop();
	private native void pagidVoiceRequestdownload();
	private native boolean pagidCacheHas( java.lang.String name );
	private native void pagidVoiceTerminate();
	private native void clearJNICallbacks();

	/**
	 * Native→java JNI Download通知<br>
	 * <br>
	 * @param name サウンドのテキスト<br>
	 */
	public void finishDownloadWithName(final String name)
	{
		// An empty name is stored as null, so getRecentVoice never returns an empty string.
		if (name == null || name.length() <= 0)
			recentVoice = null;
		else
			recentVoice = name;
		if (mHandler == null) return;
		try {
			final Runnable runnable = new Runnable() {
				public void run() {
					// listener_ is read when the runnable runs on the main looper, not at post
					// time.
					if (listener_ != null) listener_.didReceiveVoiceData();
				}
			};
			mHandler.post(runnable);
		} catch (java.lang.Exception e){
			e.printStackTrace();
		} catch (java.lang.OutOfMemoryError e) {
			e.printStackTrace();
			return;
		}
	}
	

	/**
	 * 音声のダウンロードを依頼を行う
	 * 
	 */
	public void requestDownload()
	{
		this.pagidVoiceRequestdownload();
	}
		
	@Override
	public void close() {
		// Stops loading, cancels the client, terminates native state, then clears callbacks. A
		// throw at any step skips the rest.
		try {
			this.stop();
			if (voiceClient != null) {
				voiceClient.cancel();
				voiceClient = null;
			}
			this.pagidVoiceTerminate();
			this.clearJNICallbacks();
			recentVoice = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
