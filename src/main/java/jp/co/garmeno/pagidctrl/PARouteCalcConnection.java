/*
 * Connects Java callers to a native route-calculation and traffic-information engine loaded
 * through JNI. Setters pass the route request, server URLs, start location, car details, fuel
 * conditions and pass points to the native side, and startWithRequest begins a calculation.
 * Results arrive through finishDownloadWithRouteData, which stores up to six routes in
 * routeInfoArray and tells the listener on the main thread. One route, the guidance route, is kept
 * in static fields, saved to a file that may be encrypted, and read back lazily from it; the
 * traffic download reads that route and updates it in place. An instance needs a non-null Context,
 * records itself in selfInstance_ for the static helpers, and must be closed to unregister
 * receivers and end the native libraries.
 */
package jp.co.garmeno.pagidctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import jp.co.garmeno.pagidHttpsClient.PAHttpConnectionClient;
import jp.co.garmeno.pagidctrl.struct.PAGID_ADF_LINK;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_REGINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_MNG_DL_RTE_DATA;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_CARINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_POINT;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.pagidctrl.struct.PAGID_SECTIONINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_SPEED_SECTIONINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_TRF_RECVTIME;

/**
 * ルート計算を行うクラス<br>
 * * ルート計算処理クラス。<br>
 * 本クラスからルート計算処理を行う。<br>
 * <br>
 * 使い方（ルート計算）<br>
 * <br>
 * 1.PARouteCalcConnectionオブジェクト生成<br>
 * 2.ルート計算に関するパラメータ設定<br>
 * setStartLocation、setCarDetail等<br>
 * 3.ルート計算開始：startWithRequest<br>
 * 4.結果受取：didRecvRouteDataでget??系メソッドで受け取る<br>
 * <br>
 * 使い方（渋滞規制）<br>
 * <br>
 * 1.PARouteCalcConnectionオブジェクト生成<br>
 * 2.渋滞規制に関するパラメータ設定<br>
 * setRteTrfUrl等<br>
 * 3.渋滞規制ダウンロード開始：startTrfDownload<br>
 * 4.結果受取：onFinishTrfDownloadでget??系メソッドで受け取る<br>
 * 
 */
public class PARouteCalcConnection implements Closeable
{
	/**
	 * Loads the pagidctrl native library for the native methods declared below; a load error is
	 * caught, so class initialisation continues either way.
	 */
	static
	{
		try
		{
			System.loadLibrary("pagidctrl");
		}
		catch(java.lang.Throwable e)
		{
		}
	}

	/**
	 * ルート計算処理結果を受け取るリスナ。<br>
	 * 
	 */
	public interface PARouteCalcConnectionListener
	{
		/**
		 * ルート計算処理結果受け取り通知<br>
		 * <br>
		 * ルート計算によって得られたルート情報を受け取った時の通知。<br>
		 * <br>
		 * [パラメータ]<br>
		 * requestType：リクエストタイプ<br>
		 *         2：再計算（内部処理）<br>
		 * <br>
		 *         ※2の時は通知なし<br>
		 * 
		 * @param requestType
		 */
		void didRecvRouteData(int requestType);
		
		/**
		 * 交通規制情報ダウンロード完了通知<br>
		 * <br>
		 */
		void onFinishTrfDownload();
		
		/**
		 * 交通規制情報削除通知<br>
		 * <br>
		 */
		void onDeleteTrfData();
		
		/**
		 * MAPバージョン更新通知<br>
		 * <br>
		 */
		void didMapVersionUpdated();
	}

	/** MAPバージョン確認ブロードキャストメッセージ */
	public static String VERIFY_MAP_VERSION = "PARouteCalcConnection_VERIFY_MAP_VERSION";
	/** MAPバージョン */
	public static String MAP_VERSION = "PARouteCalcConnection_MAP_VERSION";
	/** MAPバージョン強制更新ブロードキャストメッセージ */
	public static String FORCE_MAP_UPDATE = "PARouteCalcConnection_FORCE_MAP_UPDATE";
	private static final int RECOVERY_ON = 1;
	private static final int RECOVERY_OFF = 0;
	/** 渋滞取得する情報の種類：情報受信 */
	private static final int PAGID_RTETRF_DL_KIND_RECV = 0;
	/** 渋滞取得する情報の種類：情報削除 */
	private static final int PAGID_RTETRF_DL_KIND_DEL = 1;
	/** 戻り値：成功 */
	private static final int RET_OK = 0;
	/** 戻り値：エラー */
	private static final int RET_NG = -1;
	/** リクエストタイプ：再計算（内部処理） */
	private static final int PAGID_RTECALC_REQUEST_INIT = 2;
	/** 誘導情報ファイル名 */
	private static String ON_GUIDANCE_RTEINFO_FILE = "rteGuidance.stf";
	/** 誘導情報ファイルの暗号化時の拡張子 */
	private static String CRYPT_EXTENTION = ".sc";
	/** URLとクエリの文字数合計の最大値 */
	private static final int MAX_URL_WITH_QUERY_LENGTH = 512;
	
	/** コンテキスト */
	private Context mContext;
	/** リスナ */
	public PARouteCalcConnectionListener listener_;
	/** MAPバージョン確認ブロードキャスト(メイン処理スレッド) */
	private BroadcastReceiver verifyMapVersionReceiver_ = null;
	/** MAPバージョン強制更新ブロードキャスト(メイン処理スレッド) */
	private BroadcastReceiver forceMapUpdateReceiver_ = null;
	/** ルート計算HTTP通信クライアント */
	private PAHttpConnectionClient rteCalcClient;
	/** 渋滞規制HTTP通信クライアント */
	private PAHttpConnectionClient rteJamClient;
	/** ルート計算状態 */
	private PARouteRecvInfo routeRecvInfo_ = null;
	/** ルート計算状態取得用ミューテックス */
	private final Object routeRecvMutex_ = new Object();
	/** 計算結果 */
	private PARouteInfo[] routeInfoArray;
	/** 誘導中ルート情報 */
	private static PARouteInfo routeInfoOnGuidance = null;
	/** 誘導中ルート情報の設定状態 */
	private static boolean routeInfoOnGuidanceInitialized = false;
	/** 暗号化オブジェクト */
	private PACrypt paCrypt;
	
	/** 自インスタンスの保持 */
	private static PARouteCalcConnection selfInstance_ = null;
	
	/**
	 * Set once in the constructor as "<parent of external files dir>/default/routeInfo.dat"; for
	 * example, an external files dir of /x/files gives /x/default/routeInfo.dat. It stays null
	 * when external storage is unavailable.
	 */
	private String outputDebugRouteInfoFileName = null;

	/**
	 * Handler bound to the main looper; every listener callback is posted through it. close() sets
	 * it to null, and after that the completion methods return before posting.
	 */
	private Handler mHandler;
	
	/**
	 * コンストラクター<br>
	 * <br>
	 * [パラメータ]<br>
	 * context：実行中のアクティビティ<br>
	 * 
	 * @param context
	 */
	public PARouteCalcConnection(Context context)
	{
		/* メンバ変数の初期化 */
		if(null == context)
		{
			// Without a context nothing is set up: the clients, handler and route array stay null,
			// no receiver is registered and selfInstance_ keeps its previous value.
			return;
		}
		try
		{
			// Cleared under the same mutex that finishDownloadWithRouteData and getRouteRecvStatus
			// use, so readers never see a half-built status object.
			synchronized(routeRecvMutex_)
			{
				routeRecvInfo_ = null;
			}
			this.listener_ = null;
			mContext = context;
			// Six slots, matching the six routes that finishDownloadWithRouteData walks (indexes 0
			// to 5) and that getRouteInfoWithStr searches.
			routeInfoArray = new PARouteInfo[6];
			/* ルート計算HTTP通信クライアント */
			rteCalcClient = new PAHttpConnectionClient();
			/* 渋滞規制HTTP通信クライアント */
			rteJamClient = new PAHttpConnectionClient();
			/* 暗号化オブジェクト */
			paCrypt = new PACrypt();
			
			/* 必要なファイルパスを生成して各ライブラリに設定 */
			/* ルート計算用ディレクトリ */
			String dataDir = context.getDir("route_data", 0).getAbsolutePath();
			/* MAP絡み処理用ディレクトリ */
			String mapDir = context.getDir("MapData", 0).getAbsolutePath();
			/* 交通規制情報受信用ディレクトリ */
			String rteTrfDir = context.getDir("rteTrfData", 0).getAbsolutePath();
			/* ルート計算・交通規制関連ライブラリ初期化 */
			pagidMngInit(dataDir, mapDir);
			// Both native libraries are initialised before the receivers are registered, so a
			// map-version broadcast that arrives at once reaches verifyMapVersion with the route
			// library already set up.
			pagidTrfMngInit(rteTrfDir);
			
			//MAPバージョン確認Receiver登録
			mHandler = new Handler(Looper.getMainLooper());
			// The receiver forwards the MAP_VERSION extra to verifyMapVersion as is; an intent
			// without the extra passes null to the native compare.
			verifyMapVersionReceiver_ = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String mapVer = intent.getStringExtra(MAP_VERSION);
					verifyMapVersion(mapVer);
				}
			};
			IntentFilter verifyMapVersionFilter = new IntentFilter();
			verifyMapVersionFilter.addAction(VERIFY_MAP_VERSION);
			// Goes through registerAppReceiver so that the receiver only takes broadcasts from
			// inside the app.
			registerAppReceiver(verifyMapVersionReceiver_, verifyMapVersionFilter);
			
			//MAPバージョン強制更新Receiver登録
			forceMapUpdateReceiver_ = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					//MAPバージョン更新通知
					forceMapVersionUpdate();
				}
			};
			IntentFilter forceMapUpdateFilter = new IntentFilter();
			forceMapUpdateFilter.addAction(FORCE_MAP_UPDATE);
			// The force-update receiver ignores the intent's contents and only triggers the
			// listener's didMapVersionUpdated callback.
			registerAppReceiver(forceMapUpdateReceiver_, forceMapUpdateFilter);
			
			/* デバッグ用 */
			File fileDir = context.getExternalFilesDir(null);
			// getExternalFilesDir returns null when shared storage is unavailable, and the debug
			// path then stays null.
			if(null != fileDir)
			{
				// getParent() drops the last path segment, so the file sits in a "default" folder
				// next to the external files dir, not inside it.
				outputDebugRouteInfoFileName = fileDir.getParent() + "/default/routeInfo.dat";
			}
			
			// Recorded last, so only an instance whose setup finished becomes the one that the
			// static guidance helpers use for the key and the file; a later instance replaces it.
			setSelfInstance(this);
		}
		catch(java.lang.Throwable e)
		{
			// A failure part way through leaves a partly initialised object instead of throwing to
			// the caller.
			e.printStackTrace();
		}
	}
	
	/**
	 * 自インスタンスを設定する<br>
	 * 
	 * @param instance
	 */
	private static void setSelfInstance(PARouteCalcConnection instance)
	{
		selfInstance_ = instance;
	}
	
	/**
	 * アプリ内からのブロードキャストのみ受け付けるReceiverを登録する<br>
	 * 
	 * @param receiver
	 * @param filter
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it. Earlier releases require the app's own signature permission of the sender.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			mContext.registerReceiver(receiver, filter,
					mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}
	
	/**
	 * ルート計算の条件を設定する<br>
	 * <br>
	 * 拡張パラメータが不正な場合は何もしない。<br>
	 * <br>
	 * [パラメータ]<br>
	 * srcRequest：ルート計算設定条件保持オブジェクト<br>
	 * 
	 * @param srcRequest
	 */
	public void setRouteRequest(PAGID_RTECALC_REQUEST srcRequest)
	{
		try
		{
			if(null != srcRequest)
			{
				// ext_reg is checked before anything reaches native code; a value that fails
				// checkExtRegPara drops the whole request silently, while a null request is still
				// passed on to native code.
				String eRegPara = srcRequest.ext_reg;
				if(null != eRegPara && true != checkExtRegPara(eRegPara))
				{
					return;
				}
			}
			// Stores the conditions natively for later calls; it does not start a calculation.
			pagidMngSetrequest(srcRequest);
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * ルート計算のURLとクエリ文字列を設定する<br>
	 * <br>
	 * クエリ文字列の設定に失敗した場合はURLを元に戻す。<br>
	 * <br>
	 * [パラメータ]<br>
	 * url：リクエストURL<br>
	 * queryStr：クエリ文字列<br>
	 * <br>
	 * 戻り値：true：設定成功 false：設定失敗<br>
	 * 
	 * @param url
	 * @param queryStr
	 * @return 設定結果
	 */
	public boolean setRouteRequestUrl(String url, String queryStr)
	{
		try
		{
			String requestUrl = url;
			String queryString = queryStr;
			
			int urlLength = 0;
			if(null != requestUrl)
			{
				urlLength = requestUrl.length();
			}
			
			int queryLength = 0;
			if(null != queryString)
			{
				queryLength = queryString.length();
			}
			
			/* 入力文字列の合計文字数が最大文字数を超えないか確認 */
			if(MAX_URL_WITH_QUERY_LENGTH <= urlLength + queryLength)
			{
				// The limit is exclusive: a combined length of 511 passes and 512 fails, so a
				// 500-character URL with a 12-character query is rejected. A null argument counts
				// as length zero.
				return false;
			}
			
			/* 前の状態に戻す場合に備えて、URLを取っておく */
			String tmpUrl;
			// The current URL is read back first so it can be restored if the query fails; if that
			// read throws, getRouteRequestUrl returns null and null is what gets restored.
			tmpUrl = this.getRouteRequestUrl();
			
			int result;
			result = pagidMngSetRouteRequestUrl(url);
			if(RET_OK != result)
			{
				return false;
			}
			
			// The query is set only after the URL succeeded; a non-zero native result here puts
			// the earlier URL back, so one call never leaves a new URL paired with the old query.
			result = pagidMngSetRouteRequestStringQuery(queryStr);
			if(RET_OK != result)
			{
				/* クエリ文字列が異常の場合、URLを原状復帰 */
				pagidMngSetRouteRequestUrl(tmpUrl);
				return false;
			}
			return true;
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 現在のルート計算の条件を取得する<br>
	 * <br>
	 * 設定条件を引数のオブジェクトに格納する。<br>
	 * 
	 * @param dstRequest ルート計算設定条件格納先オブジェクト
	 */
	public void getRouteRequest(PAGID_RTECALC_REQUEST dstRequest)
	{
		try
		{
			// The native side writes the stored conditions into the caller's object; nothing is
			// returned, and a failure only prints a stack trace.
			pagidMngGetrequest(dstRequest);
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 現在のルート計算条件のURLを取得する<br>
	 * <br>
	 * <br>
	 * 戻り値：ルート計算URL<br>
	 * 
	 * @return ルート計算URL
	 */
	public String getRouteRequestUrl()
	{
		String requestUrl = null;
		
		try
		{
			StringBuffer url = new StringBuffer();
			
			// The native call appends into the buffer; an empty buffer gives "" here, not null,
			// unlike getRouteRequestQueryString.
			pagidMngGetRouteRequestUrl(url);
			requestUrl = new String(url);
		}
		catch(java.lang.Exception e)
		{
			e.printStackTrace();
			return null;
		}
		catch(java.lang.OutOfMemoryError e)
		{
			e.printStackTrace();
			return null;
		}
		
		return requestUrl;
	}
	
	/**
	 * 現在のルート計算条件のクエリ文字列を取得する<br>
	 * <br>
	 * 空の場合はnullを返す。<br>
	 * 
	 * @return ルート計算クエリ文字列
	 */
	public String getRouteRequestQueryString()
	{
		String requestQuery = null;
		
		try
		{
			StringBuffer query = new StringBuffer();
			
			pagidMngGetRouteRequestStringQuery(query);
			requestQuery = new String(query);
			// An empty query comes back as null so callers can tell that no query is set.
			int length = requestQuery.length();
			
			if(0 == length)
			{
				return null;
			}
			
		}
		catch(java.lang.Exception e)
		{
			e.printStackTrace();
			return null;
		}
		catch(java.lang.OutOfMemoryError e)
		{
			e.printStackTrace();
			return null;
		}
		
		return requestQuery;
	}
	
	/**
	 * ルート計算用の現在地を設定する<br>
	 * <br>
	 * ルート計算処理開始直前に起動すること。<br>
	 * 
	 * @param latitude
	 * @param longitude
	 * @param altitude
	 * @param directionType
	 * @param directionRange
	 * @param heading
	 * @param lane
	 */
	public void setStartLocation(
			double latitude,
			double longitude,
			double altitude,
			int directionType,
			double directionRange,
			double heading,
			int lane)
	{
		try
		{
			// Stored natively and used by the next start; the Javadoc asks for this call just
			// before startWithRequest.
			pagidMngSetlocation(
					latitude,
					longitude,
					altitude,
					directionType,
					directionRange,
					heading,
					lane);
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * ルート計算開始<br>
	 * <br>
	 * 各メッセージを設定してルート計算を開始する。<br>
	 * <br>
	 * [パラメータ]<br>
	 * srcRequest：ルート計算リクエスト値を保持するオブジェクト<br>
	 * <br>
	 * 戻り値：処理開始結果<br>
	 *        true ：処理開始を受け付けた<br>
	 *        false：処理開始が受け付けられなかった<br>
	 * 
	 * @param srcRequest ルート計算リクエスト値を保持するオブジェクト
	 * @return 処理開始結果
	 */
	public boolean startWithRequest(
			PAGID_RTECALC_REQUEST srcRequest)
	{
		boolean result = false;
		
		try
		{
			if(null != srcRequest)
			{
				String eRegPara = srcRequest.ext_reg;
				// The same ext_reg check as setRouteRequest: an invalid value returns false before
				// any native call.
				if(null != eRegPara && true != checkExtRegPara(eRegPara))
				{
					return result;
				}
			}
			// No car information is passed here; true only when the native start returns 0.
			int retStart = pagidMngStart(srcRequest, null);
			if(RET_OK == retStart)
			{
				result = true;
			}
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 車両情報付きルート計算開始<br>
	 * <br>
	 * 各メッセージを設定してルート計算を開始する。<br>
	 * <br>
	 * [パラメータ]<br>
	 * srcRequest：ルート計算リクエスト値を保持するオブジェクト<br>
	 * simCar：車両情報保持オブジェクト<br>
	 * <br>
	 * 戻り値：処理開始結果<br>
	 *        true ：処理開始を受け付けた<br>
	 *        false：処理開始が受け付けられなかった<br>
	 * 
	 * @param srcRequest ルート計算リクエスト値を保持するオブジェクト
	 * @param simCar 車両情報保持オブジェクト
	 * @return 処理開始結果
	 */
	public boolean startWithRequest(
			PAGID_RTECALC_REQUEST srcRequest,
			PAGID_RTECALC_CARINFO simCar)
	{
		boolean result = false;
		
		try
		{
			if(null != srcRequest)
			{
				String eRegPara = srcRequest.ext_reg;
				if(null != eRegPara && true != checkExtRegPara(eRegPara))
				{
					return result;
				}
			}
			// Same flow as the one-argument form, but simCar is handed to the native start as
			// well.
			int retStart = pagidMngStart(srcRequest, simCar);
			if(RET_OK == retStart)
			{
				result = true;
			}
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * ルート計算処理中断<br>
	 * <br>
	 * ルート計算処理を中断する。<br>
	 */
	public void stop()
	{
		try
		{
			// Stops the native calculation; close() calls this first.
			pagidMngStop();
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 交通規制情報ダウンロード中断<br>
	 */
	public void stopTrfDownload()
	{
		try
		{
			pagidTrfMngStop();
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * ルート計算のダウンロードを要求する<br>
	 * 
	 * @param recalc
	 */
	public void requestRouteCalc(boolean recalc)
	{
		try
		{
			// The boolean is turned into the native int flag: true gives 1, false gives 0.
			pagidMngRequestdownload(true == recalc ? 1 : 0);
		}
		catch(java.lang.Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 交通規制情報のダウンロードを要求する<br>
	 * 
	 * @return true：要求成功
	 */
	public boolean requestTrfDownload()
	{
		int result;
		try
		{
			// True only when the native request returns 0; any throwable gives false.
			result = pagidTrfMngRequestdownload();
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return false;
		}
		return RET_OK == result;
	}
	
	/**
	 * 交通規制情報ダウンロード開始<br>
	 * <br>
	 * 誘導中ルート情報がない場合は開始しない。<br>
	 * 
	 * @param config 交通規制ダウンロード設定
	 * @return true：開始成功
	 */
	public boolean startTrfDownload(PARteTrfConfig config)
	{
		if(null == config)
		{
			return false;
		}
		int result;
		try
		{
			// Both checks return before any lock or native call: a download needs a map version
			// and a non-zero reqInfo.
			if(null == config.mapVer)
			{
				return false;
			}
			if(0 == config.reqInfo)
			{
				return false;
			}
			PARouteInfo routeInfo;
			// Guidance reads take the class lock; the first read in a process may load the cache
			// file from disk inside it.
			synchronized(PARouteCalcConnection.class)
			{
				routeInfo = getRouteInfoOnGuidance(mContext);
			}
			if(null == routeInfo)
			{
				return false;
			}
			// courseNumber is 1-based: the route in slot rawCourceID 0 goes out as 1, and
			// finishTrfDownloadWithRouteJam subtracts 1 to get back to slot 0.
			config.courseNumber = routeInfo.rawCourceID + 1;
			config.linkData = routeInfo.linkData;
			// The guide data and service-area data of the guidance route are passed with the
			// config; the link data travels inside the config by reference.
			result = pagidTrfMngStart(config, routeInfo.routeGuide, routeInfo.sapaInfo);
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return false;
		}
		return RET_OK == result;
	}
	
	/**
	 * 交通規制情報の開始位置を設定する<br>
	 * 
	 * @param startPos
	 */
	public void setRteTrfStartPos(int startPos)
	{
		// Unlike the methods around it, this has no try block, so any exception or error from the
		// native call reaches the caller.
		nativeSetRteTrfStartPos(startPos);
	}
	
	/**
	 * 交通規制情報のURLとクエリ文字列を設定する<br>
	 * <br>
	 * クエリ文字列の設定に失敗した場合はURLを元に戻す。<br>
	 * 
	 * @param url
	 * @param queryStr
	 * @return true：設定成功
	 */
	public boolean setRteTrfUrl(String url, String queryStr)
	{
		try
		{
			int urlLength = 0;
			if(null != url)
			{
				urlLength = url.length();
			}
			int queryLength = 0;
			if(null != queryStr)
			{
				queryLength = queryStr.length();
			}
			/* 入力文字列の合計文字数が最大文字数を超えないか確認 */
			if(MAX_URL_WITH_QUERY_LENGTH <= urlLength + queryLength)
			{
				return false;
			}
			
			// Same save-and-restore pattern as setRouteRequestUrl, with the same exclusive limit
			// of 512 characters for URL plus query.
			String tmpUrl = getRteTrfUrl();
			if(RET_OK != pagidTrfMngSetTrafficRequestUrl(url))
			{
				return false;
			}
			if(RET_OK != pagidTrfdMngSetTrafficRequestStringQuery(queryStr))
			{
				// A failing query puts the previous traffic URL back, so the URL and the query
				// never come from two different calls.
				pagidTrfMngSetTrafficRequestUrl(tmpUrl);
				return false;
			}
			return true;
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 交通規制情報のURLを取得する<br>
	 * 
	 * @return URL
	 */
	public String getRteTrfUrl()
	{
		try
		{
			StringBuffer url = new StringBuffer();
			pagidTrfMngGetTrafficRequestUrl(url);
			// An empty native result gives "", not null; only failures give null.
			return new String(url);
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 交通規制情報のクエリ文字列を取得する<br>
	 * <br>
	 * 空の場合はnullを返す。<br>
	 * 
	 * @return クエリ文字列
	 */
	public String getRteTrfQuery()
	{
		String query;
		try
		{
			StringBuffer buff = new StringBuffer();
			pagidTrfMngGetTrafficRequestStringQuery(buff);
			query = new String(buff);
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return null;
		}
		// An empty query is mapped to null, matching getRouteRequestQueryString.
		if(0 == query.length())
		{
			return null;
		}
		return query;
	}
	
	/**
	 * 車両詳細情報取得<br>
	 * 
	 * @return 車両詳細情報 取得失敗時null
	 */
	public PAGID_RTECALC_CARINFO getCarDetail()
	{
		PAGID_RTECALC_CARINFO carInfo;
		int result;
		try
		{
			carInfo = new PAGID_RTECALC_CARINFO();
			// A fresh structure is filled natively; any non-zero result gives null, so callers
			// never receive a partly filled structure.
			result = nativeGetCarDetail(carInfo);
		}
		catch(java.lang.Exception e)
		{
			e.printStackTrace();
			return null;
		}
		if(RET_OK != result)
		{
			return null;
		}
		return carInfo;
	}
	
	/**
	 * 車両詳細情報設定<br>
	 * 
	 * @param carInfo 車両詳細情報
	 * @return true：設定成功
	 */
	public boolean setCarDetail(PAGID_RTECALC_CARINFO carInfo)
	{
		int result;
		try
		{
			// True only for a native result of 0; the object is passed straight through, null
			// included.
			result = nativeSetCarDetail(carInfo);
		}
		catch(java.lang.Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return RET_OK == result;
	}
	
	/**
	 * 燃費条件を取得する<br>
	 * 
	 * @return 燃費条件 取得失敗時null
	 */
	public String getFuelConsumptionConditions()
	{
		try
		{
			StringBuffer buff = new StringBuffer();
			// A non-zero native result gives null, not an empty string.
			if(RET_OK != get_fuel_conditions(buff))
			{
				return null;
			}
			return new String(buff);
		}
		catch(java.lang.Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 燃費条件を設定する<br>
	 * 
	 * @param conditions
	 */
	public void setFuelConsumptionConditions(String conditions)
	{
		try
		{
			set_fuel_conditions(conditions);
		}
		catch(java.lang.Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 経由地情報を取得する<br>
	 * <br>
	 * 1地点236バイトのバイナリを最大15地点分解析する。<br>
	 * 
	 * @return 経由地リスト 経由地なしの場合null
	 */
	public ArrayList<PAGID_RTECALC_POINT> getPassPoints()
	{
		try
		{
			// 3540 bytes holds 15 records of 236 bytes each, the most the native side is asked to
			// fill.
			byte[] passPointData = new byte[3540];
			ArrayList<PAGID_RTECALC_POINT> passPoints = new ArrayList<>();
			// The native return value is the record count; 0 or less gives null rather than an
			// empty list.
			int count = pagidMngGetPassPoints(3540, passPointData);
			if(count <= 0)
			{
				return null;
			}
			ByteBuffer buffer = ByteBuffer.wrap(passPointData);
			// Every field in the record buffer is little-endian.
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			int offset = 0;
			for(int index = 0; index < count; ++index)
			{
				PAGID_RTECALC_POINT point = new PAGID_RTECALC_POINT();
				point.latitude = buffer.getDouble();
				// A latitude of 999999.0 marks an unused record; only its 8 latitude bytes were
				// read, so the position is set to the next record start (offset + 236) explicitly.
				if(999999.0 == point.latitude)
				{
					/* 無効地点は読み飛ばす */
					offset += 236;
					((Buffer)buffer).position(offset);
				}
				else
				{
					// Record layout: latitude, longitude, range (8 bytes each), attitude and side
					// (4 bytes each) = 32 bytes, then six 34-byte condition fields = 204 bytes,
					// for 236 in all.
					point.longitude = buffer.getDouble();
					point.range = buffer.getDouble();
					point.attitude = buffer.getInt();
					point.side = buffer.getInt();
					// After these six reads the buffer already sits at the next record, which
					// matches the offset += 236 below, so no reposition is needed on this path.
					for(int condIndex = 0; condIndex < 6; ++condIndex)
					{
						byte[] condBytes = new byte[34];
						buffer.get(condBytes);
						if(0 != condBytes[0])
						{
							// Takes the text up to the first NUL, decoded with the platform
							// default charset; bytes 'A','B',0,… give "AB".
							point.condition[condIndex] = new String(condBytes).split("\0")[0];
						}
						else
						{
							// A leading zero byte means no condition, stored as null rather than
							// "".
							point.condition[condIndex] = null;
						}
					}
					offset += 236;
					passPoints.add(point);
				}
			}
			// Skipped records are left out, so the list can be shorter than the count the native
			// side returned.
			return passPoints;
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 経由地情報を設定する<br>
	 * <br>
	 * 最大15地点まで、1地点236バイトのバイナリに変換して設定する。<br>
	 * 
	 * @param passPoints 経由地リスト
	 * @return true：設定成功
	 */
	public boolean setPassPoints(ArrayList<PAGID_RTECALC_POINT> passPoints)
	{
		if(null == passPoints)
		{
			return false;
		}
		int result;
		try
		{
			// An empty list is rejected instead of clearing the points; deletePassPoints does the
			// clearing.
			if(0 == passPoints.size())
			{
				return false;
			}
			int size = passPoints.size();
			if(size > 15)
			{
				// Entries past the 15th are ignored without any error.
				size = 15;
			}
			// ByteBuffer.allocate zero-fills the buffer, so every byte not written below stays 0,
			// which is what terminates the strings and marks empty condition slots.
			ByteBuffer buffer = ByteBuffer.allocate(236 * size);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			int offset = 0;
			for(int index = 0; index < size; ++index)
			{
				PAGID_RTECALC_POINT point = passPoints.get(index);
				buffer.putDouble(point.latitude);
				offset += 8;
				buffer.putDouble(point.longitude);
				buffer.putDouble(point.range);
				buffer.putInt(point.attitude);
				buffer.putInt(point.side);
				// offset tracks the buffer position: 8 bytes after latitude plus 24 for longitude,
				// range, attitude and side, 32 header bytes per record.
				offset = offset + 8 + 8 + 4 + 4;
				if(null != point.condition)
				{
					for(int condIndex = 0; condIndex < 6; ++condIndex)
					{
						String condition = point.condition[condIndex];
						if(null != condition)
						{
							// Encoded with the default charset and cut to 32 bytes so that, with
							// the terminating 0, it fits the 34-byte slot; a 40-byte string writes
							// 32 bytes plus the 0.
							byte[] bytes = condition.getBytes();
							int length = bytes.length;
							if(length > 32)
							{
								length = 32;
							}
							buffer.put(bytes, 0, length);
							buffer.put((byte)0);
						}
						else
						{
							buffer.put((byte)0);
						}
						// The position jumps to the end of the slot whatever was written: "ABC"
						// writes 4 bytes, then 30 zero bytes are skipped.
						offset += 34;
						((Buffer)buffer).position(offset);
					}
				}
				else
				{
					// A null condition array leaves all six slots (204 bytes) zero, which
					// getPassPoints reads back as six null conditions.
					offset += 204;
					((Buffer)buffer).position(offset);
				}
			}
			// buffer.array() is the whole backing array, 236 × size bytes, and size is the count
			// after the cap of 15.
			result = pagidMngSetPassPoints(size, buffer.array());
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return false;
		}
		return RET_OK == result;
	}
	
	/**
	 * 経由地情報を削除する<br>
	 */
	public void deletePassPoints()
	{
		try
		{
			pagidMngDeletePassPoints();
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 暗号化キーを設定する<br>
	 * <br>
	 * ルート計算中は設定できない。<br>
	 * 設定に成功した場合、使わなくなった誘導中ルート情報ファイルを削除する。<br>
	 * 
	 * @param key
	 * @param iv
	 * @return true：設定成功
	 */
	public boolean setSecurityKey(byte[] key, byte[] iv)
	{
		try
		{
			// The key cannot change while a calculation is running; the call returns false without
			// touching PACrypt.
			if(true == pagidMngIsStart())
			{
				return false;
			}
			if(null == paCrypt)
			{
				return false;
			}
			// PACrypt decides whether the key and IV are accepted; on false no cache file is
			// removed.
			boolean result = paCrypt.setSecurityKey(key, iv);
			if(true == result)
			{
				// With both key and IV, later guidance saves go to the encrypted ".sc" file, so
				// the plain file is removed; otherwise the ".sc" file is removed.
				if(null != key && null != iv)
				{
					deleteRouteInfoOnGuidanceCacheNoCrypt(mContext);
				}
				else
				{
					deleteRouteInfoOnGuidanceCacheCrypt(mContext);
				}
			}
			return result;
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * False once paCrypt has been released by close(); the static guidance helpers use the result
	 * to pick the plain or the ".sc" file name.
	 */
	private boolean hasSecurityKey()
	{
		if(null == paCrypt)
		{
			return false;
		}
		return paCrypt.hasSecurityKey();
	}
	
	/**
	 * 暗号化された誘導中ルート情報ファイルを削除する<br>
	 * 
	 * @param context
	 */
	private static void deleteRouteInfoOnGuidanceCacheCrypt(Context context)
	{
		if(null == context)
		{
			return;
		}
		try
		{
			// Path is <route_data dir>/rteGuidance.stf.sc; the result of delete is ignored, so a
			// missing file is not an error.
			String fName = context.getDir("route_data", 0).getAbsolutePath() + File.separator
					+ ON_GUIDANCE_RTEINFO_FILE + CRYPT_EXTENTION;
			new File(fName).delete();
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 暗号化されていない誘導中ルート情報ファイルを削除する<br>
	 * 
	 * @param context
	 */
	private static void deleteRouteInfoOnGuidanceCacheNoCrypt(Context context)
	{
		if(null == context)
		{
			return;
		}
		try
		{
			// Same directory as the encrypted copy, without the ".sc" extension; the result of
			// delete is ignored.
			String fName = context.getDir("route_data", 0).getAbsolutePath() + File.separator
					+ ON_GUIDANCE_RTEINFO_FILE;
			new File(fName).delete();
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * ルート情報取得<br>
	 * 
	 * @return 常にnull
	 */
	public PARouteInfo getRouteInfo()
	{
		return null;
	}

	/**
	 * ルート情報取得（ルートインデックス指定）<br>
	 * <br>
	 * インデックスで指定されたルート情報を返す。<br>
	 * 8を指定した場合は誘導中ルート情報を返す。<br>
	 * <br>
	 * 戻り値：ルート情報<br>
	 * 該当ルートインデックス無し：null<br>
	 * routeDataが無い時：null<br>
	 * 
	 * @param routeIndex ルートのインデックス
	 * @return ルート情報
	 */
	public PARouteInfo getRouteInfo(final int routeIndex)
	{
		PARouteInfo routeInfo = null;
		
		try
		{
			// Index 8 is handled apart from the route slots and returns a copy of the guidance
			// route through getRouteInfoWithStr(null).
			if(8 == routeIndex)
			{
				routeInfo = getRouteInfoWithStr(null);
			}
			else
			{
				// A negative index gives null; larger indexes are passed on to the native lookup
				// below.
				if(routeIndex < 0 || 0 == routeInfoArray.length)
				{
					return routeInfo;
				}
				
				/* リクエスト文字列を取得 */
				StringBuffer routeRequest = new StringBuffer();
				// The native side gives the request string for that index, and the route is then
				// found by matching this string, not by the array position.
				pagidMngGetRequestStr(routeIndex, routeRequest);
				// An empty request string means no route for that index.
				if(routeRequest.length() == 0)
				{
					/* リクエスト文字列がない場合はルート情報なし */
					routeInfo = null;
				}
				else
				{
					routeInfo = getRouteInfoWithStr(new String(routeRequest));
				}
			}
		}
		catch(java.lang.Exception e)
		{
			e.printStackTrace();
		}
		return routeInfo;
	}

	/**
	 * ルート情報取得（リクエストタイプ指定）<br>
	 * <br>
	 * 指定されたリクエストタイプのルート情報を返す。<br>
	 * nullを指定した場合は誘導中ルート情報のコピーを返す。<br>
	 * <br>
	 * 戻り値：ルート情報<br>
	 * 該当リクエストタイプなし：null<br>
	 * routeDataが無い時：null<br>
	 * 
	 * @param requestType
	 * @return
	 */
	public PARouteInfo getRouteInfoWithStr(final String requestType)
	{
		PARouteInfo routeInfo = null;
		
		try
		{
			if(null == requestType)
			{
				// Guidance reads take the class lock, like every other access to the static
				// guidance fields in this class.
				synchronized(PARouteCalcConnection.class)
				{
					routeInfo = getRouteInfoOnGuidance(mContext);
				}
				if(null == routeInfo)
				{
					return null;
				}
				else
				{
					/* コピーを作成して返却 */
					PARouteInfo resultInfo = routeInfo.copy();
					if(null != resultInfo)
					{
						routeInfoBlankToNull(resultInfo);
						return resultInfo;
					}
					return null;
				}
			}
			else
			{
				int nodeCount = routeInfoArray.length;
				
				/* リクエストタイプに合致するルート情報を検索 */
				int index = 0;
				// Linear search over the six slots; the first slot whose requestType equals the
				// argument wins, and index keeps that slot position for the native calls below.
				for(index = 0; index < nodeCount; ++index)
				{
					routeInfo = null;
					
					if(null != routeInfoArray[index])
					{
						if(true == requestType.equals(routeInfoArray[index].requestType))
						{
							routeInfo = routeInfoArray[index];
							break;
						}
					}
				}
				// A matching slot without routeData is treated as no route and gives null.
				if(null != routeInfo && null != routeInfo.routeData)
				{
					// The copy is shallow for most fields: byte arrays and strings are shared with
					// the stored route, not duplicated.
					PARouteInfo routeInfoTmp = new PARouteInfo();
					
					routeInfoTmp.rawCourceID = routeInfo.rawCourceID;
					routeInfoTmp.paramInfo = routeInfo.paramInfo;
					routeInfoTmp.passInfo = routeInfo.passInfo;
					routeInfoTmp.carInfo = routeInfo.carInfo;
					routeInfoTmp.fuelCond = routeInfo.fuelCond;
					routeInfoTmp.routeData = routeInfo.routeData;
					routeInfoTmp.routeGuide = routeInfo.routeGuide;
					routeInfoTmp.routeToll = routeInfo.routeToll;
					routeInfoTmp.routeJam = routeInfo.routeJam;
					routeInfoTmp.routeReg = routeInfo.routeReg;
					routeInfoTmp.routeJamInfoDetail = routeInfo.routeJamInfoDetail;
					routeInfoTmp.routeRegInfoDetail = routeInfo.routeRegInfoDetail;
					routeInfoTmp.routeVer = routeInfo.routeVer;
					routeInfoTmp.linkData = routeInfo.linkData;
					
					routeInfoTmp.recvTrfDate = routeInfo.recvTrfDate;
					routeInfoTmp.sapaInfo = routeInfo.sapaInfo;
					routeInfoTmp.accInfoView = routeInfo.accInfoView;
					routeInfoTmp.recvDate = routeInfo.recvDate;
					routeInfoTmp.totalDistance = routeInfo.totalDistance;
					routeInfoTmp.totalTime = routeInfo.totalTime;
					routeInfoTmp.detailPoints = routeInfo.detailPoints;
					routeInfoTmp.tollFull = routeInfo.tollFull;
					routeInfoTmp.tollEtc = routeInfo.tollEtc;
					routeInfoTmp.tollEntryName = routeInfo.tollEntryName;
					routeInfoTmp.tollExitName = routeInfo.tollExitName;
					routeInfoTmp.requestType = routeInfo.requestType;
					routeInfoTmp.staticReg = routeInfo.staticReg;
					routeInfoTmp.crd3dInfo = routeInfo.crd3dInfo;
					if(null != routeInfo.jamPoints)
					{
						// The array is duplicated but its elements are shared with the stored
						// route.
						routeInfoTmp.jamPoints =
							Arrays.copyOf(routeInfo.jamPoints, routeInfo.jamPoints.length);
					}
					else
					{
						routeInfoTmp.jamPoints = null;
					}
					if(null != routeInfo.regPoints)
					{
						routeInfoTmp.regPoints =
							Arrays.copyOf(routeInfo.regPoints, routeInfo.regPoints.length);
					}
					else
					{
						routeInfoTmp.regPoints = null;
					}
					routeInfoTmp.recalcData = routeInfo.recalcData;
					if(null != routeInfo.adfLinks)
					{
						routeInfoTmp.adfLinks =
								new PAGID_ADF_LINK[routeInfo.adfLinks.length];
						for(int linkIndex = 0; linkIndex < routeInfo.adfLinks.length; ++linkIndex)
						{
							// Each link is deep-copied, unlike the other arrays in this copy.
							routeInfoTmp.adfLinks[linkIndex] =
									PAGID_ADF_LINK.deepCopy(routeInfo.adfLinks[linkIndex]);
						}
					}
					else
					{
						routeInfoTmp.adfLinks = null;
					}
					// arrayCopy keeps the runtime array class, so these casts to the typed section
					// arrays succeed.
					routeInfoTmp.stopSections = (PAGID_SECTIONINFO[])arrayCopy(routeInfo.stopSections);
					routeInfoTmp.railSections = (PAGID_SECTIONINFO[])arrayCopy(routeInfo.railSections);
					routeInfoTmp.tunnelSections = (PAGID_SECTIONINFO[])arrayCopy(routeInfo.tunnelSections);
					routeInfoTmp.speedSections = (PAGID_SPEED_SECTIONINFO[])arrayCopy(routeInfo.speedSections);
					routeInfoTmp.zone30Sections = (PAGID_SECTIONINFO[])arrayCopy(routeInfo.zone30Sections);
					
					// The native side fills the derived points and view data into the copy, using
					// the slot index found above; the result stays with the copy and is not stored
					// back in routeInfoArray.
					nativeMakeAccPoints(index, routeInfoTmp.detailPoints, routeInfoTmp);
					nativeMakeAccInfoView(index, routeInfoTmp.routeData, routeInfoTmp.routeGuide, routeInfoTmp);
					
					routeInfoBlankToNull(routeInfoTmp);
					return routeInfoTmp;
				}
			}
			
		}
		catch(java.lang.Throwable e)
		{
			/* 例外が発生した場合落ちない */
			e.printStackTrace();
		}
		
		// Reached when no slot matches, when the match has no routeData or after any throwable.
		return null;
	}
	
	/**
	 * 配列のコピーを作成する<br>
	 * 
	 * @param src
	 * @return コピー 失敗時null
	 */
	private Object[] arrayCopy(Object[] src)
	{
		if(null == src)
		{
			return null;
		}
		try
		{
			// Arrays.copyOf on an object array returns an array of the same class, so a
			// PAGID_SPEED_SECTIONINFO[] stays one and the caller's cast holds.
			return Arrays.copyOf(src, src.length);
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 2次元配列から指定インデックスの配列を返す<br>
	 * 
	 * @param src
	 * @param index
	 * @return 配列 失敗時null
	 */
	private Object[] returnObjectArray(Object[][] src, int index)
	{
		if(null == src)
		{
			return null;
		}
		try
		{
			// Returns the row itself, not a copy; an index past the end is caught and gives null.
			return src[index];
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * ルート情報の空文字列をnullに変換する<br>
	 * 
	 * @param routeInfo
	 */
	private void routeInfoBlankToNull(PARouteInfo routeInfo)
	{
		try
		{
			// The six string fields are passed through PAGidCtrlUtils.blankToNull and written back
			// into the same object.
			routeInfo.requestType = PAGidCtrlUtils.blankToNull(routeInfo.requestType);
			routeInfo.routeJamInfoDetail = PAGidCtrlUtils.blankToNull(routeInfo.routeJamInfoDetail);
			routeInfo.routeRegInfoDetail = PAGidCtrlUtils.blankToNull(routeInfo.routeRegInfoDetail);
			routeInfo.routeVer = PAGidCtrlUtils.blankToNull(routeInfo.routeVer);
			routeInfo.tollEntryName = PAGidCtrlUtils.blankToNull(routeInfo.tollEntryName);
			routeInfo.tollExitName = PAGidCtrlUtils.blankToNull(routeInfo.tollExitName);
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * ルート計算状態取得処理<br>
	 * <br>
	 * ルート計算状態取得を行う。<br>
	 * <br>
	 * 戻り値：取得したルート計算状態<br>
	 * 
	 * @return ルート計算状態
	 */
	public PARouteRecvInfo getRouteRecvStatus()
	{
		PARouteRecvInfo recvInfo = null;
		try
		{
			// The quick null check is made without the lock; if close() clears the field
			// afterwards, the copy below gets null and returns null.
			if(null == routeRecvInfo_)
			{
				return recvInfo;
			}
			synchronized(routeRecvMutex_)
			{
				// A copy is returned so that callers never hold the object that the download
				// callback rewrites.
				recvInfo = copyPARouteRecvInfoObject(routeRecvInfo_);
			}
		}
		catch(java.lang.Throwable e)
		{
			/* 例外が発生した場合落ちない */
			e.printStackTrace();
		}
		return recvInfo;
	}
	
	/**
	 * ルート計算状態のコピーを作成する<br>
	 * 
	 * @param src
	 * @return コピー 失敗時null
	 */
	private PARouteRecvInfo copyPARouteRecvInfoObject(PARouteRecvInfo src)
	{
		if(null == src)
		{
			return null;
		}
		try
		{
			PARouteRecvInfo dst = new PARouteRecvInfo();
			// Only the three status fields exist to copy: status, error section and error
			// information.
			dst.rteCalcStatus = src.rteCalcStatus;
			dst.rteErrorSection = src.rteErrorSection;
			dst.rteErrorInfomation = src.rteErrorInfomation;
			return dst;
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * ルート計算処理によるダウンロード完了通知<br>
	 * <br>
	 * [パラメータ]<br>
	 * requestType：リクエストタイプ<br>
	 *              2：再計算（内部処理）<br>
	 * 
	 * @param requestType リクエストタイプ
	 */
	public void finishDownloadWithRouteData(
			PAGID_MNG_DL_RTE_DATA rteDataList,
			final int requestType,
			byte[][] pRequestNoByte,
			int[] recvStatus)
	{
		try
		{
			
			byte[] routeVer = null;
			byte[][] routeData = null;
			byte[][] routeGuide = null;
			byte[][] routeToll = null;
			byte[][] routeJam = null;
			byte[][] routeJamDetail = null;
			byte[] paramInfo = null;
			byte[] fuelCond = null;
			byte[] carInfo = null;
			byte[] passInfo = null;
			PAGID_ADF_LINK[][] rteAdfLink = null;
			byte[][] sapaInfo = null;
			byte[][] staticReg = null;
			byte[][] crd3dInfo = null;
			byte[] linkData = null;
			byte[][] routeReg = null;
			byte[][] routeRegDetail = null;
			PAGID_GUIDEINFO_JAMINFO[][] pJamInfoPntList = null;
			PAGID_GUIDEINFO_REGINFO[][] pRegInfoPntList = null;
			PAGID_SECTIONINFO[][] tunnelSectionInfoList = null;
			PAGID_SECTIONINFO[][] railSectionInfoList = null;
			PAGID_SECTIONINFO[][] stopSectionInfoList = null;
			PAGID_SPEED_SECTIONINFO[][] speedSectionInfoList = null;
			PAGID_SECTIONINFO[][] zone30SectionInfoList = null;
			
			// With a null rteDataList every array stays null, so the loop below clears all six
			// slots, and the status and the callback still follow.
			if(null != rteDataList)
			{
				linkData = rteDataList.linkData;
				routeVer = rteDataList.rteVer;
				rteAdfLink = rteDataList.rteAdfLink;
				paramInfo = rteDataList.paramInfo;
				passInfo = rteDataList.passInfo;
				carInfo = rteDataList.carInfo;
				fuelCond = rteDataList.fuelCond;
				routeData = rteDataList.rteData;
				routeGuide = rteDataList.rteGuide;
				routeToll = rteDataList.rteToll;
				sapaInfo = rteDataList.sapaInfo;
				routeJam = rteDataList.rteJam;
				routeJamDetail = rteDataList.rteJamDetail;
				routeReg = rteDataList.rteReg;
				routeRegDetail = rteDataList.rteRegDetail;
				pJamInfoPntList = rteDataList.jamPoints;
				pRegInfoPntList = rteDataList.regPoints;
				stopSectionInfoList = rteDataList.stopSections;
				railSectionInfoList = rteDataList.railSections;
				tunnelSectionInfoList = rteDataList.tunnelSections;
				speedSectionInfoList = rteDataList.speedSections;
				zone30SectionInfoList = rteDataList.zone30Sections;
				staticReg = rteDataList.staticReg;
				crd3dInfo = rteDataList.crd3dInfo;
			}
			
			/* バージョン情報が存在し、再計算以外の場合は
             バージョン比較を行う */
			if(null != routeVer && 0 < routeVer.length
					&& PAGID_RTECALC_REQUEST_INIT != requestType)
			{
				// The version check runs only for results other than the internal recalculation
				// (type 2) and only when a version is present.
				verifyMapVersion(new String(routeVer));
			}
			
			/* すべてのルートを処理 */
			int nodeCountTmp;
			// Fixed at six, the size of routeInfoArray; the native arrays may be shorter, and each
			// index is bounds-checked below.
			nodeCountTmp = 6;
			
			for(int index = 0; index < nodeCountTmp; ++index)
			{
				int isExistRouteData = 0;
				
				// A new object for each slot, so the result of an earlier download is replaced,
				// never merged.
				final PARouteInfo routeInfo = new PARouteInfo();
				
				if(null != paramInfo)
				{
					if(0 < paramInfo.length)
					{
						// paramInfo, passInfo, carInfo, fuelCond and linkData are the same for all
						// routes, so each slot shares the same arrays.
						routeInfo.paramInfo = paramInfo;
					}
				}
				
				if(null != passInfo)
				{
					if(0 < passInfo.length)
					{
						routeInfo.passInfo = passInfo;
					}
				}
				
				if(null != carInfo)
				{
					if(0 < carInfo.length)
					{
						routeInfo.carInfo = carInfo;
					}
				}
				
				if(null != fuelCond)
				{
					if(0 < fuelCond.length)
					{
						routeInfo.fuelCond = fuelCond;
					}
				}
				
				if(null != routeData && index < routeData.length)
				{
					if(null != routeData[index] && 0 < routeData[index].length)
					{
						// Route data marks the slot as present; without it or service-area data
						// the slot is set to null.
						isExistRouteData = 1;
						routeInfo.routeData = routeData[index];
					}
				}
				
				if(null != routeGuide && index < routeGuide.length)
				{
					if(null != routeGuide[index] && 0 < routeGuide[index].length)
					{
						routeInfo.routeGuide = routeGuide[index];
					}
				}
				
				if(null != routeToll && index < routeToll.length)
				{
					if(null != routeToll[index] && 0 < routeToll[index].length)
					{
						routeInfo.routeToll = routeToll[index];
					}
				}
				
				if(null != routeJam && index < routeJam.length)
				{
					if(null != routeJam[index] && 0 < routeJam[index].length)
					{
						routeInfo.routeJam = routeJam[index];
					}
				}
				
				if(null != routeJamDetail && index < routeJamDetail.length)
				{
					if(null != routeJamDetail[index] && 0 < routeJamDetail[index].length)
					{
						// Detail text is decoded as UTF-8, whereas routeVer below uses the
						// platform default charset.
						routeInfo.routeJamInfoDetail = new String(routeJamDetail[index], "UTF-8");
					}
				}
				
				if(null != routeReg && index < routeReg.length)
				{
					if(null != routeReg[index] && 0 < routeReg[index].length)
					{
						routeInfo.routeReg = routeReg[index];
					}
				}
				
				if(null != routeRegDetail && index < routeRegDetail.length)
				{
					if(null != routeRegDetail[index] && 0 < routeRegDetail[index].length)
					{
						routeInfo.routeRegInfoDetail = new String(routeRegDetail[index], "UTF-8");
					}
				}
				
				if(null != linkData)
				{
					if(0 < linkData.length)
					{
						routeInfo.linkData = linkData;
					}
				}
				
				if(null != routeVer)
				{
					if(0 < routeVer.length)
					{
						String routeVerTmp = null;
						try
						{
							routeVerTmp = new String(routeVer);
							
							/* 先頭8文字のみ利用するため分割 */
							if(null != routeVerTmp)
							{
								// Only the first 8 characters are kept: "ABCDEFGHIJ" becomes
								// "ABCDEFGH"; a shorter string throws
								// StringIndexOutOfBoundsException, which is caught and leaves
								// routeVer null.
								routeInfo.routeVer = routeVerTmp.substring(0, 8);
							}
						}
						catch(java.lang.Exception e)
						{
							/* 8文字未満の場合もあるため */
							e.printStackTrace();
						}
						catch(java.lang.OutOfMemoryError e)
						{
							e.printStackTrace();
						}
					}
				}
				
				if(null != sapaInfo && index < sapaInfo.length)
				{
					if(null != sapaInfo[index] && 0 < sapaInfo[index].length)
					{
						// Service-area data alone also marks the slot as present, even without
						// route data.
						isExistRouteData = 1;
						routeInfo.sapaInfo = sapaInfo[index];
					}
				}
				
				if(null != staticReg && index < staticReg.length)
				{
					if(null != staticReg[index] && 0 < staticReg[index].length)
					{
						routeInfo.staticReg = staticReg[index];
					}
				}
				
				if(null != crd3dInfo && index < crd3dInfo.length)
				{
					if(null != crd3dInfo[index] && 0 < crd3dInfo[index].length)
					{
						routeInfo.crd3dInfo = crd3dInfo[index];
					}
				}
				
				if(null != rteAdfLink && index < rteAdfLink.length)
				{
					if(null != rteAdfLink[index] && 0 != rteAdfLink[index].length)
					{
						routeInfo.adfLinks = rteAdfLink[index];
					}
				}
				
				if(1 == isExistRouteData)
				{
					if(null != pRequestNoByte)
					{
						if(null != pRequestNoByte[index])
						{
							// The request string is what getRouteInfoWithStr later matches
							// against.
							routeInfo.requestType = new String(pRequestNoByte[index], "UTF-8");
						}
					}
					
					// rawCourceID is the slot index; startTrfDownload adds 1 to it to get the
					// course number.
					routeInfo.rawCourceID = index;
					
					/* 受信日時を設定 */
					routeInfo.recvDate = new Date();
					
					if(null != pJamInfoPntList)
					{
						routeInfo.jamPoints = pJamInfoPntList[index];
					}
					
					if(null != pRegInfoPntList)
					{
						routeInfo.regPoints = pRegInfoPntList[index];
					}
					
					long trfDownloadTime = 0;
					// The native side gives seconds; 0 means no traffic download time is known,
					// and recvTrfDate is set to null.
					trfDownloadTime = nativeTrfGetDownloadtime();
					if(0 != trfDownloadTime)
					{
						
						/* 秒単位で取得されるので、タイムゾーンを含めたdate型に変換 */
						Calendar gc = Calendar.getInstance();
						// Seconds are multiplied by 1000 for Date; only the hour and the minute,
						// in the default time zone, are kept.
						gc.setTime(new Date(trfDownloadTime * 1000));
						
						PAGID_TRF_RECVTIME recvTrfTime = new PAGID_TRF_RECVTIME();
						recvTrfTime.min = gc.get(Calendar.MINUTE);
						recvTrfTime.hour = gc.get(Calendar.HOUR_OF_DAY);
						
						routeInfo.recvTrfDate = recvTrfTime;
						
					}
					else
					{
						routeInfo.recvTrfDate = null;
					}
					
					// Each route takes its own row of the section lists; a missing list or row
					// gives null.
					routeInfo.stopSections =
						(PAGID_SECTIONINFO[])
						returnObjectArray(stopSectionInfoList, index);
					routeInfo.railSections =
						(PAGID_SECTIONINFO[])
						returnObjectArray(railSectionInfoList, index);
					routeInfo.tunnelSections =
						(PAGID_SECTIONINFO[])
						returnObjectArray(tunnelSectionInfoList, index);
					routeInfo.speedSections =
						(PAGID_SPEED_SECTIONINFO[])
						returnObjectArray(speedSectionInfoList, index);
					// The sections must be set before the analysis step that follows, which passes
					// tunnelSections to the native analyzer.
					routeInfo.zone30Sections =
						(PAGID_SECTIONINFO[])
						returnObjectArray(zone30SectionInfoList, index);
					
					/* 上記情報設定後に呼び出し、必要なものを事前に取得しておく */
					analyzeRouteGuideData(routeInfo, index);
					
					/* 最終的にメンバ変数にセット */
					routeInfoArray[index] = routeInfo;
				}
				else
				{
					/* ルートデータがない場合はnullをセット */
					routeInfoArray[index] = null;
				}
				
			}
			
			/* 再計算ではない場合は計算状況を保持しリスナー側に通知する */
			if(PAGID_RTECALC_REQUEST_INIT != requestType)
			{
				
				/* 計算状況をメンバ変数に保持 */
				if(null != recvStatus)
				{
					// The status object is created on first use and updated under the mutex;
					// recvStatus must hold at least three values.
					synchronized(routeRecvMutex_)
					{
						if(null == routeRecvInfo_)
						{
							routeRecvInfo_ = new PARouteRecvInfo();
						}
						routeRecvInfo_.rteCalcStatus = recvStatus[0];
						routeRecvInfo_.rteErrorSection = recvStatus[1];
						routeRecvInfo_.rteErrorInfomation = recvStatus[2];
					}
				}
				
				// After close() mHandler is null, so no callback is posted.
				if(null == mHandler)
				{
					return;
				}
				// Posted to the main looper, so the listener runs on the UI thread whatever thread
				// delivered the result.
				mHandler.post(
					new Runnable()
					{
						public void run()
						{
							// The listener is read again when the task runs, so a close() between
							// post and run drops the callback.
							if(null != PARouteCalcConnection.this
								&& null != PARouteCalcConnection.this.listener_)
							{
								PARouteCalcConnection.this.listener_.didRecvRouteData(requestType);
							}
						}
					});
			}
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * 交通規制情報ダウンロード完了通知<br>
	 * <br>
	 * 誘導中ルート情報の渋滞・規制情報を更新してリスナに通知する。<br>
	 * 
	 * @param routeJam
	 * @param routeJamDetail
	 * @param routeReg
	 * @param routeRegDetail
	 * @param recalcData
	 * @param courseNumber コース番号(1始まり)
	 * @param kind 0：情報受信 1：情報削除
	 */
	public void finishTrfDownloadWithRouteJam(
			byte[][] routeJam,
			byte[][] routeJamDetail,
			byte[][] routeReg,
			byte[][] routeRegDetail,
			byte[][] recalcData,
			int courseNumber,
			final int kind)
	{
		try
		{
			// Course numbers are 1-based, as set in startTrfDownload; 1 selects slot 0.
			int index = courseNumber - 1;
			PARouteInfo routeInfo;
			// The whole update runs under the class lock, and the object changed is the shared
			// guidance route itself, so later guidance reads see the new traffic data.
			synchronized(PARouteCalcConnection.class)
			{
				routeInfo = getRouteInfoOnGuidance(mContext);
			if(null == routeInfo)
			{
				return;
			}
			
			// A missing array or an index past its end keeps the old jam data; a present but empty
			// entry clears it.
			if(null != routeJam && index < routeJam.length)
			{
				if(null != routeJam[index] && 0 < routeJam[index].length)
				{
					routeInfo.routeJam = routeJam[index];
				}
				else
				{
					routeInfo.routeJam = null;
				}
			}
			
			// Unlike routeJam, the detail text is also cleared when the array is missing or too
			// short.
			if(null != routeJamDetail && index < routeJamDetail.length)
			{
				if(null != routeJamDetail[index] && 0 < routeJamDetail[index].length)
				{
					routeInfo.routeJamInfoDetail = new String(routeJamDetail[index], "UTF-8");
				}
				else
				{
					routeInfo.routeJamInfoDetail = null;
				}
			}
			else
			{
				routeInfo.routeJamInfoDetail = null;
			}
			
			if(null != routeReg && index < routeReg.length)
			{
				if(null != routeReg[index] && 0 < routeReg[index].length)
				{
					routeInfo.routeReg = routeReg[index];
				}
				else
				{
					routeInfo.routeReg = null;
				}
			}
			
			if(null != routeRegDetail && index < routeRegDetail.length)
			{
				if(null != routeRegDetail[index] && 0 < routeRegDetail[index].length)
				{
					routeInfo.routeRegInfoDetail = new String(routeRegDetail[index], "UTF-8");
				}
				else
				{
					routeInfo.routeRegInfoDetail = null;
				}
			}
			else
			{
				routeInfo.routeRegInfoDetail = null;
			}
			
			// recalcData follows the routeJam rule: kept when the array is missing or too short,
			// cleared when the entry is empty.
			if(null != recalcData && index < recalcData.length)
			{
				if(null != recalcData[index] && 0 < recalcData[index].length)
				{
					routeInfo.recalcData = recalcData[index];
				}
				else
				{
					routeInfo.recalcData = null;
				}
			}
			
			// Jam and regulation points are rebuilt natively from the updated data against the
			// route's routeData.
			nativeMakeRteJamPoints(routeInfo, routeInfo.routeJam,
					routeInfo.routeJamInfoDetail, routeInfo.routeData);
			nativeMakeRteRegPoints(routeInfo, routeInfo.routeReg,
					routeInfo.routeRegInfoDetail, routeInfo.routeData);
			
			// Same seconds-to-hour-and-minute conversion as in finishDownloadWithRouteData; 0
			// clears recvTrfDate.
			long trfDownloadTime = nativeTrfGetDownloadtime();
			if(0 != trfDownloadTime)
			{
				Calendar gc = Calendar.getInstance();
				gc.setTime(new Date(trfDownloadTime * 1000));
				
				PAGID_TRF_RECVTIME recvTrfTime = new PAGID_TRF_RECVTIME();
				recvTrfTime.min = gc.get(Calendar.MINUTE);
				recvTrfTime.hour = gc.get(Calendar.HOUR_OF_DAY);
				
				routeInfo.recvTrfDate = recvTrfTime;
			}
			else
			{
				routeInfo.recvTrfDate = null;
			}
			}
			
			if(null == mHandler)
			{
				return;
			}
			// Posted only after the lock is released; when no guidance route exists the method
			// returned earlier and no callback is sent.
			mHandler.post(
				new Runnable()
				{
					public void run()
					{
						if(null != PARouteCalcConnection.this
							&& null != PARouteCalcConnection.this.listener_)
						{
							// Kind 0 reports a finished download; any other value is reported as
							// deletion.
							if(PAGID_RTETRF_DL_KIND_RECV == kind)
							{
								PARouteCalcConnection.this.listener_.onFinishTrfDownload();
							}
							else
							{
								PARouteCalcConnection.this.listener_.onDeleteTrfData();
							}
						}
					}
				});
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Assigns the array by reference, without copying it.
	 */
	private void updateJamPoints(PARouteInfo routeInfo, PAGID_GUIDEINFO_JAMINFO[] jamPoints)
	{
		routeInfo.jamPoints = jamPoints;
	}
	
	/**
	 * Assigns the array by reference, without copying it.
	 */
	private void updateRegPoints(PARouteInfo routeInfo, PAGID_GUIDEINFO_REGINFO[] regPoints)
	{
		routeInfo.regPoints = regPoints;
	}
	
	/**
	 * ルート計算設定条件チェック処理<br>
	 * （拡張パラメータ）<br>
	 * <br>
	 * 100文字以内、英数字と「-」「_」、区切り文字「,」は2個までを許可する。<br>
	 */
	public boolean checkExtRegPara(final String eRegPara)
	{
		boolean result = true;
		if(null == eRegPara)
		{
			return true;
		}
		try
		{
			int cDlcCnt = 0;
			int eRegParaLength = eRegPara.length();
			
			// Null and empty both count as valid, so ext_reg is optional.
			if(0 == eRegParaLength)
			{
				return true;
			}
			// The limit is inclusive: 100 characters pass, 101 fail.
			if(100 < eRegParaLength)
			{
				return false;
			}
			char[] charArray = eRegPara.toCharArray();
			for(char cChar : charArray)
			{
				// Commas are only counted here and judged after the scan; any other character
				// outside 0-9, A-Z, a-z, '-' and '_' fails at once, so "a b" is rejected at the
				// space.
				if(',' == cChar)
				{
					cDlcCnt++;
				}
				else if((cChar < '0' || '9' < cChar
						) && (cChar < 'A' || 'Z' < cChar
						) && (cChar < 'a' || 'z' < cChar
						) && (
								'-' != cChar
								&& '_' != cChar
								)
						)
				{
					return false;
				}
			}
			// "a-b,c_d,E9" has two commas and passes; "a,b,c,d" has three and fails.
			if(2 < cDlcCnt)
			{
				return false;
			}
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
			return false;
		}
		return result;
	}

	/**
	 * ルート計算処理終了前処理<br>
	 * <br>
	 */
	@Override
	public void close()
	{
		try
		{
			// ダウンロードを停止
			stop();
			// Both native tasks are stopped before their HTTP clients are cancelled and the
			// libraries are ended.
			stopTrfDownload();
			
			// 通信を停止
			if(null != rteCalcClient)
			{
				// Cancelling the shared clients ends any request in flight; the fields are then
				// set to null.
				rteCalcClient.cancel();
				rteCalcClient = null;
			}
			if(null != rteJamClient)
			{
				rteJamClient.cancel();
				rteJamClient = null;
			}
			
			// Receiverの停止(メイン処理スレッド)
			if(null != verifyMapVersionReceiver_)
			{
				// Must run while mContext is still set; the receivers are released before mContext
				// is cleared below.
				mContext.unregisterReceiver(verifyMapVersionReceiver_);
				verifyMapVersionReceiver_ = null;
			}
			// Receiverの停止(メイン処理スレッド)
			if(null != forceMapUpdateReceiver_)
			{
				mContext.unregisterReceiver(forceMapUpdateReceiver_);
				forceMapUpdateReceiver_ = null;
			}
			// JNIで確保したコールバックをクリア
			clearJNICallbacks();
			// ライブラリ終了
			pagidMngTerminate();
			// Both libraries are ended only after the JNI callbacks were cleared.
			pagidTrfMngTerminate();
			// 各種メンバ変数の解放
			routeInfoArray = null;
			synchronized(routeRecvMutex_)
			{
				routeRecvInfo_ = null;
			}
			this.listener_ = null;
			
			// With the handler and the listener cleared, later completions neither post nor
			// deliver callbacks.
			this.mHandler = null;
			this.mContext = null;
			
			paCrypt = null;
			// Cleared only if this object is the recorded instance, so closing an older instance
			// does not detach a newer one.
			if(this == selfInstance_)
			{
				setSelfInstance(null);
			}
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * ルート案内データを解析する<br>
	 * 
	 */
	private void analyzeRouteGuideData(
			PARouteInfo pRouteInfo,
			int headindex)
	{
		// Hands the route object and its data arrays to the native analyzer with the slot index,
		// so that the route's derived values are ready before the route is stored.
		nativeAnalyzeRouteGuideData(
				pRouteInfo,
				pRouteInfo.routeData,
				pRouteInfo.routeGuide,
				pRouteInfo.routeToll,
				pRouteInfo.routeJam,
				pRouteInfo.sapaInfo,
				pRouteInfo.tunnelSections,
				headindex);
	}
	
	/**
	 * Replaces the static guidance route with a copy of the argument, or with null, and mirrors it
	 * to the cache file: null deletes the file at once, and a route is written by a background
	 * thread. The file name depends on whether the recorded instance holds a security key.
	 */
	public static void setRouteInfoOnGuidance(PARouteInfo routeInfo,
			final Context context)
	{
		try
		{
			synchronized(PARouteCalcConnection.class)
			{
				if(null == routeInfo)
				{
					routeInfoOnGuidance = null;
				}
				else
				{
					// A copy is stored, so later changes by the caller do not reach the guidance
					// route.
					routeInfoOnGuidance = routeInfo.copy();
				}
				// Marked as set even for null, so getRouteInfoOnGuidance will not reload the file
				// afterwards.
				routeInfoOnGuidanceInitialized = true;
			}
			
			// Without a recorded instance nothing is written to disk; the in-memory value is still
			// updated.
			if(null == selfInstance_)
			{
				return;
			}
			
			// The key state is read now, so the file name and the encryption choice are fixed for
			// this call.
			final boolean crypt = selfInstance_.hasSecurityKey();
			
			String cacheDir = context.getDir("route_data", 0).getAbsolutePath();
			String fName = null;
			if(false == crypt)
			{
				fName = cacheDir + File.separator + ON_GUIDANCE_RTEINFO_FILE;
			}
			else
			{
				fName = cacheDir + File.separator + ON_GUIDANCE_RTEINFO_FILE
						+ CRYPT_EXTENTION;
			}
			
			if(null == routeInfoOnGuidance)
			{
				File _outFile = new File(fName);
				_outFile.delete();
			}
			else
			{
				final File _outFile = new File(fName);
				// The write runs on its own thread under the class lock and saves whatever
				// routeInfoOnGuidance holds when it runs, so the last of several quick calls
				// decides the file's content.
				Thread thRead = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							synchronized(PARouteCalcConnection.class)
							{
								// The instance may have been closed and cleared before the thread
								// runs; the write is then skipped.
								if(null == selfInstance_)
								{
									return;
								}
								selfInstance_.saveRouteInfoToFile(
										_outFile, routeInfoOnGuidance, crypt);
							}
						}
						catch(java.lang.Throwable e)
						{
							/* 例外が発生した場合落ちない */
							e.printStackTrace();
						}
					}
				};
				thRead.start();
			}
		}
		catch(java.lang.Throwable e)
		{
			/* 例外が発生した場合落ちない */
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the shared guidance route itself, not a copy, loading it from the cache file on the
	 * first call; callers in this class hold the class lock around it.
	 */
	public static PARouteInfo getRouteInfoOnGuidance(final Context context)
	{
		try
		{
			if(false == routeInfoOnGuidanceInitialized)
			{
				// With no recorded instance the flag stays false, so a later call tries the file
				// again.
				if(null == selfInstance_)
				{
					return null;
				}
				
				final boolean crypt = selfInstance_.hasSecurityKey();
				
				String cacheDir = context.getDir("route_data", 0).getAbsolutePath();
				String fName = null;
				if(false == crypt)
				{
					fName = cacheDir + File.separator + ON_GUIDANCE_RTEINFO_FILE;
				}
				else
				{
					fName = cacheDir + File.separator + ON_GUIDANCE_RTEINFO_FILE
							+ CRYPT_EXTENTION;
				}
				// The loaded value goes through setRouteInfoOnGuidance, which copies it, marks it
				// as set and, when it is not null, writes it back to the same file in the
				// background.
				setRouteInfoOnGuidance(
						selfInstance_.readRouteInfoFromFile(new File(fName),
								crypt),
						context);
				routeInfoOnGuidanceInitialized = true;
			}
			
			// Callers that change this object change the guidance route for everyone;
			// getRouteInfoWithStr copies it before handing it out.
			return routeInfoOnGuidance;
		}
		catch(java.lang.Throwable e)
		{
			/* 例外が発生した場合落ちない */
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * ルート情報をファイルに保存<br>
	 * <br>
	 * 一時ファイルに書き込んでからリネームする。<br>
	 * <br>
	 * [パラメータ]<br>
	 * routeInfo：ルート計算結果保持オブジェクト<br>
	 * <br>
	 */
	private boolean saveRouteInfoToFile(File f, PARouteInfo routeInfo, boolean crypt)
	{
		// Returns true only when the final rename succeeds; a null file or route returns false
		// before any I/O.
		boolean ret = false;
		FileOutputStream fout = null;
		ObjectOutputStream oout = null;
		ByteArrayOutputStream baos = null;
		try
		{
			if(null == f)
			{
				return ret;
			}
			
			if(null == routeInfo)
			{
				return ret;
			}
			
			/* 格納 */
			baos = new ByteArrayOutputStream(512000);
			
			oout = new ObjectOutputStream(baos);
			
			// Standard Java serialization of the whole route object graph into the in-memory
			// buffer.
			oout.writeObject(routeInfo);
			
			/* バイト配列から取り出し */
			byte[] byteBuf = null;
			if(true == crypt)
			{
				// When crypt is true the serialized bytes pass through PACrypt before anything
				// touches the disk.
				byteBuf = AES256EncryptWithKey(baos.toByteArray());
			}
			else
			{
				byteBuf = baos.toByteArray();
			}
			
			/* ファイル書き込み処理 */
			File tmpFile = new File(f.getAbsolutePath() + ".tmp");
			// Bytes go to "<name>.tmp" first, so the target file is replaced only after a full
			// write.
			fout = new FileOutputStream(tmpFile);
			fout.write(byteBuf);
			
			// The streams are closed before the rename; the finally block closes them again, and
			// closeStream absorbs any error from that second close.
			closeStream(fout);
			closeStream(baos);
			closeStream(oout);
			
			try
			{
				// The existing target is deleted first because File.renameTo does not always
				// replace an existing file.
				if(true == f.exists())
				{
					f.delete();
				}
				
				ret = tmpFile.renameTo(f);
			}
			catch(java.lang.Throwable e)
			{
				/* 例外が発生した場合落ちない */
				e.printStackTrace();
			}
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeStream(fout);
			closeStream(baos);
			closeStream(oout);
		}
		return ret;
	}
	
	/**
	 * Reads the whole file, decrypts it when crypt is true and deserializes a PARouteInfo; a
	 * missing file, a bad stream header or any other failure gives null.
	 */
	private PARouteInfo readRouteInfoFromFile(File f, boolean crypt)
	{
		PARouteInfo routeInfo = null;
		FileInputStream fin = null;
		ObjectInputStream ois = null;
		ByteArrayInputStream bais = null;
		
		try
		{
			if(null == f)
			{
				return routeInfo;
			}
			if(true == f.exists())
			{
				// The buffer is sized from the file length cast to int, read with a single call.
				byte[] byteBuf = new byte[(int)f.length()];
				
				/* ファイル読み込み処理 */
				fin = new FileInputStream(f);
				fin.read(byteBuf);

				/* バイト配列に格納 */
				if(true == crypt)
				{
					// Decrypted before deserializing; crypt must match how the file was written,
					// which the caller ensures by picking the ".sc" name only for encrypted data.
					byteBuf = AES256DecryptWithKey(byteBuf);
				}
				bais = new ByteArrayInputStream(byteBuf);
				
				/* 取り出し */
				ois = new ObjectInputStream(bais);
				// A StreamCorruptedException from this step is caught below and gives null without
				// printing a stack trace; other failures are printed.
				routeInfo = (PARouteInfo)ois.readObject();
				closeStream(fin);
				closeStream(bais);
				closeStream(ois);
			}
		}
		catch(StreamCorruptedException e)
		{
			// 例:java.io.StreamCorruptedException: invalid stream header:
			routeInfo = null;
		}
		catch(java.lang.Throwable e)
		{
			/* 例外が発生した場合落ちない */
			e.printStackTrace();
		}
		finally
		{
			closeStream(fin);
			closeStream(bais);
			closeStream(ois);
		}
		
		return routeInfo;
	}
	
	/**
	 * AES256暗号化実体<br>
	 * <br>
	 * [パラメータ]<br>
	 * byteStr：暗号化するバイト配列<br>
	 * 
	 * @param byteStr
	 * @return
	 */
	private byte[] AES256EncryptWithKey(byte[] byteStr)
	{
		if(null == paCrypt)
		{
			return null;
		}
		// Returns null when paCrypt has been released by close(); otherwise PACrypt's result is
		// returned unchanged.
		return paCrypt.AES256EncryptWithKey(byteStr);
	}
	
	/**
	 * AES256復号実体<br>
	 * <br>
	 * [パラメータ]<br>
	 * byteFile：復号するバイト配列<br>
	 * 
	 * @param byteFile
	 * @return
	 */
	private byte[] AES256DecryptWithKey(byte[] byteFile)
	{
		if(null == paCrypt)
		{
			return null;
		}
		// Returns null when paCrypt has been released by close().
		return paCrypt.AES256DecryptWithKey(byteFile);
	}
	
	
	/**
	 * ストリームクローズ<br>
	 * <br>
	 * [パラメータ]<br>
	 * stream：閉じるストリーム<br>
	 * <br>
	 */
	private void closeStream(Closeable stream)
	{
		try
		{
			if(null == stream)
			{
				return;
			}
			// A null stream is skipped and close errors are swallowed, so the save and load code
			// can call this again in its finally blocks.
			stream.close();
		}
		catch(java.lang.Throwable e)
		{
			/* 例外が発生した場合落ちない */
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares the given map version natively; a non-zero result posts didMapVersionUpdated to the
	 * listener, and the version is then saved natively.
	 */
	private void verifyMapVersion(final String mapVer)
	{
		int compResult = nativeCompMapVer(mapVer);
		if(0 != compResult)
		{
			try
			{
				if(null == mHandler)
				{
					// This early return also skips nativeSaveMapVer at the end, so after close() a
					// version is neither reported nor saved.
					return;
				}
				mHandler.post(
					new Runnable()
					{
						public void run()
						{
							if(null != PARouteCalcConnection.this
								&& null != PARouteCalcConnection.this.listener_)
							{
								PARouteCalcConnection.this.listener_.didMapVersionUpdated();
							}
						}
					});
			}
			catch(java.lang.Throwable e)
			{
				/* 例外が発生した場合落ちない */
				e.printStackTrace();
			}
		}
		/* MAPバージョンを保存 */
		nativeSaveMapVer(mapVer);
	}

	/**
	 * Unlike verifyMapVersion, this posts didMapVersionUpdated with no comparison and saves no
	 * version.
	 */
	private void forceMapVersionUpdate()
	{
		try
		{
			if(null == mHandler)
			{
				return;
			}
			mHandler.post(
				new Runnable()
				{
					public void run()
					{
						try
						{
							if(null != PARouteCalcConnection.this
								&& null != PARouteCalcConnection.this.listener_)
							{
								PARouteCalcConnection.this.listener_.didMapVersionUpdated();
							}
						}
						catch(java.lang.Throwable e)
						{
							e.printStackTrace();
						}
					}
				});
		}
		catch(java.lang.Throwable e)
		{
			/* 例外が発生した場合落ちない */
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sends a GET through PAGidHttpUtil on rteCalcClient, the client that close() cancels, and
	 * returns its result; any throwable gives -1.
	 */
	private int connectionRteCalc(
			final byte[] url,
			final byte[] data,
			int port,
			final byte[] cert,
			final byte[] cert_type,
			int trf_waitcnt,
			final byte[][] resv,
			final byte[][] head
	)
	{
		try
		{
			return PAGidHttpUtil.connectionGet(
					url,
					data,
					port,
					cert,
					cert_type,
					trf_waitcnt,
					resv,
					head,
					rteCalcClient);
			
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Sends a POST through PAGidHttpUtil on rteJamClient, adding the fixed values 1 and
	 * "rlink-file" to the given arguments; any throwable gives -1.
	 */
	private int connectionRteJam(
			final byte[] url,
			final byte[] data,
			final byte[] user_agent,
			int port,
			final byte[] cert,
			final byte[] cert_type,
			final byte[] vehicleId,
			final byte[] contents,
			int trf_waitcnt,
			final byte[][] resv,
			final byte[][] head
	)
	{
		try
		{
			return PAGidHttpUtil.connectionPost(
					url,
					data,
					user_agent,
					port,
					cert,
					cert_type,
					vehicleId,
					1,
					contents,
					"rlink-file",
					trf_waitcnt,
					resv,
					head,
					rteJamClient);
			
		}
		catch(java.lang.Throwable e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * JNIコールバック解除<br>
	 */
	private native void clearJNICallbacks();
	
	/**
	 * 燃費条件を取得する<br>
	 * 
	 * @param str
	 * @return 0：正常終了
	 */
	private native int get_fuel_conditions(StringBuffer str);
	
	/**
	 * 取得した詳細経路を解析する<br>
	 */
	private native void nativeAnalyzeRouteGuideData(
			PARouteInfo pRouteInfo,
			byte[] routeData,
			byte[] routeGuide,
			byte[] routeToll,
			byte[] routeJam,
			byte[] sapaInfo,
			PAGID_SECTIONINFO[] tunnelSections,
			int headindex);
	
	/**
	 * MAPバージョン比較<br>
	 * 
	 * @param mapver
	 * @return 0以外：更新あり
	 */
	private native int nativeCompMapVer(String mapver);
	
	/**
	 * Fills the given structure; getCarDetail treats 0 (RET_OK) as success.
	 */
	private native int nativeGetCarDetail(
			PAGID_RTECALC_CARINFO car_detail);
	
	/**
	 * Writes the view data for route slot pos into pRouteInfo; getRouteInfoWithStr calls it on
	 * each copy it returns.
	 */
	private native void nativeMakeAccInfoView(
			int pos,
			byte[] routeData,
			byte[] routeGuide,
			PARouteInfo pRouteInfo);
	
	/**
	 * Writes the points for route slot pos into pRouteInfo; getRouteInfoWithStr calls it on each
	 * copy it returns.
	 */
	private native void nativeMakeAccPoints(
			int pos,
			PARoutePoint[] accPoints,
			PARouteInfo pRouteInfo);
	
	/**
	 * 渋滞地点を作成する<br>
	 */
	private native void nativeMakeRteJamPoints(
			PARouteInfo pRouteInfo,
			byte[] jam,
			String jamDetail,
			byte[] routeData);
	
	/**
	 * 規制地点を作成する<br>
	 */
	private native void nativeMakeRteRegPoints(
			PARouteInfo pRouteInfo,
			byte[] reg,
			String regDetail,
			byte[] routeData);
	
	/**
	 * MAPバージョンを保存する<br>
	 * 
	 * @param mapver
	 * @return
	 */
	private native int nativeSaveMapVer(String mapver);
	
	/**
	 * Returns 0 (RET_OK) on success, as checked by setCarDetail.
	 */
	private native int nativeSetCarDetail(
			PAGID_RTECALC_CARINFO detail);
	
	private native void nativeSetRteTrfStartPos(int startPos);
	
	/**
	 * 交通規制情報のダウンロード時刻(秒)を取得する<br>
	 */
	private native long nativeTrfGetDownloadtime();
	
	private native boolean pagidMngCheckIFTestMode();
	
	/**
	 * 経由地情報を削除する<br>
	 */
	private native void pagidMngDeletePassPoints();
	
	/**
	 * 経由地情報をバイナリで取得する<br>
	 * <br>
	 * 戻り値：経由地情報の数<br>
	 * 
	 * @param passPointData_size
	 * @param passPointData
	 * @return
	 */
	private native int pagidMngGetPassPoints(
			int passPointData_size,
			byte[] passPointData);
	
	/**
	 * 計算後のリクエスト文字列を取得する<br>
	 * 
	 * @param index
	 * @param str
	 */
	private native void pagidMngGetRequestStr(final int index, StringBuffer str);
	
	/**
	 * Appends the stored query to the buffer; empty when none is set.
	 */
	private native void pagidMngGetRouteRequestStringQuery(StringBuffer query);
	
	/**
	 * Appends the stored URL to the buffer.
	 */
	private native void pagidMngGetRouteRequestUrl(StringBuffer url);
	
	/**
	 * Copies the stored conditions into dstRequest.
	 */
	private native void pagidMngGetrequest(PAGID_RTECALC_REQUEST dstRequest);
	
	/**
	 * ルート計算ライブラリ初期化<br>
	 * <br>
	 * [パラメータ]<br>
	 * routeDataDir：ルートデータ用ディレクトリ文字列<br>
	 * mapDataDir　：MapData用データディレクトリ文字列<br>
	 */
	private native void pagidMngInit(
			String routeDataDir,
			String mapDataDir);
	
	/**
	 * True while a calculation is running; setSecurityKey refuses to change the key then.
	 */
	private native boolean pagidMngIsStart();
	
	/**
	 * ルート計算のダウンロードを要求する<br>
	 * 
	 * @param recalc_mode
	 */
	private native void pagidMngRequestdownload(int recalc_mode);
	
	/**
	 * 経由地情報をバイナリで設定する<br>
	 * <br>
	 * 戻り値：0以外：エラー 0：正常終了<br>
	 * 
	 * @param passPointData_size
	 * @param passPointData_buf
	 * @return
	 */
	private native int pagidMngSetPassPoints(
			int passPointData_size,
			byte[] passPointData_buf);
	
	/**
	 * Returns 0 (RET_OK) on success; setRouteRequestUrl restores the URL on any other value.
	 */
	private native int pagidMngSetRouteRequestStringQuery(String query);
	
	/**
	 * Returns 0 (RET_OK) on success.
	 */
	private native int pagidMngSetRouteRequestUrl(String url);
	
	/**
	 * 現在地を設定<br>
	 */
	private native void pagidMngSetlocation(
			double latitude,
			double longitude,
			double altitude,
			int directionType,
			double directionRange,
			double heading,
			int lane);
	
	/**
	 * Stores the request natively; called only after the ext_reg check.
	 */
	private native void pagidMngSetrequest(PAGID_RTECALC_REQUEST srcRequest);
	
	/**
	 * ルート計算開始<br>
	 */
	private native int pagidMngStart(
			PAGID_RTECALC_REQUEST request,
			PAGID_RTECALC_CARINFO simCar);
	
	/**
	 * ルート計算停止<br>
	 */
	private native void pagidMngStop();
	
	/**
	 * ルート計算ライブラリ終了<br>
	 */
	private native void pagidMngTerminate();
	
	/**
	 * Appends the stored traffic query to the buffer.
	 */
	private native void pagidTrfMngGetTrafficRequestStringQuery(
			StringBuffer query);
	
	/**
	 * Appends the stored traffic URL to the buffer.
	 */
	private native void pagidTrfMngGetTrafficRequestUrl(
			StringBuffer url);
	
	/**
	 * 交通規制ライブラリ初期化<br>
	 * 
	 * @param routeDataDir
	 * @return
	 */
	private native int pagidTrfMngInit(
			String routeDataDir);
	
	/**
	 * Returns 0 (RET_OK) when the download request is accepted.
	 */
	private native int pagidTrfMngRequestdownload();
	
	/**
	 * Returns 0 (RET_OK) on success; setRteTrfUrl uses it both to set a URL and to restore the old
	 * one.
	 */
	private native int pagidTrfMngSetTrafficRequestUrl(
			String url);
	
	/**
	 * 交通規制情報ダウンロード開始<br>
	 */
	private native int pagidTrfMngStart(
			PARteTrfConfig rteTrfConfig,
			byte[] routeGuide,
			byte[] sapaInfo);
	
	/**
	 * Stops the traffic download; called from stopTrfDownload and close().
	 */
	private native void pagidTrfMngStop();
	
	/**
	 * 交通規制ライブラリ終了<br>
	 */
	private native void pagidTrfMngTerminate();
	
	/**
	 * Returns 0 (RET_OK) on success; any other value makes setRteTrfUrl restore the previous URL.
	 */
	private native int pagidTrfdMngSetTrafficRequestStringQuery(
			String query);
	
	/**
	 * 燃費条件を設定する<br>
	 * 
	 * @param str
	 */
	private native void set_fuel_conditions(String str);
}
