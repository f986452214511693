/*
 * Wraps a native illustration loader and cache for Java callers. The constructor creates the HTTP
 * client, runs the native init and points the native cache at a private app directory. Callers
 * then queue names, start the loader and request downloads. connectionIll serves HTTP GETs with
 * the shared client, and finishDownloadWithName, documented as a native callback, records each
 * finished name and notifies the listener on the main thread. Cached bytes are read back by name,
 * and close tears everything down.
 */
package jp.co.garmeno.pagidctrl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;

import jp.co.garmeno.pagidHttpsClient.PAHttpConnectionClient;

/**
 * イルストクラスです<br>
 * 
 */
public class PAIllustrationConnection implements Closeable
{
	/**
	 * Its method runs on the main looper through the handler post in finishDownloadWithName, once
	 * for each download notice.
	 */
	public interface PAIllustrationConnectionListener {
		/**
		 * イルストデータ受信シグナル<br>
		 */
		public void didReceiveIllustrationData();
	}
	
	/**
	 * リスナをセットまたは参照する。<br>
	 * 
	 */
	public PAIllustrationConnectionListener listener_;
	
	/*
	 * 接続クライアント
	 */
	private PAHttpConnectionClient illClient = null;
	
	/**
	 * Handler
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 最後にダウンロードしたイルストの論理名を取得する<br>
	 * 
	 */
	public String getRecentIllustrationName()
	{
		// Holds null before any notice arrives, after a notice with an empty name, and after
		// close.
		return recentIllustration;
	}
	private String recentIllustration;
	
	/**
	 * コンストラクタ<br>
	 * 
	 */
	public PAIllustrationConnection(Context context)
	{
		// With a null context nothing is set up: illClient stays null and neither native init nor
		// cache setup runs.
		if (context == null) return;
		try {
			// This one client is what every connectionIll request uses and what close cancels.
			illClient = new PAHttpConnectionClient();
			/*システムからキャッシュディレクトリを取得する*/
			File illTempDir = context.getDir( "illustrations", Context.MODE_PRIVATE );
			// The trailing separator added below hands the native cache a directory prefix, not a
			// bare directory name.
			java.lang.String cacheDirPath = illTempDir.getAbsolutePath();
			//Ill接続
			pagidIllInit();
			//イルストデータキャッシュ 
			pagidCacheInit(cacheDirPath + "/");
		}catch (Throwable e) {
			// Any Throwable, such as UnsatisfiedLinkError from the native init, is only logged,
			// and the object keeps whatever steps already completed.
			e.printStackTrace();
		}
	}
	
	/**
	 * PA_ILLUSTRATION_UTIL_IMPLにて、HTTP Get接続を行う。<br>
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
	private int connectionIll(
			byte[] host,
			byte[] path,
			int port,
			byte[] header,
			byte[] headerValue,
			int headerCount,
			byte[][] acceptedtype,
			byte[][] getData)
	{
		// Passes the result of connectionGet through (0 on success, negative on failure) and maps
		// any Throwable to -1, so this method never throws.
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
					illClient);
		}catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * イルストが存在するかどうかを調べる<br>
	 * 
	 * @param name 論理名
	 * @return ture(存在する);false(しない)
	 */
	public boolean hasIllustrationData( String name )
	{
		// A null name returns before reaching native code.
		if( name == null ) return false;
		return this.pagidCacheHas( name );
	}
	
	/**
	 * 論理名を指定して取得する<br>
	 * 
	 * @param name 論理名
	 * @return バイナリ
	 */
	public byte[] getIllustrationData( String name )
	{
		if( name == null ) return null;
		return this.pagidCacheGet( name );
	}

	/**
	 * 開始する<br>
	 * 
	 */
	public void start()
	{
		this.pagidIllStart();
	}

	/**
	 * 停止する<br>
	 * 
	 */
	public void stop()
	{
		this.pagidIllStop();
	}
	
	/////////////////////////////////////////////////
	// JNI methods.
	private native void pagidIllInit();
	private native void pagidIllTerminate();
	private native void pagidCacheInit( java.lang.String path );
	private native void pagidIllSetrequest(String szName);
	private native void pagidIllStart();
	private native void pagidIllStop();
	private native void pagidIllRequestdownload();
	private native boolean pagidCacheHas( java.lang.String name );
	private native byte[] pagidCacheGet( java.lang.String name );
	private native void clearJNICallbacks();

	/**
	 * Native→java JNI Download通知<br>
	 * <br>
	 * @param name ファイル名<br>
	 */
	public void finishDownloadWithName(final String name)
	{
		// An empty name is stored as null, so getRecentIllustrationName never returns an empty
		// string.
		if (name == null || name.length() <= 0) {
			recentIllustration = null;
		} else {
			recentIllustration = name;
		}
		if (mHandler == null) return;
		try {
			final Runnable runnable = new Runnable() {
				public void run() {
					// listener_ is read when the runnable runs, not when it is posted, so a
					// listener set in between still receives the signal.
					if (listener_ != null) listener_.didReceiveIllustrationData();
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
	 * イルストのダウンロード命令を出す<br>
	 * 
	 */
	public void requestDownload()
	{
		pagidIllRequestdownload();
	}
	
	/**
	 * イルストのキューを設定する<br>
	 * 
	 * @param name ファイル名
	 */
	public void setIllustrationQueue( String name )
	{
		// Null and empty names are dropped before reaching the native queue.
		if (name == null || name.length() <= 0) return;
		this.pagidIllSetrequest( name );
	}

	@Override
	public void close() {
		try {
			// Stops loading before cancelling the client and terminating native state. A throw at
			// any step skips every later step, including the callback clearing.
			this.stop();
			if (illClient != null) {
				illClient.cancel();
				illClient = null;
			}
			this.pagidIllTerminate();
			this.clearJNICallbacks();
			recentIllustration = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
