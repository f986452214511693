/*
 * Bridges a native guidance library, loaded when the class initialises, to an Android app for both
 * route guidance and no-route guidance. The constructor starts the native engine and builds the
 * sound player, the illustration and voice downloaders and an optional sign renderer;
 * startWithRouteInfo then picks route or no-route mode, and updateLocation feeds positions to the
 * native side. The native library calls back into private entry points such as
 * guidance_event_callback, noRteGuidanceCallback4 and the connection methods, which turn native
 * detail records into PAGuidanceInfo snapshots and post them to a main-looper Handler. On the main
 * thread guidanceUpdate stores copies that the getters copy again, while latched illustration and
 * sign bitmaps persist across updates. stop returns to the not-started state and close releases
 * native, network, audio and bitmap resources.
 */
package jp.co.garmeno.pagidctrl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.garmeno.pagidHttpsClient.PAHttpConnectionClient;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_SOUND_TYPE;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_TASK_EVENT_TYPE;
import jp.co.garmeno.pagidctrl.enums.PAGID_SIGN_DIRECTION;
import jp.co.garmeno.pagidctrl.enums.PAGID_SIGN_TYPE;
import jp.co.garmeno.pagidctrl.struct.NO_RTE_INFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_ADF_LINK;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDANCE_SIGN_INFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDANCE_SIGN_NAME_INFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDANCE_TASK;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDANCE_TASK_STATE_DETAIL;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_REGINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_LOCATION;
import jp.co.garmeno.pagidctrl.struct.PAGID_NOWEXTINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_POINTINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_POI_INFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_SECTIONINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_SIM_CONTEXT;
import jp.co.garmeno.pagidctrl.struct.PAGID_SIM_LOCATION;
import jp.co.garmeno.pagidctrl.struct.PAGID_SPEEDINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_SPEED_SECTIONINFO;

/**
 * Serves as the listener for its own illustration downloader, sound player and sign resource, so
 * their completion callbacks (didReceiveIllustrationData, playerDidFinishPlaying,
 * setNextSignImage) arrive on this object; Closeable lets callers release everything through
 * close.
 */
public class PAGuidanceEngine implements Closeable ,
										PAIllustrationConnection.PAIllustrationConnectionListener ,
										PAGuidanceSoundPlayer.PAGuidanceSoundPlayerListener ,
										PAGuidanceSignResource.PAGuidanceSignResourceListener{

	static{
		// A failed load is swallowed so class initialisation still succeeds; the first native call
		// then throws UnsatisfiedLinkError instead of the class failing to load.
		try{
			System.loadLibrary("pagidctrl");
		}catch(Throwable t){
		}
	}
	
	//ライブラリバージョン
	private static float PAGID_LIB_VERSION = 9.2f;
	//ログタグ
	private static String LOG_TAG = "PAGuidanceEngine";

	
	/**
	 * Upper bound for the kind accepted by getResourceData: 0 (illustration) and 1 (voice) pass,
	 * while PAGID_RESOURCE_KIND_ALL (255) is rejected there.
	 */
	private static final int PAGID_RESOURCE_KIND_NUM = 2;
	
	//ネイティブで定義した戻り値(失敗)
	public static final int RET_NG = -1;
	
	//ネイティブで定義した戻り値(成功)
	public static final int RET_OK = 0;
	
	//ネイティブで定義したtrueかfalseか
	private static final int PAGID_TRUE = 1;
	/**
	 * PAGID_TRUE and this value are compared with native int flags such as
	 * NO_RTE_INFO.isCrossData, isNowLoationUpdate and the voice-enable setting; RET_OK and RET_NG
	 * above are the codes native results are checked against, although setPOIInfo treats only -1
	 * as failure and deletePOIInfo(int) treats only 1 as success.
	 */
	private static final int PAGID_FALSE = 0;	
	
	//シミュレーション移動量の最小値・最大値
	public static final float PAGID_SIM_DISTANCE_DELTA_MIN	=  (float)1.0;
	/**
	 * setSimulationMoveLength clamps into this range before handing the delta to the live
	 * simulation, so 0 becomes 1.0 and 5000 becomes 1000.0.
	 */
	public static final float PAGID_SIM_DISTANCE_DELTA_MAX	=  (float)1000.0;

	//PAGID_LOCATION.roadKind 道路種別
	public static final int PAGID_ROAD_KIND_UNKNOWN = -1;			//道路種別不明
	
	//交通情報種別
	public static final int PAGID_TRAFFIC_TYPE_AROUND = 0;		//周辺交通量
	/**
	 * Traffic type numbers for the two kinds of traffic data: around the current position and
	 * along the route.
	 */
	public static final int PAGID_TRAFFIC_TYPE_ROUTE = 1;		//経路交通量
	
	//リソース種別（リソースリクエストに使う）
    public static final int PAGID_RESOURCE_KIND_ALL = 255;		//全種別
    /**
     * Kind numbers used with requestDownloadResource, deleteResourceCache and getResourceData; the
     * illustration and voice kinds are the only ones getResourceData accepts.
     */
    public static final int PAGID_RESOURCE_KIND_ILLUST = 0;	//イラスト
    public static final int PAGID_RESOURCE_KIND_VOICE = 1;		//ガイド音声
    
    //リソースステータス
    public static final int PAGID_RESOURCE_STATE_OK = 0;			//正常	
    /**
     * Status numbers for resource results; downloadResourceCallback forwards the native status to
     * the listener unchanged.
     */
    public static final int PAGID_RESOURCE_STATE_NG = 1;			//通信エラー
    public static final int PAGID_RESOURCE_STATE_NODATA = 2;		//データなし
    
    //リンク種別(PAGID_LOCATION.linkKind)
    public static final int PAGID_LINK_KIND_UNKNOWN = -1;		// 不明
    
    //（初期化時に使うパラメータ）
    public static final int PAGID_HACCURACY_INVALID	 = -1;		// 水平精度不明
    public static final int PAGID_SPEED_INVALID			 =-1;	// 速度不明
    public static final int PAGID_TOLL_UNKNOWN			 =-1;	// 有料道路上なのか不明
    
    //高速施設案内種別
    public static final int PAGID_HWINST_GUIDANCE_JCT	 = 0x01;	//ＪＣＴ案内フラグ
    /**
     * Each flag is a distinct bit, so several can be ORed together, for example JCT|IC = 0x01|0x04
     * = 0x05.
     */
    public static final int PAGID_HWINST_GUIDANCE_SAPA	 = 0x02;	//ＳＡ/ＰＡ案内フラグ
    public static final int PAGID_HWINST_GUIDANCE_IC		 = 0x04;	//ＩＣ案内フラグ
    public static final int PAGID_HWINST_GUIDANCE_TOLLBOOTH = 0x08;	//料金所案内フラグ
    
    //ガイド種別
    public final static int GUIDANCE_TYPE_NEXT_POINT		= 0;
    public final static int GUIDANCE_TYPE_INTERSECTION	= 1;
    public final static int GUIDANCE_TYPE_LANE				= 2;
    public final static int GUIDANCE_TYPE_JOIN			= 3;
    public final static int GUIDANCE_TYPE_REROUTE			= 4;
    public final static int GUIDANCE_TYPE_CONGESTION		= 5;
    public final static int GUIDANCE_TYPE_ACC				= 6;
    public final static int GUIDANCE_TYPE_SPEED			= 9;
    public final static int GUIDANCE_TYPE_STOP				= 8;
    public final static int GUIDANCE_TYPE_RAILWAY			= 7;
    public final static int GUIDANCE_TYPE_STREG			= 11;
    public final static int GUIDANCE_TYPE_ZONE30			= 10;
    
    //パスワード文字列最大長
    public static final int STR_PASS_LEN_MAX = 16;
    //ID文字列最大長
   	public static final int STR_ID_LEN_MAX = 12;
    
    //PC検証用「ガイド情報」出力設定
    public static final boolean ENABLE_GUIDANCE_LOGGING = false;
    
    //音声リソースダウンロードフラグ
    public static final boolean USE_VOICE_DOWNLOAD = true;
    
    //「ガイド音声」を「イベント」で受けとるか、用意されている{@link PAGuidanceEngineListener}で受けとるかのフラグ
    public static final int PAGID_GUIDE_EVENT_NON			= 0;	//イベントなし
    /**
     * The first three values are modes returned by gidEngineGetGuideEventMode; the values from
     * CROSS1 on are event numbers produced by convertGuidanceType, so the two groups overlap
     * numerically (NON and CROSS1 are both 0).
     */
    public static final int PAGID_GUIDE_EVENT_TERM		= 1;	//{@link PAGuidanceEngineListener}でイベントを受けとる
    public static final int PAGID_GUIDE_EVENT_ALL			= 2;	//全イベントを受けとる
    public static final int PAGID_GUIDE_EVENT_CROSS1		= 0;	//一般道案内
    public static final int PAGID_GUIDE_EVENT_CROSS2		= 1;
    public static final int PAGID_GUIDE_EVENT_CROSS3		= 2;
    public static final int PAGID_GUIDE_EVENT_ENT1		= 3;	//高速道案内
    public static final int PAGID_GUIDE_EVENT_ENT2		= 4;
    public static final int PAGID_GUIDE_EVENT_ENT3		= 5;
    public static final int PAGID_GUIDE_EVENT_EXIT1		= 6;	//高速道案内
    public static final int PAGID_GUIDE_EVENT_EXIT2		= 7;
    public static final int PAGID_GUIDE_EVENT_EXIT3		= 8;
    public static final int PAGID_GUIDE_EVENT_DEST		= 9;	//目的地案内
    public static final int PAGID_GUIDE_EVENT_PASS		= 10;	//経由地案内
    public static final int PAGID_GUIDE_EVENT_FERRY		= 11;	//フェリー案内
    public static final int PAGID_GUIDE_EVENT_LANE		= 12;	//レーン案内
    public static final int PAGID_GUIDE_EVENT_FOLLOW	= 13;	//引き続き案内
    public static final int PAGID_GUIDE_EVENT_JOIN		= 14;	//合流案内
    public static final int PAGID_GUIDE_EVENT_JOIN_TO	= 15;
    public static final int PAGID_GUIDE_EVENT_REROUTE	= 16;	//経路変更案内
    public static final int PAGID_GUIDE_EVENT_JAM		= 17;	//渋滞案内
    public static final int PAGID_GUIDE_EVENT_REG		= 18;	//交通規制案内
    public static final int PAGID_GUIDE_EVENT_ACC_POINT	= 19;	//急ブレーキ地点案内
    public static final int PAGID_GUIDE_EVENT_ACC_SECT	= 20;	//急ブレーキ地点エリア案内
    /**
     * convertGuidanceType yields 21 for POI announcements, and it is the only event number for
     * which guidanceCallback forwards a POI id.
     */
    public static final int PAGID_GUIDE_EVENT_POI		= 21;	//ＰＯＩ案内
    public static final int PAGID_GUIDE_EVENT_RAILWAY	= 22;	//踏切案内
    public static final int PAGID_GUIDE_EVENT_STOP		= 23;	//一時停止案内
    public static final int PAGID_GUIDE_EVENT_SPEED		= 24;	//速度制限案内
    public static final int PAGID_GUIDE_EVENT_ZONE30	= 25;	//ゾーン30案内
    public static final int PAGID_GUIDE_EVENT_STREG	= 26;		//通行禁止区間案内	
	

	//音声ファイル再生完了フラグ
	public static final int PAGID_FINISH_SOUND_END = 0;
	/**
	 * playerDidFinishPlaying maps the player's stop flag to one of these two values before
	 * notifying the listener.
	 */
	public static final int PAGID_FINISH_SOUND_STOP = 1;
	
	
	//MAX URL_WITH_QUERYの長さ
	private static final int MAX_URL_WITH_QUERY_LENGTH = 512;
	
	//レーン案内の最大数
	private static final int LANEINFO_LANENUM_MAX = 16;

	//ガイド情報設定先(メイン/サブ)
	private static final int SET_GUIDANCEINFO_MAIN = 1;
	/**
	 * Passed around as nSet; the code only ever tests against SUB, so any value other than 0 is
	 * treated as the main point.
	 */
	private static final int SET_GUIDANCEINFO_SUB = 0;

	//ガイド状態
	private static final int PAGID_GUIDE_STATUS_NONE=0;
	private static final int PAGID_GUIDE_STATUS_WAIT=1;	//前に音声再生あるので調整待ち
	private static final int PAGID_GUIDE_STATUS_DELAY=2;	//1秒待ち
	private static final int PAGID_GUIDE_SATTUS_SOUND=3;	//　音声再生中
	
	//イラスト・音声を再リクエストする距離
	public static final int ILL_VOICE_DIST_MAX = 2000;
	
	//PC検証用「ガイド情報」出力ファイル名
	private String outputDebugGuideInfoFileName = null;
	/**
	 * Java-side mode: NOT_INIT until the constructor completes, NOT_STARTED afterwards and after
	 * stop, RTE_STARTED or NO_RTE_STARTED after startWithRouteInfo, and NOT_INIT again after
	 * close. updateLocation, getGuidanceInfo and stop branch on it.
	 */
	private GuidanceMode guidanceMode = GuidanceMode.GUIDANCE_NOT_INIT;
   
   
	/**
	 * Created only after native initialisation succeeds; it stays null if that fails, and close
	 * sets it back to null.
	 */
	public PAIllustrationConnection illDownloadConnection;
	/**
	 * Voice downloader; same lifetime rules as the illustration connection.
	 */
	public PAVoiceConnection voiceConnection;
	/**
	 * Null when the native library reports sign drawing disabled, so users check it or
	 * isEnableSignDraw before drawing.
	 */
	public PAGuidanceSignResource guidanceSignResource;

	/**
	 * One HTTP client per request stream (resource, no-route, ADF link); connectionRes,
	 * connectionNoRte and connectionL1ADF_DL each use their own, and close cancels and clears all
	 * three.
	 */
	private PAHttpConnectionClient resClient = null;
	private PAHttpConnectionClient noRteClient = null;
	private PAHttpConnectionClient l1ADFClient = null;

	//リスナー
	public PAGuidanceEngineListener listener_;
	//ガイド案内情報
	private PAGuidanceInfo guidanceInfo_;

	//ガイド案内情報(副)
	private PAGuidanceInfo subGuidanceInfo_;
	//シミュレーション情報
	private PAGID_SIM_CONTEXT simulationContext_;
	//シミュレーション移動量
	private int moveLength_;
	//マッチング結果
	private PAGID_LOCATION routeMatchingLocation_;
	
	//イラスト
	private String recentIllustrationName;
	/**
	 * Latched main illustration; guidance_set_guidanceinfo keeps it while the native illustration
	 * name stays the same and recycles it when a different name arrives, handing listeners only
	 * copies.
	 */
	private Bitmap recentIllustration;
	//イラスト(副)
	private String recentSubIllustrationName;
	/**
	 * Latched sub-point illustration, managed the same way but skipped when the sub point has the
	 * same index and illustration name as the main point.
	 */
	private Bitmap recentSubIllustration;
	//サインイラスト
	private String recentSignIllustrationName;
	/**
	 * Latched server-provided sign illustration for the main point, used only when
	 * isEnableSignImage is true.
	 */
	private Bitmap recentSignIllustration;
	//サインイラスト(副)
	private String recentSubSignIllustrationName;
	/**
	 * Latched sign illustration for the sub point; when it equals the main sign illustration the
	 * main latch is copied instead.
	 */
	private Bitmap recentSubSignIllustration;
	
	/**
	 * Sign-info string last sent to setGuidanceSign for the main point; a different string resets
	 * the latch and triggers a redraw.
	 */
	private String nextPointSignImageName;
	/**
	 * Bitmap decoded by setNextSignImage from the sign resource's output for the main point.
	 */
	private Bitmap nextPointSignImage;
	/**
	 * Set true only by setNextSignImage; cleared whenever the sign info changes and on stop, so an
	 * image for the old sign is not attached while the new one is being drawn.
	 */
	private boolean hasNextPointSignImage;
	
	/**
	 * Sub-point counterpart of the main sign latch, filled when setNextSignImage is called with
	 * SET_GUIDANCEINFO_SUB.
	 */
	private String subPointSignImageName;
	private Bitmap subPointSignImage;
	private boolean hasSubPointSignImage;
	//ETC料金情報
	private int tollEtc;
	//通常料金情報
	private int tollFull;
	//料金所(入場)名
	private String tollEntryName;
	//料金所(出場)名
	private String tollExitName;
	
	/**
	 * Decode options for sign images; the constructor sets ARGB_8888.
	 */
	private BitmapFactory.Options bmOpt_ = new BitmapFactory.Options();

	/**
	 * Used for broadcasts, sound-file lookup and route-calculation notifications.
	 */
	private Context mContext;
	//メインスレッドのハンドラ
	private Handler mHandler;
	/**
	 * Plays guidance sounds on the main thread; null if initialisation failed early or after
	 * close, and guidanceSound returns at once then.
	 */
	private PAGuidanceSoundPlayer guidanceAudioPlayer_;
	
	//イラストリソースをリクエストした、NextGuidancePointIndexとSubGuidancePointIndex
	private int recentIllReqGuidancePointIndex;
	//ボイスリソースをリクエストした、NextGuidancePointIndexとSubGuidancePointIndex
	private int recentVoiceReqGuidancePointIndex;
	
	//ノールート用の直近PAGID_NO_RTE_INFOインスタンス
	private NO_RTE_INFO subNoRteInfo_;

	// コンストラクタ
	public PAGuidanceEngine(Context context) {
		// Fields are reset and the Handler and HTTP clients built before native initialisation, so
		// close can still run after a failed init; the mode stays GUIDANCE_NOT_INIT in that case.
		try {
			listener_ = null;
			guidanceInfo_ = null;
			subGuidanceInfo_ = null;
			simulationContext_ = null;
			moveLength_ = 0;
			routeMatchingLocation_ = null;
			recentIllustrationName = null;
			recentIllustration = null;
			recentSubIllustrationName = null;
			recentSubIllustration = null;
			recentSignIllustrationName = null;
			recentSignIllustration = null;
			recentSubSignIllustrationName = null;
			recentSubSignIllustration = null;
			nextPointSignImageName = null;
			nextPointSignImage = null;
			hasNextPointSignImage = false;
			subPointSignImageName = null;
			subPointSignImage = null;
			hasSubPointSignImage = false;
			tollEtc = 0;
			tollFull = 0;
			tollEntryName = null;
			tollExitName = null;
			mContext = context;
			// Main-looper Handler, so every posted runnable (listener notifications, sound
			// playback) runs on the main thread whatever thread the native callbacks use.
			mHandler = new Handler(Looper.getMainLooper());
			resClient = new PAHttpConnectionClient();
			noRteClient = new PAHttpConnectionClient();
			l1ADFClient = new PAHttpConnectionClient();
			bmOpt_.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// -1 can never equal a value from createRequestIndex, which never returns a negative
			// number, so the first update always sends an illustration and a voice request.
			recentIllReqGuidancePointIndex = -1;
			recentVoiceReqGuidancePointIndex = -1;
			// On failure the native engine is terminated and construction stops early, leaving
			// connections, player and sign resource null and the mode at GUIDANCE_NOT_INIT.
			if (RET_NG == gidEngineInit()) {
				gidEngineTerminate();
				return;
			}
			// The native data directory is the app-private "MapData" directory; getDir creates it
			// when absent.
			setExSDPath(context.getDir("MapData", 0).getAbsolutePath());
			guidanceAudioPlayer_ = new PAGuidanceSoundPlayer(context, this);
			illDownloadConnection = new PAIllustrationConnection(context);
			voiceConnection = new PAVoiceConnection(context);
			// The sign renderer exists only when the native side enables sign drawing; every other
			// use checks isEnableSignDraw or null first.
			if (true == isEnableSignDraw()) {
				guidanceSignResource = new PAGuidanceSignResource(context, this);
			} else {
				guidanceSignResource = null;
			}
			//Yオプションなしの場合は音声ガイドを無効にする
			if (0 == isYOption()) {
				// Voice guidance starts disabled when isYOption returns 0 and enabled otherwise;
				// callers can change it later through enableVoiceGuidance and
				// disableVoiceGuidance.
				gidEngineSetVoiceGuidanceEnable(0);
			} else {
				gidEngineSetVoiceGuidanceEnable(1);
			}
			PAGuidanceSoundResource.createResFileFromJar(context, getClass().getClassLoader());
			// getExternalFilesDir can return null when external storage is unavailable; the
			// resulting exception lands in the catch below, which terminates the native engine and
			// leaves the mode at GUIDANCE_NOT_INIT.
			outputDebugGuideInfoFileName = context.getExternalFilesDir(null).getParent() + "/default/guideInfo.dat";
			PAGuidanceSoundResource.LoadEntries();
			// The Java mode and the native state move together here; the native state is what
			// guidance_event_callback checks before handling events.
			guidanceMode = GuidanceMode.GUIDANCE_NOT_STARTED;
			nativeSetGidState(GUIDANCE_ENGINE_STATE.GUIDANCE_ENGINE_STATE_NOT_STARTED);
		} catch (Throwable e) {
			// Any failure during construction, including one after native init succeeded,
			// terminates the native engine.
			gidEngineTerminate();
			e.printStackTrace();
		}
	}
    
    /**
     * Resolves the bitmap for an illustration name into tgtInfo. It returns true only when the
     * name equals recentInfo's name, telling the caller to keep its latched bitmap; every other
     * outcome returns false with tgtInfo holding a new bitmap or null, and the caller then
     * recycles its old latch and adopts tgtInfo. A name containing spaces lists layers that are
     * composited, and missing files trigger at most one re-request per guidance-point index.
     */
    private boolean analyzeIllustrationData(PAGuidanceEngine engine ,String illustName, PAGID_GUIDANCE_TASK_STATE_DETAIL detail, ILL_INFO recentInfo, ILL_INFO tgtInfo){
    	try{
			// A null or empty name clears the target, so the caller drops its latch.
			if(null == illustName || 0 == illustName.length()){
				tgtInfo.illustrationData = null;
				tgtInfo.illustrationName = null;
				return false;
			}
			// Equal names short-circuit before any file check, so an unchanged illustration is
			// decoded once per name change rather than on every update.
			if(null != recentInfo.illustrationName){
				if(true == recentInfo.illustrationName.equals(illustName)){
					tgtInfo.illustrationData = recentInfo.illustrationData;
					tgtInfo.illustrationName = illustName;
					return (true);
				}
			}
			// Layer names are separated by single spaces; "a b" yields two files, with "a" as the
			// base layer.
			String []illNameAry = illustName.split(" ");
			if (false == checkIllustrationFile(engine ,illNameAry)) {
				// Re-requesting only when the combined index changes stops every update from
				// resending the queue while files are still downloading; indices 4 and 6 give
				// request index 4, and a second miss at that index sends nothing.
				int requestIndex = createRequestIndex(detail.nextGuidancePointIndex, detail.subGuidancePointIndex);
				if (requestIndex != engine.recentIllReqGuidancePointIndex) {
					requestIllustrationAgain(engine);
					engine.recentIllReqGuidancePointIndex = requestIndex;
				}
				tgtInfo.illustrationData = null;
				tgtInfo.illustrationName = null;
				return (false);
			}
			// Composite and single-file results both return false, so the caller replaces its
			// latch with them.
			if(1 < illNameAry.length){
				Bitmap illBitmap = createImageSource(engine ,illNameAry);
				if(null != illBitmap){
					tgtInfo.illustrationData = illBitmap;
					tgtInfo.illustrationName = illustName;
				}else{
					tgtInfo.illustrationData = null;
					tgtInfo.illustrationName = null;
				}
				return (false);
			}else{
				// The target is cleared before reading, so a file that cannot be read leaves it
				// null.
				tgtInfo.illustrationData = null;
				tgtInfo.illustrationName = null;
				byte[] illData = engine.illDownloadConnection.getIllustrationData(illustName);
				if(null == illData){
					return (false);
				}
				// decodeByteArray returns null for undecodable data, which leaves a name with no
				// bitmap.
				tgtInfo.illustrationData = BitmapFactory.decodeByteArray(illData, 0, illData.length);
				tgtInfo.illustrationName = illustName;
			}
        }catch(Throwable e){
        	e.printStackTrace();            
    	}    	
    	return (false);
    }
    
    /**
     * Returns false as soon as any listed file is absent from the illustration store; an exception
     * ends the check and the method reports true.
     */
    private boolean checkIllustrationFile(PAGuidanceEngine engine ,String []filenameAry){
    	try{
	    	for(String filename : filenameAry){
				if(false == engine.illDownloadConnection.hasIllustrationData(filename)){
					return (false);
				}
			}
    	}catch(Throwable e){
        	e.printStackTrace();
    	} 
    	return (true);
    }
		
	/**
	 * Checks the first two entries of detail.voiceGuideFileName against the voice store, skipping
	 * null or empty names; an absent file gives false and an exception gives true.
	 */
	private boolean checkVoiceData(PAGID_GUIDANCE_TASK_STATE_DETAIL detail, PAGuidanceEngine engine){
		try{
	    	for(int i = 0;i < 2;i++){
	    		if(null  != detail.voiceGuideFileName[i]){
	    			if(0 != detail.voiceGuideFileName[i].length()){
	    				if(false == engine.voiceConnection.hasVoiceData(detail.voiceGuideFileName[i])){
							return (false);
	    				}
	    			}
	    		}
	    	}
		}catch(Throwable e){
        	e.printStackTrace();
    	}
    	return (true);
	}

	/**
	 * Performs an HTTP GET through PAGidHttpUtil on the ADF-link client, with every request part
	 * supplied as byte arrays; any throwable becomes RET_NG.
	 */
	private int connectionL1ADF_DL(byte[] serverURL, byte[] accessType, int port,
			byte[] queryName, byte[] queryValue, int timeoutMSec,
			byte[][] headerNameArray, byte[][] headerValueArray) {
		try {
			return (PAGidHttpUtil.connectionGet(serverURL, accessType, port, queryName, queryValue, timeoutMSec, headerNameArray, headerValueArray, l1ADFClient));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (RET_NG);
	}

	/**
	 * Same GET helper bound to the no-route client, so cancelling one stream in close leaves the
	 * others' clients untouched.
	 */
	private int connectionNoRte(byte[] serverURL, byte[] accessType, int port,
			byte[] queryName, byte[] queryValue, int timeoutMSec,
			byte[][] headerNameArray, byte[][] headerValueArray) {
		try {
			return (PAGidHttpUtil.connectionGet(serverURL, accessType, port, queryName, queryValue, timeoutMSec, headerNameArray, headerValueArray, noRteClient));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (RET_NG);
	}

	/**
	 * Same GET helper bound to the resource client.
	 */
	private int connectionRes(byte[] serverURL, byte[] accessType, int port,
			byte[] queryName, byte[] queryValue, int timeoutMSec,
			byte[][] headerNameArray, byte[][] headerValueArray) {
		try {
			return (PAGidHttpUtil.connectionGet(serverURL, accessType, port, queryName, queryValue, timeoutMSec, headerNameArray, headerValueArray, resClient));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (RET_NG);
	}

	// 音声種別(序数)をリスナー通知用のガイド種別に変換
	private int convertGuidanceType(PAGID_GUIDANCE_SOUND_TYPE type) {
		if (null == type) {
			return (0);
		}
		try {
			switch (type.ordinal()) {
			case 4:
			case 7:
				return (1);
			case 1:
				return (2);
			case 2:
				return (3);
			case 5:
			case 8:
				return (4);
			case 11:
				return (5);
			case 12:
				return (6);
			case 6:
			case 9:
				return (7);
			case 3:
				return (8);
			case 14:
				return (9);
			case 15:
				return (10);
			case 22:
				return (11);
			case 20:
				return (12);
			case 13:
				return (13);
			case 16:
				return (14);
			case 17:
				return (15);
			case 18:
				return (21);
			case 19:
				return (16);
			case 21:
				return (17);
			case 23:
				return (19);
			case 24:
				return (22);
			case 25:
				return (23);
			case 26:
				return (24);
			case 27:
				return (25);
			case 28:
				return (26);
			default:
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (0);
	}

	/**
	 * Returns an immutable ARGB_8888 copy so that bitmaps handed out in snapshots stay valid after
	 * the latched original is recycled.
	 */
	private Bitmap copyBitmap(Bitmap elm) {
		try {
			if (null != elm) {
				return (elm.copy(android.graphics.Bitmap.Config.ARGB_8888, false));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	/**
	 * Broadcasts PARouteCalcConnection.FORCE_MAP_UPDATE through the stored context.
	 */
	private void copyGuardFail() {
		try {
			Intent intent = new Intent();
			intent.setAction(PARouteCalcConnection.FORCE_MAP_UPDATE);
			mContext.sendBroadcast(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies src into tgt field by field; a null on either side makes it a no-op. Jam, regulation,
	 * POI and lane details are rebuilt as new objects, ADF links are deep-copied and section
	 * records pass through their copy constructors, while bitmaps and the accident-point record
	 * are shared by reference. Every caller passes a freshly built target, so fields not copied
	 * here keep that object's defaults; toll amounts and names are added by the getters
	 * afterwards.
	 */
	private void copyGuidanceInfo(PAGuidanceInfo tgt, PAGuidanceInfo src) {
		if (null == tgt) {
			return;
		}
		if (null == src) {
			return;
		}
		try {
			tgt.nextPointIndex = src.nextPointIndex;
			tgt.lastGuidanceFlag = src.lastGuidanceFlag;
			tgt.travelTime.destinationTime = src.travelTime.destinationTime;
			tgt.travelTime.passNum = src.travelTime.passNum;
			// Copies only indices below passNum, so the target's passTime array must be at least
			// that long.
			for (int i = 0; i < tgt.travelTime.passNum; i++) {
				tgt.travelTime.passTime[i] = src.travelTime.passTime[i];
			}
			tgt.travelDistance.destinationDistance = src.travelDistance.destinationDistance;
			tgt.travelDistance.passNum = src.travelDistance.passNum;
			for (int i = 0; i < tgt.travelDistance.passNum; i++) {
				tgt.travelDistance.passDistance[i] = src.travelDistance.passDistance[i];
			}
			tgt.nextPointDistance = src.nextPointDistance;
			tgt.nextPointTime = src.nextPointTime;
			tgt.nextPointCrossType = src.nextPointCrossType;
			tgt.nextPointDirectionType = src.nextPointDirectionType;
			tgt.nextPointLatitude = src.nextPointLatitude;
			tgt.nextPointLongitude = src.nextPointLongitude;
			tgt.nextPointCrossName = src.nextPointCrossName;
			tgt.nextPointCrossKana = src.nextPointCrossKana;
			tgt.nextPointRouteName = src.nextPointRouteName;
			tgt.nextPointRouteKana = src.nextPointRouteKana;
			tgt.nextPointDestinationName = src.nextPointDestinationName;
			tgt.nextPointDestinationKana = src.nextPointDestinationKana;
			tgt.nextPointSapaDetail = src.nextPointSapaDetail;
			tgt.nextPointLimitedLaneInfo = src.nextPointLimitedLaneInfo;
			// tgt.nextPointLaneInfo is written in place and must already exist; laneDetail is
			// reallocated at exactly laneNum entries, so src must hold at least that many.
			if (null != src.nextPointLaneInfo) {
				tgt.nextPointLaneInfo.laneNum = src.nextPointLaneInfo.laneNum;
				tgt.nextPointLaneInfo.leftIncreaseNum = src.nextPointLaneInfo.leftIncreaseNum;
				tgt.nextPointLaneInfo.rightIncreaseNum = src.nextPointLaneInfo.rightIncreaseNum;
				tgt.nextPointLaneInfo.laneDetail = new PAGuidanceInfo.PAGID_LANEINFO[tgt.nextPointLaneInfo.laneNum];
				for (int i = 0; i < tgt.nextPointLaneInfo.laneNum; i++) {
					tgt.nextPointLaneInfo.laneDetail[i] = new PAGuidanceInfo.PAGID_LANEINFO();
					tgt.nextPointLaneInfo.laneDetail[i].goDir = src.nextPointLaneInfo.laneDetail[i].goDir;
					tgt.nextPointLaneInfo.laneDetail[i].prLane = src.nextPointLaneInfo.laneDetail[i].prLane;
				}
			}
			// Bitmap references are shared, so the stored snapshot and every copy returned by the
			// getters point at the same Bitmap objects.
			if (null != src.nextPointIllustrate) {
				tgt.nextPointIllustrate = src.nextPointIllustrate;
			}
			if (null != src.nextPointDestinationSign) {
				tgt.nextPointDestinationSign = src.nextPointDestinationSign;
			}
			tgt.hwyFlag = src.hwyFlag;
			if (null != src.nextJamInfo) {
				tgt.nextJamInfo = new PAGID_GUIDEINFO_JAMINFO();
				tgt.nextJamInfo.distance = src.nextJamInfo.distance;
				tgt.nextJamInfo.jamLength = src.nextJamInfo.jamLength;
				tgt.nextJamInfo.jamStartLatitude = src.nextJamInfo.jamStartLatitude;
				tgt.nextJamInfo.jamStartLongitude = src.nextJamInfo.jamStartLongitude;
				tgt.nextJamInfo.jamEndLatitude = src.nextJamInfo.jamEndLatitude;
				tgt.nextJamInfo.jamEndLongitude = src.nextJamInfo.jamEndLongitude;
				tgt.nextJamInfo.jamLevel = src.nextJamInfo.jamLevel;
				tgt.nextJamInfo.jamSource = src.nextJamInfo.jamSource;
				tgt.nextJamInfo.roadType = src.nextJamInfo.roadType;
				tgt.nextJamInfo.index = src.nextJamInfo.index;
			}
			if (null != src.nextRegInfo) {
				tgt.nextRegInfo = new PAGID_GUIDEINFO_REGINFO();
				tgt.nextRegInfo.distance = src.nextRegInfo.distance;
				tgt.nextRegInfo.regLength = src.nextRegInfo.regLength;
				tgt.nextRegInfo.regStartLatitude = src.nextRegInfo.regStartLatitude;
				tgt.nextRegInfo.regStartLongitude = src.nextRegInfo.regStartLongitude;
				tgt.nextRegInfo.regEndLatitude = src.nextRegInfo.regEndLatitude;
				tgt.nextRegInfo.regEndLongitude = src.nextRegInfo.regEndLongitude;
				tgt.nextRegInfo.regCode = src.nextRegInfo.regCode;
				tgt.nextRegInfo.regDetailCode = src.nextRegInfo.regDetailCode;
				tgt.nextRegInfo.causeCode = src.nextRegInfo.causeCode;
				tgt.nextRegInfo.causeDetailCode = src.nextRegInfo.causeDetailCode;
				tgt.nextRegInfo.timeKind = src.nextRegInfo.timeKind;
				tgt.nextRegInfo.startMonth = src.nextRegInfo.startMonth;
				tgt.nextRegInfo.startDay = src.nextRegInfo.startDay;
				tgt.nextRegInfo.startHour = src.nextRegInfo.startHour;
				tgt.nextRegInfo.startMin = src.nextRegInfo.startMin;
				tgt.nextRegInfo.endMonth = src.nextRegInfo.endMonth;
				tgt.nextRegInfo.endDay = src.nextRegInfo.endDay;
				tgt.nextRegInfo.endHour = src.nextRegInfo.endHour;
				tgt.nextRegInfo.endMin = src.nextRegInfo.endMin;
				tgt.nextRegInfo.regSource = src.nextRegInfo.regSource;
				tgt.nextRegInfo.roadType = src.nextRegInfo.roadType;
				tgt.nextRegInfo.index = src.nextRegInfo.index;
			}
			if (null != src.adfLinks) {
				int adfLinkLength = src.adfLinks.length;
				tgt.adfLinks = new PAGID_ADF_LINK[adfLinkLength];
				for (int i = 0; i < adfLinkLength; i++) {
					tgt.adfLinks[i] = PAGID_ADF_LINK.deepCopy(src.adfLinks[i]);
				}
			}
			tgt.nowMeshCode = src.nowMeshCode;
			tgt.startNode = src.startNode;
			tgt.endNode = src.endNode;
			tgt.distanceFromStart = src.distanceFromStart;
			// The POI distance is copied only together with POI info, so without it the target
			// keeps its default distance.
			if(null != src.nextPOIInfo){
				tgt.nextPOIInfo = new PAGID_POI_INFO();
				tgt.nextPOIInfo.POI_ID = src.nextPOIInfo.POI_ID;
				tgt.nextPOIInfo.meshCode = src.nextPOIInfo.meshCode;
				tgt.nextPOIInfo.startNode = src.nextPOIInfo.startNode;
				tgt.nextPOIInfo.endNode = src.nextPOIInfo.endNode;
				tgt.nextPOIInfo.distance = src.nextPOIInfo.distance;
				tgt.nextPOIInfo.latitude = src.nextPOIInfo.latitude;
				tgt.nextPOIInfo.longitude = src.nextPOIInfo.longitude;				
				tgt.nextPOIDistance = src.nextPOIDistance;
			}
			
			// The accident-point object is shared with src, unlike jam and regulation info.
			if (null != tgt.nextAccPointInfo ){
				tgt.nextAccPointInfo = null;
			}
			if (null != src.nextAccPointInfo){
				tgt.nextAccPointInfo = src.nextAccPointInfo;
			}

			// Cleared first so a src without tunnel info leaves none in tgt.
			tgt.nextTunnelInfo = null;
			if(null != src.nextTunnelInfo){
				tgt.nextTunnelInfo = new PAGID_SECTIONINFO(src.nextTunnelInfo);
			}
			tgt.nowPosExtInfo = new PAGID_NOWEXTINFO(src.nowPosExtInfo);
			tgt.nextRailwayInfo = new PAGID_SECTIONINFO(src.nextRailwayInfo);
			tgt.nextStopInfo = new PAGID_SECTIONINFO(src.nextStopInfo);
			tgt.nextSpeedInfo = new PAGID_SPEEDINFO(src.nextSpeedInfo);
			tgt.nextZone30Info = new PAGID_POINTINFO(src.nextZone30Info);
			// Arrays.copyOf gives the target its own array of static-regulation entries.
			if(null != src.nextStaticReg){
				tgt.nextStaticReg = Arrays.copyOf(src.nextStaticReg ,src.nextStaticReg.length);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the native side to write the pending illustration download queue into a buffer; a
	 * nonzero status or an exception yields null, and callers then request nothing.
	 */
	private String createIllustrationQueue() {
		try {
			StringBuffer illustrationQueue_Buff = new StringBuffer();
			if ((gid_get_new_illustration_queue(illustrationQueue_Buff)) != 0) {
				return (null);
			}
			String tmpString = new String(illustrationQueue_Buff);
			return (tmpString);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	/**
	 * Composites several illustration files into one ARGB_8888 bitmap: the first file sets the
	 * canvas size, each later file is drawn centred on it, and every decoded layer is recycled
	 * once drawn. For a 400x300 base and a 200x100 overlay, x = (400-200)/2 = 100 and y =
	 * (300-100)/2 = 100. A missing layer recycles the partial result and returns null.
	 */
	private Bitmap createImageSource(PAGuidanceEngine engine ,String[] illustFilenames) {
		if(null == engine){
			return (null);
		}
		Bitmap source = null;
		try {
			if (null == illustFilenames || 0 == illustFilenames.length) {
				return (null);
			}
			byte[] illData = engine.illDownloadConnection.getIllustrationData(illustFilenames[0]);
			if(null == illData){
				return (null);
			}
			Bitmap baseBitmap = BitmapFactory.decodeByteArray(illData, 0, illData.length);
			source = Bitmap.createBitmap(baseBitmap.getWidth(),
										 baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			// The shared canvas is rebound to each new result, so drawing always lands on the
			// bitmap being built.
			localFuncCanvas.setBitmap(source);
			localFuncCanvas.drawBitmap(baseBitmap, 0, 0, localFuncPaint);
			recycleBitmap(baseBitmap);
			for (int i = 1, n = illustFilenames.length; i < n; i++) {
				illData = engine.illDownloadConnection.getIllustrationData(illustFilenames[i]);
				if(null == illData){
					recycleBitmap(source);
					return (null);
				}
				Bitmap tmpBitmap = BitmapFactory.decodeByteArray(illData, 0, illData.length);

				int x = (source.getWidth() - tmpBitmap.getWidth()) / 2;
				int y = (source.getHeight() - tmpBitmap.getHeight()) / 2;
				localFuncCanvas.drawBitmap(tmpBitmap, x, y, localFuncPaint);
				recycleBitmap(tmpBitmap);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			source = null;
		}
		return (source);
	}

	/**
	 * Same as createIllustrationQueue, for the voice download queue.
	 */
	private String createVoiceQueue() {
		try {
			StringBuffer voiceQueue_Buff = new StringBuffer();
			if ((gid_get_new_voice_queue(voiceQueue_Buff)) != 0) {
				return (null);
			}
			String tmpString = new String(voiceQueue_Buff);
			return (tmpString);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	/**
	 * Relays a resource download result to the listener on the main thread. listener_ is read when
	 * the runnable runs, so a listener removed in the meantime is not called.
	 */
	private void downloadResourceCallback(final String name, final int kind, final int status) {
		try {
			if (null == mHandler) {
				return;
			}
			mHandler.post(new Runnable() {
				public void run() {
					PAGuidanceEngineListener listener = listener_;
					if (null != listener) {
						listener.didReceiveResourceData(name, kind, status);
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a no-route record into a new PAGuidanceInfo. Crossing fields and sign images are
	 * filled only when isCrossData equals PAGID_TRUE, and the direction type is always reported as
	 * unknown. The sign is redrawn only when its info differs from subNoRteInfo_, which the caller
	 * updates after this call, so the comparison is with the previous record. Returns null for
	 * null input or on any exception.
	 */
	private PAGuidanceInfo getGuidanceInfoFromNoRteInfo(NO_RTE_INFO srcInfo) {
		if (null == srcInfo) {
			return null;
		}
		try {
			PAGuidanceInfo tgtInfo = new PAGuidanceInfo();
			if (PAGID_TRUE == srcInfo.isCrossData) {
				tgtInfo.nextPointDistance = srcInfo.distance;
				tgtInfo.nextPointCrossType = srcInfo.nextPointIntersectionType;
				tgtInfo.nextPointLongitude = srcInfo.longitude;
				tgtInfo.nextPointLatitude = srcInfo.latitude;
				tgtInfo.nextPointCrossName = srcInfo.getCrossName();
				tgtInfo.nextPointCrossKana = srcInfo.getCrossKana();
				tgtInfo.nextPointRouteName = srcInfo.getRouteName();
				tgtInfo.nextPointRouteKana = srcInfo.getRouteKana();
				
				// The lane info comes from srcInfo.getLaneInfo(), and its restricted-lane category
				// (0 to 4) is derived from it by guidance_get_limited_lane using the same rules as
				// the route path.
				tgtInfo.nextPointLaneInfo = srcInfo.getLaneInfo();
				tgtInfo.nextPointDirectionType = PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN;
				//キャンセル用通行禁止レーン情報をセット
				tgtInfo.nextPointLimitedLaneInfo = guidance_get_limited_lane(tgtInfo.nextPointLaneInfo);
				if ((null != subNoRteInfo_)
						&& (null != subNoRteInfo_.signInfo)
						&& (true == subNoRteInfo_.signInfo.checkEquals(srcInfo.signInfo))) {
					//imageNameが同じ状態なので何もLoadしない
				}else{
					//同じ状態ではないので、イメージを再Loadする
					hasNextPointSignImage = false;
					// The flag was cleared just above, so an image is attached only after
					// setNextSignImage delivers this redraw; nothing is drawn when the sign
					// carries no names.
					if (0 < srcInfo.signInfo.nameCnt ){
						//イメージを描画する設定、かつサインリソースがあるとき
						if ((true == isEnableSignDraw())
								&&(null != guidanceSignResource)){
						guidanceSignResource.drawSignImage(srcInfo.getSignInfo(),SET_GUIDANCEINFO_MAIN);
						}
					}
				}
				// A latched image is attached whenever sign names exist, including when no redraw
				// was needed this time.
				if (0 < srcInfo.signInfo.nameCnt ){
					if (true == isEnableSignDraw()){
						if (true == hasNextPointSignImage){
							//ラッチされたイメージを設定
							tgtInfo.nextPointDestinationSign = nextPointSignImage;
						}
					}
				}
			}
			// A positive distance marks a valid POI; zero or negative leaves the POI info null.
			if (0 < srcInfo.nextPOIDistance ) {
				tgtInfo.nextPOIInfo = new PAGID_POI_INFO();
				tgtInfo.nextPOIInfo.POI_ID = srcInfo.nextPOIInfo.POI_ID;
				tgtInfo.nextPOIInfo.meshCode = srcInfo.nextPOIInfo.meshCode;
				tgtInfo.nextPOIInfo.startNode = srcInfo.nextPOIInfo.startNode;
				tgtInfo.nextPOIInfo.endNode = srcInfo.nextPOIInfo.endNode;
				tgtInfo.nextPOIInfo.distance = srcInfo.nextPOIInfo.distance;
				tgtInfo.nextPOIInfo.latitude = srcInfo.nextPOIInfo.latitude;
				tgtInfo.nextPOIInfo.longitude = srcInfo.nextPOIInfo.longitude;				
				tgtInfo.nextPOIDistance = srcInfo.nextPOIDistance;
			}else{
				tgtInfo.nextPOIInfo = null;
			}
			tgtInfo.adfLinks = null;
			if (null != srcInfo.adfLinks) {
				if (srcInfo.adfLinks.length > 0) {
					int copyAdfLinkLength = srcInfo.adfLinks.length;
					tgtInfo.adfLinks = new PAGID_ADF_LINK[copyAdfLinkLength];
					for (int i = 0; i < copyAdfLinkLength; i++) {
						tgtInfo.adfLinks[i] = PAGID_ADF_LINK.deepCopy(srcInfo.adfLinks[i]);
					}
				}
			}
			tgtInfo.nowMeshCode = srcInfo.meshNo;
			tgtInfo.startNode = srcInfo.startNode;
			tgtInfo.endNode = srcInfo.endNode;
			tgtInfo.distanceFromStart = srcInfo.distanceFromStart;
			
			tgtInfo.nextTunnelInfo = null;
			// Negative start and end distances mean no tunnel; either distance at or above zero,
			// for example start -1 and end 50, keeps the section.
			if( (0 <= srcInfo.nextTunnelInfo.endDistance) || (0 <= srcInfo.nextTunnelInfo.startDistance) ) {
				tgtInfo.nextTunnelInfo = new PAGID_SECTIONINFO(srcInfo.nextTunnelInfo);
			}
			tgtInfo.nowPosExtInfo = new PAGID_NOWEXTINFO(srcInfo.nowPosExtInfo);
			tgtInfo.nextRailwayInfo = new PAGID_SECTIONINFO(srcInfo.nextRailwayInfo);
			tgtInfo.nextStopInfo = new PAGID_SECTIONINFO(srcInfo.nextStopInfo);
			tgtInfo.nextSpeedInfo = new PAGID_SPEEDINFO(srcInfo.nextSpeedInfo);
			tgtInfo.nextZone30Info = new PAGID_POINTINFO(srcInfo.nextZone30Info);
			if(null != srcInfo.nextStaticReg){
				tgtInfo.nextStaticReg = Arrays.copyOf(srcInfo.nextStaticReg ,srcInfo.nextStaticReg.length);
			}
			
			
			return tgtInfo;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Tells route calculation that guidance ended (null route) before checking the listener, so
	 * that happens even with no listener; the listener then gets state 2.
	 */
	private void guidanceBecomeArrivalState() {
        // 誘導終了をルート計算側へ通知
        PARouteCalcConnection.setRouteInfoOnGuidance(null,mContext);
		if (null == listener_) {
			return;
		}
		listener_.guidanceChangeState(2, this);
	}

	/**
	 * Reports state 1 to the listener.
	 */
	private void guidanceBecomeDeviationState() {
        if (null == listener_) {
		      return;
		}
		listener_.guidanceChangeState(1,this);
	}

	/**
	 * Reports state 0 to the listener.
	 */
	private void guidanceBecomeFollowingState() {
        if (null == listener_) {
		      return;
		}
		listener_.guidanceChangeState(0,this);
	}

	/**
	 * Converts the sound type and calls didGuidancePoint; the POI id is forwarded only for event
	 * 21, and 0 is sent otherwise.
	 */
	private void guidanceCallback(PAGuidanceSoundInfo info) {
		try {
			if (null == listener_) {
				return;
			}
			int type = convertGuidanceType(info.soundType);
			if (21 == type) {
				listener_.didGuidancePoint(type, info.POI_ID);
			} else {
				listener_.didGuidancePoint(type, 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes each name string through PAGidCtrlUtils.blankToNull; the getters apply it to their
	 * copies only, so the stored snapshots keep their original strings.
	 */
	private void guidanceInfoBlankToNull(PAGuidanceInfo tgtInfo) {
		try {
			tgtInfo.nextPointCrossName = PAGidCtrlUtils.blankToNull(tgtInfo.nextPointCrossName);
			tgtInfo.nextPointCrossKana = PAGidCtrlUtils.blankToNull(tgtInfo.nextPointCrossKana);
			tgtInfo.nextPointRouteName = PAGidCtrlUtils.blankToNull(tgtInfo.nextPointRouteName);
			tgtInfo.nextPointRouteKana = PAGidCtrlUtils.blankToNull(tgtInfo.nextPointRouteKana);
			tgtInfo.nextPointDestinationName = PAGidCtrlUtils.blankToNull(tgtInfo.nextPointDestinationName);
			tgtInfo.nextPointDestinationKana = PAGidCtrlUtils.blankToNull(tgtInfo.nextPointDestinationKana);
			tgtInfo.nextPointSapaDetail = PAGidCtrlUtils.blankToNull(tgtInfo.nextPointSapaDetail);
			tgtInfo.tollEntryName = PAGidCtrlUtils.blankToNull(tgtInfo.tollEntryName);
			tgtInfo.tollExitName = PAGidCtrlUtils.blankToNull(tgtInfo.tollExitName);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread and decides both the listener event and playback for one
	 * announcement. The sound file list is built first, then the listener is notified according to
	 * the event mode, and only then is playback considered, subject to the voice-enable setting
	 * and the priority of any sound already playing.
	 */
	private void guidanceSound(PAGuidanceSoundInfo info) {
		try {
			int prio = info.guidancePrioritiy.ordinal();
			if (null == guidanceAudioPlayer_) {
				return;
			}
			//ガイドイベント
			final int PAGID_GUIDE_EVENT_MODE = gidEngineGetGuideEventMode();
			//準備をする(isPlayingより前に行う)
			String[] playList = PAGuidanceSoundResource.makeGuidanceSoundFileIdList(mContext, info);
			// In mode ALL the listener always hears the announcement; in mode TERM only when
			// nothing is playing; in mode NON it is not told.
			if (PAGID_GUIDE_EVENT_ALL == PAGID_GUIDE_EVENT_MODE) {
				//音声再生に関係なく、全イベントを受けとるよう判断する。		
				guidanceCallback(info);
			} else if(PAGID_GUIDE_EVENT_TERM == PAGID_GUIDE_EVENT_MODE){
				//再生中の場合は何もせず、再生中でない場合イベントを呼び出す。
				if (true != guidanceAudioPlayer_.isPlaying()) {
					guidanceCallback(info);
				}
			}
			// 音声再生OFFの場合何もせず終了
			if ( 1 != gidEngineGetVoiceGuidanceEnable()) {
				// The listener events above have already been sent at this point, so turning voice
				// off silences playback but not the events.
				return;
			}
			// With a sound playing, a new one whose priority ordinal is lower is dropped, and for
			// jam or accident sounds native is told it finished with false; an equal or higher
			// ordinal stops the current sound first. Priority 2 arriving during priority 3 is
			// dropped, while priority 3 replaces it.
			if ( null != playList && playList.length > 0 ) {
				//再生するファイルがある場合
				if (true == guidanceAudioPlayer_.isPlaying()) {
					// 再生中
					// プライオリティを比較
					if ( prio < guidanceAudioPlayer_.GuidancePrioritiy()) {
						// 低いのでストップしない（再生を継続する）
						// 継続する場合は完了通知
						if(PAGID_GUIDANCE_SOUND_TYPE.PAGID_GUIDANCE_SND_JAM == info.soundType){
							//nativeに通知情報を返す(false:再生完了)
							nativeFinishPlayJamSound(info.longitude ,info.latitude ,false);							
						}else if(PAGID_GUIDANCE_SOUND_TYPE.PAGID_GUIDANCE_SND_ACC_INFO == info.soundType){
							//nativeに通知情報を返す(false:再生完了)
							nativeFinishPlayAccSound(info.longitude ,info.latitude ,false);							
						}
						LOGD("isPlaying...PRIORITY["+guidanceAudioPlayer_.GuidancePrioritiy()+"] > PRIORITY LOW["+prio+"]");
						return;
					} else {
						// 一旦停止(完了通知はplayerで自動で送信される)
						LOGD("isPlaying...STOP (Priority["+guidanceAudioPlayer_.GuidancePrioritiy()+"])");
						guidanceAudioPlayer_.stop();
					}
				}
				LOGD("PLAY START (Priority["+prio+"])");
				// The priority is handed to the player so the next announcement can be compared
				// against it.
				guidanceAudioPlayer_.playList_Prioritiy(prio, playList, info);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores copies of the main info, sub info and matching location, then notifies the listener
	 * on the main thread. Without a listener nothing is stored, so the getters keep returning the
	 * previous snapshot. A null info clears the stored snapshot.
	 */
	private void guidanceUpdate(PAGuidanceInfo info, PAGuidanceInfo subInfo,	PAGID_LOCATION matchingLocation) {
		if (null == listener_) {
			return;
		}
		try {
			if(null != info){
				guidanceInfo_ = new PAGuidanceInfo();
				copyGuidanceInfo(guidanceInfo_, info);				
			}else{
				guidanceInfo_ = null;
			}
			
			if(null != subInfo){
				subGuidanceInfo_ = new PAGuidanceInfo();
				copyGuidanceInfo(subGuidanceInfo_, subInfo);
			}else{
				subGuidanceInfo_=null;
			}
			routeMatchingLocation_ = new PAGID_LOCATION(matchingLocation);
			listener_.guidanceUpdate(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Native entry point for route-guidance events, ignored unless the native state is STARTED,
	 * which only startWithRouteInfo with a route sets. State changes are posted directly; an
	 * update first reads the task detail into the shared taskStateDetail_ and builds main and sub
	 * info on the calling thread, so only finished objects reach the main thread; a sound event is
	 * copied into a new object before posting.
	 */
	private void guidance_event_callback(
			final PAGID_GUIDANCE_TASK_EVENT_TYPE eventType,
			final PAGID_GUIDANCE_TASK task, PAGuidanceSoundInfo info, final PAGuidanceEngine engine) {
		if (null == engine) {
			return;
		}
		if (GUIDANCE_ENGINE_STATE.GUIDANCE_ENGINE_STATE_STARTED != nativeGetGidState()) {
			return;
		}
		try {
			if (null == mHandler) {
				return;
			}
			switch (eventType) {
			case PAGID_GUIDANCE_TASK_EVENT_FOLLOWING:
				mHandler.post(new Runnable() {
					public void run() {
						engine.guidanceBecomeFollowingState();
					}
				});
				break;
			case PAGID_GUIDANCE_TASK_EVENT_DEVIATION:
				mHandler.post(new Runnable() {
					public void run() {
						engine.guidanceBecomeDeviationState();
					}
				});
				break;
			case PAGID_GUIDANCE_TASK_EVENT_ARRIVAL:
				mHandler.post(new Runnable() {
					public void run() {
						engine.guidanceBecomeArrivalState();
					}
				});
				break;
			case PAGID_GUIDANCE_TASK_EVENT_UPDATE:
				// Overwrites the shared detail object; both guidance_set_guidanceinfo calls below
				// read this same snapshot.
				gidTaskGetStateDetail(task, taskStateDetail_);

				// Fresh targets are made for every update, as guidance_set_guidanceinfo requires.
				// Main is filled before sub: the sub call copies the main illustration latch when
				// both points share an illustration, and finds saveDistance and the voice request
				// index already updated, so it does not request again.
				final PAGuidanceInfo guidanceInfo = new PAGuidanceInfo();
				final PAGuidanceInfo subGuidanceInfo = new PAGuidanceInfo();
				// Held by reference into the shared detail; guidanceUpdate copies it when the
				// runnable runs.
				final PAGID_LOCATION matchingLocation = taskStateDetail_.matchingLocation;
				// メインルートの案内ポイント情報を設定する
				guidance_set_guidanceinfo(guidanceInfo, taskStateDetail_, engine,SET_GUIDANCEINFO_MAIN);
				//副ルートの案内ポイントを設定する
				guidance_set_guidanceinfo(subGuidanceInfo, taskStateDetail_, engine,SET_GUIDANCEINFO_SUB);
				mHandler.post(new Runnable() {
					public void run() {
						engine.guidanceUpdate(guidanceInfo, subGuidanceInfo,
								matchingLocation);
					}
				});
				break;
			case PAGID_GUIDANCE_TASK_EVENT_SOUND:
				if(null == info){
					return;
				}
				// Copying the fields gives the posted runnable its own object to use after this
				// callback has returned.
				final PAGuidanceSoundInfo soundInfo = new PAGuidanceSoundInfo();
				soundInfo.soundType = info.soundType;
				soundInfo.directionType = info.directionType;
				soundInfo.guidanceDistance = info.guidanceDistance;
				soundInfo.guidancePrioritiy = info.guidancePrioritiy;
				soundInfo.voiceGuideFileName_Point = info.voiceGuideFileName_Point; 	// 音声ガイドファイル名(ポイント)
				soundInfo.voiceGuideFileName_Route = info.voiceGuideFileName_Route; 	// 音声ガイドファイル名(経路)
				soundInfo.latitude = info.latitude;
				soundInfo.longitude = info.longitude;
				soundInfo.POI_ID = info.POI_ID;
				mHandler.post(new Runnable() {
					public void run() {
						engine.guidanceSound(soundInfo);
					}
				});
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses "laneNum:leftIncrease:rightIncrease:lane0:lane1:..." into laneInfo in place and
	 * writes a restricted-lane category into lane_kind[0]. In each lane entry the first four digit
	 * characters become the nibbles of goDir, character 4 is not read and the rest is prLane, so
	 * "0110x2" gives goDir 0x0110 and prLane 2. Returns null when inputs are empty, there are
	 * fewer than three fields or too few lane entries, and laneInfo otherwise.
	 */
	private PAGuidanceInfo.PAGID_GUIDEINFO_LANEINFO guidance_get_lane_info_from_string(
			PAGuidanceInfo.PAGID_GUIDEINFO_LANEINFO laneInfo,
			String laneInfoStr, Integer[] lane_kind) {
		if ((null == laneInfoStr) || (0 == laneInfoStr.length())) {
			return (null);
		}
		if (null == laneInfo) {
			return (null);
		}
		// lane_kind is reset only after the null checks, so those early returns leave the caller's
		// value.
		lane_kind[0] = 0;
		try {
			String[] eachColon = laneInfoStr.split(":");
			if (3 > eachColon.length)
				return (null);

			// Fields are reset before parsing, so a non-numeric count leaves laneNum 0 and
			// laneDetail null.
			laneInfo.laneNum = 0;
			laneInfo.leftIncreaseNum = 0;
			laneInfo.rightIncreaseNum = 0;
			laneInfo.laneDetail = null;
			if (true == isNumber(eachColon[0])) {
				laneInfo.laneNum = Integer.parseInt(eachColon[0]);
			}
			if (true == isNumber(eachColon[1])) {
				laneInfo.leftIncreaseNum = Integer.parseInt(eachColon[1]);
			}
			if (true == isNumber(eachColon[2])) {
				laneInfo.rightIncreaseNum = Integer.parseInt(eachColon[2]);
			}
			int tmpLaneNum = laneInfo.laneNum;
			if (0 < tmpLaneNum) {
				laneInfo.laneDetail = new PAGuidanceInfo.PAGID_LANEINFO[tmpLaneNum];
			}
			// 車線数分のレーン情報が文字列に含まれていない
			if (eachColon.length < tmpLaneNum + 3) {
				// 異常終了
				return (null);
			}
			// Capping happens after the field-count check, so a string declaring 20 lanes still
			// needs 23 fields while only 16 entries are parsed; laneDetail keeps 20 slots with the
			// last 4 left null.
			if (LANEINFO_LANENUM_MAX < tmpLaneNum) {
				tmpLaneNum = LANEINFO_LANENUM_MAX;
			}
			int lane_kind_tmp = 0;
			for (int lane_i = 0; lane_i < tmpLaneNum; lane_i++) {
				laneInfo.laneDetail[lane_i] = new PAGuidanceInfo.PAGID_LANEINFO();
				String string = eachColon[3 + lane_i];
				// Subtracting '0' turns each digit into 0 to 9; '0','1','1','0' give
				// 0x0000|0x0010|0x0100|0x0000 = 0x0110.
				int laneData = string.charAt(3) - '0';
				laneData |= (string.charAt(2) - '0') << 4;
				laneData |= (string.charAt(1) - '0') << 8;
				laneData |= (string.charAt(0) - '0') << 12;
				laneInfo.laneDetail[lane_i].prLane = 0;
				if (true == isNumber(string.substring(5))) {
					laneInfo.laneDetail[lane_i].prLane = Integer.parseInt(string.substring(5));
				}
				laneInfo.laneDetail[lane_i].goDir = laneData;
				// Added lanes are the first leftIncreaseNum and the last rightIncreaseNum lanes;
				// with 5 lanes, left 1 and right 1, only lanes 1 to 3 are classified, though their
				// details are still filled.
				if (laneInfo.leftIncreaseNum > lane_i || lane_i >= laneInfo.laneNum - laneInfo.rightIncreaseNum) {
					continue;		//　増加車線は除外する
				}
				// Any classified lane with bit 0x01 counts as an ordinary lane; 0x0010 and 0x1000
				// are recorded only when a lane's goDir equals them exactly.
				if (0 != (laneData & 0x01)) {
					lane_kind_tmp |= 0x01;
				}
				if ((0x0010 == laneData) || (0x1000 == laneData)) {
					lane_kind_tmp |= laneData;
				}
			}
			// Category: 1 when no classified lane has bit 0x01 (also when there are no lanes), 4
			// when both 0x0010 and 0x1000 were seen, 3 for only 0x1000, 2 for only 0x0010,
			// otherwise 0. Lanes 0x0001, 0x0011, 0x1000 with left increase 1 skip lane 0, lane 1
			// sets 0x01 and lane 2 adds 0x1000, giving 3.
			if (0 == (lane_kind_tmp & 0x0001)) {
				lane_kind[0] = 1;//専用
			} else if (0x1010 == (lane_kind_tmp & 0x1010)) {
				lane_kind[0] = 4;
			} else if (0 != (lane_kind_tmp & 0x1000)) {
				lane_kind[0] = 3;
			} else if (0 != (lane_kind_tmp & 0x0010)) {
				lane_kind[0] = 2;
			}
			return (laneInfo);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	/**
	 * Applies the same category rules as guidance_get_lane_info_from_string to lane info that is
	 * already parsed, for the no-route path. Null info or no lanes gives 0, and so does an
	 * exception, such as laneDetail being shorter than laneNum.
	 */
	private int guidance_get_limited_lane(
			PAGuidanceInfo.PAGID_GUIDEINFO_LANEINFO laneInfo) {
		if ((null == laneInfo) || (0 >= laneInfo.laneNum)) {
			return (0);
		}
		try {
			int lane_kind_tmp = 0;
			for (int lane_i = 0; lane_i < laneInfo.laneNum; lane_i++) {
				int laneData = laneInfo.laneDetail[lane_i].goDir;
				if (laneInfo.leftIncreaseNum > lane_i || lane_i >= laneInfo.laneNum - laneInfo.rightIncreaseNum) {
					continue;		//　増加車線は除外する
				}
				if (0 != (laneData & 0x01)) {
					lane_kind_tmp |= 0x01;
				}
				if ((0x0010 == laneData) || (0x1000 == laneData)) {
					lane_kind_tmp |= laneData;
				}
			}
			if (0 == (lane_kind_tmp & 0x0001)) {
				return 1;			//専用
			} else if (0x1010 == (lane_kind_tmp & 0x1010)) {
				return 4;
			} else if (0 != (lane_kind_tmp & 0x1000)) {
				return 3;
			} else if (0 != (lane_kind_tmp & 0x0010)) {
				return 2;
			}
		} catch (Exception e) {

		}
		return (0);
	}

	/**
	 * Fills one PAGuidanceInfo from the native task detail, reading the next-point fields when
	 * nSet is main and the sub-point fields when it is SET_GUIDANCEINFO_SUB. Along the way it
	 * updates the engine's illustration and sign latches, chooses a server sign image or a locally
	 * drawn sign, re-requests downloads when point indices change or the 2000 m threshold is
	 * crossed, and copies jam, regulation, accident, ADF, POI and section data. The target must be
	 * fresh, since pass counts are incremented rather than assigned.
	 */
	private void guidance_set_guidanceinfo(PAGuidanceInfo guidanceInfo,
											PAGID_GUIDANCE_TASK_STATE_DETAIL detail,
											PAGuidanceEngine engine,
											final int nSet) {
		if ((null == guidanceInfo) || (null == detail) || (null == engine)) {
			return;
		}
		try {
			//規定距離以内に入ったらイラスト・音声を再リクエスト
			int nextDistance = detail.nextPointDistance;
			// saveDistance starts at 0, so the first update never re-requests. It is shared by
			// both calls of one update: going from 2100 to 1990 re-requests in the main call, and
			// the sub call then sees 1990 and does not repeat it.
			if((saveDistance > ILL_VOICE_DIST_MAX)&&(nextDistance <= ILL_VOICE_DIST_MAX)){
				requestIllustrationAgain(engine);
				requestVoiceAgain(engine);
			}
			saveDistance = nextDistance;

			guidanceInfo.lastGuidanceFlag = false;
			if (0 != detail.lastGuidanceFlag) {
				guidanceInfo.lastGuidanceFlag = true;
			}
			guidanceInfo.travelTime.destinationTime = detail.trafficTime;
			// Only positive entries among the 15 are copied, each at its own index, while passNum
			// counts them; passTime {300, 0, 500, ...} puts entries at 0 and 2 and gives passNum
			// 2.
			for (int i = 0; i < 15; i++) {
				if (0 >= detail.passTime[i]) {
					continue;
				}
				guidanceInfo.travelTime.passTime[i] = detail.passTime[i];
				guidanceInfo.travelTime.passNum++;
			}
			guidanceInfo.travelDistance.destinationDistance = detail.destinationDistance;
			for (int i = 0; i < 15; i++) {
				if (0 >= detail.passDistance[i]) {
					continue;
				}
				guidanceInfo.travelDistance.passDistance[i] = detail.passDistance[i];
				guidanceInfo.travelDistance.passNum++;
			}
			if(SET_GUIDANCEINFO_SUB != nSet){
				guidanceInfo.nextPointIndex = detail.nextGuidancePointIndex;
				guidanceInfo.nextPointDistance = detail.nextPointDistance;
				guidanceInfo.nextPointTime = detail.nextPointTime;
				guidanceInfo.nextPointCrossType = detail.nextPointIntersectionType;
				guidanceInfo.nextPointDirectionType = detail.nextPointDirectionType;
				guidanceInfo.nextPointLatitude = detail.nextPointLatitude;
				guidanceInfo.nextPointLongitude = detail.nextPointLongitude;
				guidanceInfo.nextPointCrossName = detail.nextPointIntersectionName;
				guidanceInfo.nextPointCrossKana = detail.nextPointIntersectionKana;
				guidanceInfo.nextPointRouteName = detail.nextPointRouteName;
				guidanceInfo.nextPointRouteKana = detail.nextPointRouteKana;
				guidanceInfo.nextPointDestinationName = detail.nextPointDestinationName;
				guidanceInfo.nextPointDestinationKana = detail.nextPointDestinationKana;
				guidanceInfo.nextPointSapaDetail = detail.nextPointSapaDetail;
				//レーン情報のセットと通行禁止先判定
				Integer []lane_kind = {0};
				// The parsed lane info is written into the target's existing lane object; only the
				// category comes back through lane_kind.
				guidance_get_lane_info_from_string(guidanceInfo.nextPointLaneInfo, detail.nextPointLaneInfo, lane_kind);
				guidanceInfo.nextPointLimitedLaneInfo = lane_kind[0];

				guidanceInfo.nextPointIllustrate = null;
				guidanceInfo.nextPointDestinationSign = null;
				// With ZRailWay enabled each point gets its own railway info here; otherwise the
				// common block further down sets it from the main detail.
				if (true == isEnableZRailWay()){
					guidanceInfo.nextRailwayInfo = new PAGID_SECTIONINFO(detail.nextRailwayInfo);
				}
				
				//メイン誘導イラストのセットとラッチング
				tmpRecentInfo.illustrationData = engine.recentIllustration;
				tmpRecentInfo.illustrationName = engine.recentIllustrationName;
				// On a name match the existing latch is copied; otherwise the old latch is
				// recycled and replaced with whatever analyzeIllustrationData produced, possibly
				// null.
				if (true == analyzeIllustrationData(engine, detail.nextPointIllustration, detail, tmpRecentInfo, tmpIllInfo)){
					guidanceInfo.nextPointIllustrate = copyBitmap(engine.recentIllustration);
				}else{
					//生成したイメージを保持しておく。
					recycleBitmap(engine.recentIllustration);
					engine.recentIllustration 			= tmpIllInfo.illustrationData;
					engine.recentIllustrationName	= tmpIllInfo.illustrationName;
					guidanceInfo.nextPointIllustrate = copyBitmap(engine.recentIllustration);
				}	
				
				//Signのイラストのセット
				if ((null == detail.nextPointSignIllustration) || (0 >= detail.nextPointSignIllustration.length())){
					//サイン情報から描画
					if (true == isEnableSignDraw()){
						// An absent or empty sign-info string clears the name and flag, so the
						// next non-empty string is treated as new and drawn.
						if (null == detail.nextPointSignInfo) {
							//Signなし
							engine.nextPointSignImageName = null;
							engine.hasNextPointSignImage = false;
						}else if (0 == detail.nextPointSignInfo.length()) {
							//Signなし
							engine.nextPointSignImageName = null;
							engine.hasNextPointSignImage = false;
						}else{
							// Only a new sign-info string triggers setGuidanceSign and resets the
							// latch, so repeating the same string in later updates does no
							// drawing.
							if(false == detail.nextPointSignInfo.equals(engine.nextPointSignImageName)) {
								//同じサイン情報ではないため、名称の設定と、ラッチフラグOFFとセット実行
								engine.nextPointSignImageName = detail.nextPointSignInfo;
								engine.hasNextPointSignImage = false;
								setGuidanceSign(detail.nextPointSignInfo,nSet,engine);
							}
							// The image is attached only after setNextSignImage has set the flag
							// for the current sign info.
							if (null != engine.nextPointSignImage){
								if (null == guidanceInfo.nextPointDestinationSign) {
									//ラッチを有効にする
									if (true == engine.hasNextPointSignImage){
										guidanceInfo.nextPointDestinationSign = copyBitmap(engine.nextPointSignImage);
									}
								}
							}
						}
					}
				}else{
					// サインイラスト画像
					if (true == isEnableSignImage()){
						//サインイラストのセットとラッチング
						tmpRecentInfo.illustrationData = engine.recentSignIllustration;
						tmpRecentInfo.illustrationName = engine.recentSignIllustrationName;
						if (true == analyzeIllustrationData(engine, detail.nextPointSignIllustration,
								detail, tmpRecentInfo, tmpIllInfo)) {
							guidanceInfo.nextPointDestinationSign = copyBitmap(engine.recentSignIllustration);
						} else {
							//生成したイメージを保持しておく。
							recycleBitmap(engine.recentSignIllustration);
							engine.recentSignIllustration = tmpIllInfo.illustrationData;
							engine.recentSignIllustrationName = tmpIllInfo.illustrationName;
							guidanceInfo.nextPointDestinationSign = copyBitmap(engine.recentSignIllustration);
						}
					}
				}
					
				//ガイド音声のリクエスト
				//nextPointIndexとsubPointIndexに変化があった場合
				int currRequestIndex = createRequestIndex(detail.nextGuidancePointIndex, detail.subGuidancePointIndex);
				// Voice downloads are re-requested when the smaller valid point index changes;
				// main and sub share recentVoiceReqGuidancePointIndex, so the sub call, reading
				// the same indices, finds them already recorded.
				if (currRequestIndex != engine.recentVoiceReqGuidancePointIndex) {
					//nextPointIndexとsubPointIndexに変化があったため、あらためてリクエストする。
					requestVoiceAgain(engine);
					engine.recentVoiceReqGuidancePointIndex = currRequestIndex;
				}
				
				//渋滞情報のセット
				if ((0.0 != detail.nextJamStartLatitude) && (0.0 != detail.nextJamStartLongitude)
						&& (0.0 != detail.nextJamEndLatitude) && (0.0 != detail.nextJamEndLongitude)) {
					// Jam info counts as present only when all four coordinates are nonzero; a 0.0
					// in any of them leaves nextJamInfo unset.
					guidanceInfo.nextJamInfo = new PAGID_GUIDEINFO_JAMINFO();
					guidanceInfo.nextJamInfo.distance = detail.nextJamDistance;
					guidanceInfo.nextJamInfo.jamLength = detail.nextJamLength;
					guidanceInfo.nextJamInfo.jamStartLatitude = detail.nextJamStartLatitude;
					guidanceInfo.nextJamInfo.jamStartLongitude = detail.nextJamStartLongitude;
					guidanceInfo.nextJamInfo.jamEndLatitude = detail.nextJamEndLatitude;
					guidanceInfo.nextJamInfo.jamEndLongitude = detail.nextJamEndLongitude;
					guidanceInfo.nextJamInfo.jamLevel = detail.nextJamLevel;
					guidanceInfo.nextJamInfo.jamSource = detail.nextJamSource;
					guidanceInfo.nextJamInfo.roadType = detail.nextJamRoadType;
					guidanceInfo.nextJamInfo.index = detail.nextJamIndex;
				}
				//規制情報のセット
				if ((0.0 != detail.nextRegStartLatitude) && (0.0 != detail.nextRegStartLongitude)
						&& (0.0 != detail.nextRegEndLatitude) && (0.0 != detail.nextRegEndLongitude)) {
					// Regulation info uses the same four-coordinate presence test.
					guidanceInfo.nextRegInfo = new PAGID_GUIDEINFO_REGINFO();
					guidanceInfo.nextRegInfo.distance = detail.nextRegDistance;
					guidanceInfo.nextRegInfo.regLength = detail.nextRegLength;
					guidanceInfo.nextRegInfo.regStartLatitude = detail.nextRegStartLatitude;
					guidanceInfo.nextRegInfo.regStartLongitude = detail.nextRegStartLongitude;
					guidanceInfo.nextRegInfo.regEndLatitude = detail.nextRegEndLatitude;
					guidanceInfo.nextRegInfo.regEndLongitude = detail.nextRegEndLongitude;
					guidanceInfo.nextRegInfo.regCode = detail.nextRegCode;
					guidanceInfo.nextRegInfo.regDetailCode = detail.nextRegDetailCode;
					guidanceInfo.nextRegInfo.causeCode = detail.nextCauseCode;
					guidanceInfo.nextRegInfo.causeDetailCode = detail.nextCauseDetailCode;
					guidanceInfo.nextRegInfo.timeKind = detail.nextTimeKind;
					guidanceInfo.nextRegInfo.startMonth = detail.nextStartMonth;
					guidanceInfo.nextRegInfo.startDay = detail.nextStartDay;
					guidanceInfo.nextRegInfo.startHour = detail.nextStartHour;
					guidanceInfo.nextRegInfo.startMin = detail.nextStartMin;
					guidanceInfo.nextRegInfo.endMonth = detail.nextEndMonth;
					guidanceInfo.nextRegInfo.endDay = detail.nextEndDay;
					guidanceInfo.nextRegInfo.endHour = detail.nextEndHour;
					guidanceInfo.nextRegInfo.endMin = detail.nextEndMin;
					guidanceInfo.nextRegInfo.regSource = detail.nextRegSource;
					guidanceInfo.nextRegInfo.roadType = detail.nextRegRoadType;
					guidanceInfo.nextRegInfo.index = detail.nextRegIndex;
				}
			}else{
				// Sub-point fields are read here, but jam and regulation info further down still
				// come from the next-point fields of detail.
				guidanceInfo.nextPointIndex = detail.subGuidancePointIndex;
				guidanceInfo.nextPointDistance = detail.subPointDistance;
				guidanceInfo.nextPointTime = detail.subPointTime;
				guidanceInfo.nextPointCrossType = detail.subPointIntersectionType;
				guidanceInfo.nextPointDirectionType = detail.subPointDirectionType;
				guidanceInfo.nextPointLatitude = detail.subPointLatitude;
				guidanceInfo.nextPointLongitude = detail.subPointLongitude;
				guidanceInfo.nextPointCrossName = detail.subPointIntersectionName;
				guidanceInfo.nextPointCrossKana = detail.subPointIntersectionKana;
				guidanceInfo.nextPointRouteName = detail.subPointRouteName;
				guidanceInfo.nextPointRouteKana = detail.subPointRouteKana;
				guidanceInfo.nextPointDestinationName = detail.subPointDestinationName;
				guidanceInfo.nextPointDestinationKana = detail.subPointDestinationKana;
				guidanceInfo.nextPointSapaDetail = detail.subPointSapaDetail;
				//レーン情報のセットと通行禁止先判定
				Integer []lane_kind = {0};
				guidance_get_lane_info_from_string(guidanceInfo.nextPointLaneInfo, detail.subPointLaneInfo, lane_kind);
				guidanceInfo.nextPointLimitedLaneInfo = lane_kind[0];

				guidanceInfo.nextPointIllustrate = null;
				guidanceInfo.nextPointDestinationSign = null;
				if (true == isEnableZRailWay()){
					guidanceInfo.nextRailwayInfo = new PAGID_SECTIONINFO(detail.nextSubRailwayInfo);
				}

				//副誘導イラストのセットとラッチング
				if (true == isEqualIllNextPointAndSubPoint(detail, detail.nextPointIllustration, detail.subPointIllustration)){
					// When the sub point is the same point with the same illustration, the main
					// latch is copied instead of decoding and latching it a second time.
					guidanceInfo.nextPointIllustrate = copyBitmap(engine.recentIllustration);
				}else{
					tmpRecentInfo.illustrationData = engine.recentSubIllustration;
					tmpRecentInfo.illustrationName = engine.recentSubIllustrationName;
					if (true == analyzeIllustrationData(engine, detail.subPointIllustration, detail, tmpRecentInfo, tmpIllInfo)){
						guidanceInfo.nextPointIllustrate = copyBitmap(engine.recentSubIllustration);
					}else{
						//生成したイメージを保持しておく。
						recycleBitmap(engine.recentSubIllustration);
						engine.recentSubIllustration	 		= tmpIllInfo.illustrationData;
						engine.recentSubIllustrationName = tmpIllInfo.illustrationName;
						guidanceInfo.nextPointIllustrate = copyBitmap(engine.recentSubIllustration);
					}
				}				
				
				//Signのイラストのセットとラッチング
				if ((null == detail.subPointSignIllustration) || (0 >= detail.subPointSignIllustration.length())){
					//サイン情報から描画
					if (true == isEnableSignDraw()){
						if ((null == detail.subPointSignInfo) || (0 == detail.subPointSignInfo.length())) {
							//Signなし
							engine.subPointSignImageName = null;
							engine.hasSubPointSignImage = false;
						}else{
							if(false == detail.subPointSignInfo.equals(engine.subPointSignImageName)) {
								//同じサイン情報ではないため、名称の設定と、ラッチフラグOFFとセット実行
								engine.subPointSignImageName = detail.subPointSignInfo;
								engine.hasSubPointSignImage = false;
								setGuidanceSign(detail.subPointSignInfo,nSet,engine);
							}
							if (null != engine.subPointSignImage){
								if (null == guidanceInfo.nextPointDestinationSign) {
									//ラッチを有効にする
									if (true == engine.hasSubPointSignImage){
										guidanceInfo.nextPointDestinationSign = copyBitmap(engine.subPointSignImage);
									}
								}
							}
						}								
					}				
				}else{
					// サインイラスト画像
					if (true == isEnableSignImage()){
						// The same reuse applies to the sign illustration, copying the main sign
						// latch.
						if (true == isEqualIllNextPointAndSubPoint(detail, detail.nextPointSignIllustration, detail.subPointSignIllustration)){
							guidanceInfo.nextPointDestinationSign = copyBitmap(engine.recentSignIllustration);
						}else{
							tmpRecentInfo.illustrationData = engine.recentSubSignIllustration;
							tmpRecentInfo.illustrationName = engine.recentSubSignIllustrationName;
							if (true == analyzeIllustrationData(engine, detail.subPointSignIllustration, detail, tmpRecentInfo, tmpIllInfo)){
								guidanceInfo.nextPointDestinationSign = copyBitmap(engine.recentSubSignIllustration);
							}else{
								//生成したイメージを保持しておく。
								recycleBitmap(engine.recentSubSignIllustration);
								engine.recentSubSignIllustration 			= tmpIllInfo.illustrationData;
								engine.recentSubSignIllustrationName	= tmpIllInfo.illustrationName;
								guidanceInfo.nextPointDestinationSign = copyBitmap(engine.recentSubSignIllustration);
							}
						}
					}
				}
				//ガイド音声のリクエスト
				//nextPointIndexとsubPointIndexに変化があった場合
				int currRequestIndex = createRequestIndex(detail.nextGuidancePointIndex, detail.subGuidancePointIndex);
				if (currRequestIndex != engine.recentVoiceReqGuidancePointIndex) {
					//nextPointIndexとsubPointIndexに変化があったため、あらためてリクエストする。
					requestVoiceAgain(engine);
					engine.recentVoiceReqGuidancePointIndex = currRequestIndex;
				}
				//渋滞情報のセット
				if ((0.0 != detail.nextJamStartLatitude) && (0.0 != detail.nextJamStartLongitude)
						&& (0.0 != detail.nextJamEndLatitude) && (0.0 != detail.nextJamEndLongitude)) {
					guidanceInfo.nextJamInfo = new PAGID_GUIDEINFO_JAMINFO();
					guidanceInfo.nextJamInfo.distance = detail.nextJamDistance;
					guidanceInfo.nextJamInfo.jamLength = detail.nextJamLength;
					guidanceInfo.nextJamInfo.jamStartLatitude = detail.nextJamStartLatitude;
					guidanceInfo.nextJamInfo.jamStartLongitude = detail.nextJamStartLongitude;
					guidanceInfo.nextJamInfo.jamEndLatitude = detail.nextJamEndLatitude;
					guidanceInfo.nextJamInfo.jamEndLongitude = detail.nextJamEndLongitude;
					guidanceInfo.nextJamInfo.jamLevel = detail.nextJamLevel;
					guidanceInfo.nextJamInfo.jamSource = detail.nextJamSource;
					guidanceInfo.nextJamInfo.roadType = detail.nextJamRoadType;
					guidanceInfo.nextJamInfo.index = detail.nextJamIndex;
				}
				//規制情報のセット
				if ((0.0 != detail.nextRegStartLatitude) && (0.0 != detail.nextRegStartLongitude)
						&& (0.0 != detail.nextRegEndLatitude) && (0.0 != detail.nextRegEndLongitude)) {
					guidanceInfo.nextRegInfo = new PAGID_GUIDEINFO_REGINFO();
					guidanceInfo.nextRegInfo.distance = detail.nextRegDistance;
					guidanceInfo.nextRegInfo.regLength = detail.nextRegLength;
					guidanceInfo.nextRegInfo.regStartLatitude = detail.nextRegStartLatitude;
					guidanceInfo.nextRegInfo.regStartLongitude = detail.nextRegStartLongitude;
					guidanceInfo.nextRegInfo.regEndLatitude = detail.nextRegEndLatitude;
					guidanceInfo.nextRegInfo.regEndLongitude = detail.nextRegEndLongitude;
					guidanceInfo.nextRegInfo.regCode = detail.nextRegCode;
					guidanceInfo.nextRegInfo.regDetailCode = detail.nextRegDetailCode;
					guidanceInfo.nextRegInfo.causeCode = detail.nextCauseCode;
					guidanceInfo.nextRegInfo.causeDetailCode = detail.nextCauseDetailCode;
					guidanceInfo.nextRegInfo.timeKind = detail.nextTimeKind;
					guidanceInfo.nextRegInfo.startMonth = detail.nextStartMonth;
					guidanceInfo.nextRegInfo.startDay = detail.nextStartDay;
					guidanceInfo.nextRegInfo.startHour = detail.nextStartHour;
					guidanceInfo.nextRegInfo.startMin = detail.nextStartMin;
					guidanceInfo.nextRegInfo.endMonth = detail.nextEndMonth;
					guidanceInfo.nextRegInfo.endDay = detail.nextEndDay;
					guidanceInfo.nextRegInfo.endHour = detail.nextEndHour;
					guidanceInfo.nextRegInfo.endMin = detail.nextEndMin;
					guidanceInfo.nextRegInfo.regSource = detail.nextRegSource;
					guidanceInfo.nextRegInfo.roadType = detail.nextRegRoadType;
					guidanceInfo.nextRegInfo.index = detail.nextRegIndex;
				}
			}
			//事故多発地点情報のセット
			if (null != guidanceInfo.nextAccPointInfo){
				// Cleared first so a detail without a valid accident point leaves none.
				guidanceInfo.nextAccPointInfo = null;
			}
			if (null != detail.nextAccPointInfo){
				// A negative index marks no accident point.
				if (0 <= detail.nextAccPointInfo.index){
					guidanceInfo.nextAccPointInfo = new PAAccPointInfo();
					guidanceInfo.nextAccPointInfo.index = detail.nextAccPointInfo.index;
					guidanceInfo.nextAccPointInfo.distance = detail.nextAccPointInfo.distance;
					guidanceInfo.nextAccPointInfo.time = detail.nextAccPointInfo.time;
					guidanceInfo.nextAccPointInfo.accLength = detail.nextAccPointInfo.accLength;
					guidanceInfo.nextAccPointInfo.startLatitude = detail.nextAccPointInfo.startLatitude;
					guidanceInfo.nextAccPointInfo.startLongitude = detail.nextAccPointInfo.startLongitude;
					guidanceInfo.nextAccPointInfo.endLatitude = detail.nextAccPointInfo.endLatitude;
					guidanceInfo.nextAccPointInfo.endLongitude = detail.nextAccPointInfo.endLongitude;					
					if (null != detail.nextAccPointInfo.detail){
						guidanceInfo.nextAccPointInfo.detail = new String(detail.nextAccPointInfo.detail);
					}
				}
			}

			//AdfLinkのセット
			double length = -1.0;
			int meshCode = -1;
			int startNode = -1;
			int endNode = -1;
			if (null != detail.adfLink) {
				// ADF fields default to -1 and are filled only when startNode is positive.
				if( 0 < detail.adfLink.startNode) {
					length = detail.adfLink.length;
					meshCode = detail.adfLink.meshNo;
					startNode = detail.adfLink.startNode;
					endNode = detail.adfLink.endNode;
				}
			}
			guidanceInfo.nowMeshCode = meshCode;
			guidanceInfo.startNode = startNode;
			guidanceInfo.endNode = endNode;
			guidanceInfo.distanceFromStart = length;
			
			//POIの設定
			if (null != detail.nextPOIInfo){
				// POI_ID -1 means no POI; the info is then null and the distance -1.
				if(-1 != detail.nextPOIInfo.POI_ID) {
					guidanceInfo.nextPOIInfo = new PAGID_POI_INFO();
					guidanceInfo.nextPOIInfo.POI_ID = detail.nextPOIInfo.POI_ID;
					guidanceInfo.nextPOIInfo.meshCode = detail.nextPOIInfo.meshCode;
					guidanceInfo.nextPOIInfo.startNode = detail.nextPOIInfo.startNode;
					guidanceInfo.nextPOIInfo.endNode = detail.nextPOIInfo.endNode;
					guidanceInfo.nextPOIInfo.distance = detail.nextPOIInfo.distance;
					guidanceInfo.nextPOIInfo.latitude = detail.nextPOIInfo.latitude;
					guidanceInfo.nextPOIInfo.longitude = detail.nextPOIInfo.longitude;
					guidanceInfo.nextPOIDistance = detail.nextPOIDistance;
				}else{
					guidanceInfo.nextPOIInfo = null;
					guidanceInfo.nextPOIDistance = -1;
				}
			}else{
				guidanceInfo.nextPOIInfo = null;
				guidanceInfo.nextPOIDistance = -1;
			}

			//高速フラグのセット
			guidanceInfo.hwyFlag = detail.hwyFlag;
			
			//nextTunnelのセット
			guidanceInfo.nextTunnelInfo = null;
			// Same tunnel rule as the no-route path: either distance at or above zero keeps the
			// section.
			if( (0 <= detail.nextTunnelInfo.endDistance) || (0 <= detail.nextTunnelInfo.startDistance) ) {
				guidanceInfo.nextTunnelInfo = new PAGID_SECTIONINFO(detail.nextTunnelInfo);
			}
			guidanceInfo.nowPosExtInfo = new PAGID_NOWEXTINFO(detail.nowPosExtInfo);
			// Without ZRailWay both main and sub infos get the main detail's railway info here.
			if (true != isEnableZRailWay()){
				//ZRailWay無効時はここで踏切情報をセット
				guidanceInfo.nextRailwayInfo = new PAGID_SECTIONINFO(detail.nextRailwayInfo);
			}
			guidanceInfo.nextStopInfo = new PAGID_SECTIONINFO(detail.nextStopInfo);	//一時停止
			guidanceInfo.nextSpeedInfo = new PAGID_SPEEDINFO(detail.nextSpeedInfo);	//速度制限
			guidanceInfo.nextZone30Info = new PAGID_POINTINFO(detail.nextZone30Info);	//ゾーン30
			if(null != detail.nextStaticReg){
				guidanceInfo.nextStaticReg = Arrays.copyOf(detail.nextStaticReg, detail.nextStaticReg.length);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when both point indices are valid (not -1) and equal, and both names are non-null
	 * and equal.
	 */
	private boolean isEqualIllNextPointAndSubPoint(
			PAGID_GUIDANCE_TASK_STATE_DETAIL detail, String nextPointIllustName,
			String subPointIllustName) {
		//SubPointIndexが無い状態
		if (-1 == detail.subGuidancePointIndex){
			return (false);
		}
		//NextPointIndexが無い状態
		if (-1 == detail.nextGuidancePointIndex){
			return (false);
		}
		//Indexが違えばメインポイントと副ポイントが異なる
		if (detail.nextGuidancePointIndex != detail.subGuidancePointIndex){
			return (false);
		}
		if ((null == nextPointIllustName) || (null == subPointIllustName)){
			return (false);
		}
		if (true != nextPointIllustName.equals(subPointIllustName)){
			return (false);
		}
		return (true);
	}

	/**
	 * Accepts an optional leading minus followed by digits only: "-12" passes, while "+5", "1.0"
	 * and "" fail. Numbers too long for int still pass here and make Integer.parseInt throw in the
	 * caller, whose catch then ends that parse.
	 */
	private boolean isNumber(String str) {
		try {
			// The pattern is compiled anew on every call.
			Pattern p = Pattern.compile("\\A[-]?[0-9]+\\z");
			Matcher m = p.matcher(str);
			return (m.find());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (false);
	}

	/**
	 * Keeps the toll names for the getters; runs on every route start and route update.
	 */
	private void processGuidanceData(PARouteInfo routeInfo) {
		//保持しておく
		tollEntryName = routeInfo.tollEntryName;
		tollExitName = routeInfo.tollExitName;
	}

	/**
	 * Keeps the toll amounts for the getters.
	 */
	private void processTollData(PARouteInfo routeInfo) {
		//保持しておく
		tollFull = routeInfo.tollFull;
		tollEtc = routeInfo.tollEtc;
	}

	/**
	 * Skips null and already recycled bitmaps, so a latch can be released more than once.
	 */
	private void recycleBitmap(Bitmap elm) {
		if (null == elm) {
			return;
		}
		try {
			if (true == elm.isRecycled()) {
				return;
			}
			elm.recycle();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the queue through engine and hands it to this instance's illustration connection; a
	 * null queue sends nothing.
	 */
	private void requestIllustrationAgain(PAGuidanceEngine engine) {
		try {
			String illustRequestQueue = engine.createIllustrationQueue();
			if (null != illustRequestQueue) {
				illDownloadConnection.setIllustrationQueue(illustRequestQueue);
				illDownloadConnection.requestDownload();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as requestIllustrationAgain, for the voice queue and connection.
	 */
	private void requestVoiceAgain(PAGuidanceEngine engine) {
		try {
			String voiceQueue = engine.createVoiceQueue();
			if (null != voiceQueue) {
				voiceConnection.setVoiceQueue(voiceQueue);
				voiceConnection.requestDownload();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses "type:direction:count:name0:name1..." into a sign record and asks the sign resource
	 * to draw it for nSet; the image comes back through setNextSignImage. Each name entry is split
	 * on commas with the third part not read, so "2:1:1:5,A,0,3" gives PAGID_SIGN_TYPE2,
	 * PAGID_SIGN_DIRECTION1 and one name with code 5, text "A" and position 3. Out-of-range
	 * numbers map to the UNKNOWN constants; too few parts throw and are caught, so nothing is
	 * drawn.
	 */
	private void setGuidanceSign(String signInfoString, final int nSet,PAGuidanceEngine engine) {
		try {
			if (false == isEnableSignDraw()){
				return;
			}
			if ((null == signInfoString) || (signInfoString.length() <= 0)){
				return;
			}
			PAGID_GUIDANCE_SIGN_INFO signInfo = new PAGID_GUIDANCE_SIGN_INFO();

			String[] eachColon = signInfoString.split(":");
			//サイン種別
			int commonInfo = -1;
			if (true == isNumber(eachColon[0])) {
				commonInfo = Integer.parseInt(eachColon[0]);
			}
			switch (commonInfo) {
			case 0:
				signInfo.signType = PAGID_SIGN_TYPE.PAGID_SIGN_TYPE_NONE;
				break;
			case 1:
				signInfo.signType = PAGID_SIGN_TYPE.PAGID_SIGN_TYPE1;
				break;
			case 2:
				signInfo.signType = PAGID_SIGN_TYPE.PAGID_SIGN_TYPE2;
				break;
			case 3:
				signInfo.signType = PAGID_SIGN_TYPE.PAGID_SIGN_TYPE3;
				break;
			case 4:
				signInfo.signType = PAGID_SIGN_TYPE.PAGID_SIGN_TYPE4;
				break;
			case 5:
				signInfo.signType = PAGID_SIGN_TYPE.PAGID_SIGN_TYPE5;
				break;
			case 6:
				signInfo.signType = PAGID_SIGN_TYPE.PAGID_SIGN_TYPE6;
				break;
			case 7:
				signInfo.signType = PAGID_SIGN_TYPE.PAGID_SIGN_TYPE7;
				break;
			default:
				signInfo.signType = PAGID_SIGN_TYPE.PAGID_SIGN_UNKNOWN;
				break;
			}
			//方向
			commonInfo = -1;
			if (true == isNumber(eachColon[1])) {
				commonInfo = Integer.parseInt(eachColon[1]);
			}
			switch (commonInfo) {
			case 0:
				signInfo.directionType = PAGID_SIGN_DIRECTION.PAGID_SIGN_DIRECTION0;
				break;
			case 1:
				signInfo.directionType = PAGID_SIGN_DIRECTION.PAGID_SIGN_DIRECTION1;
				break;
			case 2:
				signInfo.directionType = PAGID_SIGN_DIRECTION.PAGID_SIGN_DIRECTION2;
				break;
			default:
				signInfo.directionType = PAGID_SIGN_DIRECTION.PAGID_SIGN_DIRECTION_UNKNOWN;
				break;
			}
			
			// The count decides how many colon fields after the first three are read as names.
			signInfo.nameCount = 0;
			if (true == isNumber(eachColon[2])) {
				//名称数を取得
				signInfo.nameCount = Integer.parseInt(eachColon[2]);
			}
			//名称情報領域を確保
			signInfo.nameInfo_Malloc(signInfo.nameCount);
			for (int i = 0;i < signInfo.nameCount;i++) {
				String []nameInfoStr = eachColon[3+i].split(",");
				PAGID_GUIDANCE_SIGN_NAME_INFO nameInfo = new PAGID_GUIDANCE_SIGN_NAME_INFO();
				nameInfo.code 			= 0;
				if (true == isNumber(nameInfoStr[0])) {
					nameInfo.code 	= Integer.parseInt(nameInfoStr[0]);
				}
				nameInfo.name 			= nameInfoStr[1];
				nameInfo.position 		= 0;
				if (true == isNumber(nameInfoStr[3])) {
					nameInfo.position 	= Integer.parseInt(nameInfoStr[3]);
				}
				signInfo.setNameInfo(i, nameInfo);
			}
			engine.guidanceSignResource.drawSignImage(signInfo,nSet);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recycles the old bitmap unless it is already recycled and returns the new one for the caller
	 * to store.
	 */
	private Bitmap updateRecentIllustration(Bitmap recentIllustration, Bitmap nextIllustration) {
		try {
			if (null != recentIllustration) {
				if (true != recentIllustration.isRecycled()) {
					recentIllustration.recycle();
				}
			}
			recentIllustration = nextIllustration;
			return (recentIllustration);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	// 交通情報をクリア
	public void clearTrafficWithData() {
		nativeDidEngineClearTrafficData();
	}

	// リソースを解放
	@Override
	public void close() {
		// Cancels the HTTP clients and terminates the native engine first, then clears the
		// listener so runnables already posted skip their notifications, then stops audio,
		// downloaders and the sign resource, clears JNI callbacks, and finally releases latched
		// bitmaps and the simulation context.
		try {
			if(null != resClient){
				resClient.cancel();
				resClient = null;
			}
			if(null != noRteClient){
				noRteClient.cancel();
				noRteClient = null;
			}
			if(null != l1ADFClient){
				l1ADFClient.cancel();
				l1ADFClient = null;
			}
			gidEngineTerminate();
			listener_ = null;
			if (null != guidanceAudioPlayer_) {
				guidanceAudioPlayer_.stop();
				guidanceAudioPlayer_ = null;
			}
			if (null != illDownloadConnection) {
				illDownloadConnection.stop();
				illDownloadConnection.close();
				illDownloadConnection.listener_ = null;
				illDownloadConnection = null;
			}
			if (null != voiceConnection) {
				voiceConnection.stop();
				voiceConnection.close();
				voiceConnection.listener_ = null;
				voiceConnection = null;
			}
			if (null != guidanceSignResource) {
				guidanceSignResource.stop();
				guidanceSignResource.dealloc();
				guidanceSignResource.listener_ = null;
				guidanceSignResource = null;
			}
			clearJNICallbacks();
			recycleBitmap(recentIllustration);
			recentIllustrationName = null;
			recentIllustration = null;
			recycleBitmap(recentSubIllustration);
			recentSubIllustrationName = null;
			recentSubIllustration = null;
			recycleBitmap(recentSignIllustration);
			recentSignIllustrationName = null;
			recentSignIllustration = null;
			recycleBitmap(recentSubSignIllustration);
			recentSubSignIllustrationName = null;
			recentSubSignIllustration = null;
			recycleBitmap(nextPointSignImage);
			nextPointSignImageName=null;
			nextPointSignImage = null;
			recycleBitmap(subPointSignImage);
			subPointSignImageName=null;
			subPointSignImage = null;
			guidanceInfo_ = null;
			subGuidanceInfo_ = null;
			if (null != simulationContext_) {
				pagidSimFree(simulationContext_);
				simulationContext_ = null;
			}
			tollExitName = null;
			tollEntryName = null;
			// Ends in the same state as a constructor whose native init failed.
			guidanceMode = GuidanceMode.GUIDANCE_NOT_INIT;
			nativeSetGidState(GUIDANCE_ENGINE_STATE.GUIDANCE_ENGINE_STATE_NOT_INIT);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// ガイドデータを破棄
	public void deleteGuidanceCache() {
		nativeDelGidCache();
	}

	// ＰＯＩ情報を破棄
	public void deletePOIInfo(){
		// Besides clearing native POI data, marks the stored POI as absent (-1) so getGuidanceInfo
		// reflects the deletion before the next update.
		try {
			nativeDeletePoiInfo();
			if(null != guidanceInfo_){
				if(null != guidanceInfo_.nextPOIInfo){
					guidanceInfo_.nextPOIInfo.POI_ID = -1;
					guidanceInfo_.nextPOIInfo.latitude = -1.0;
					guidanceInfo_.nextPOIInfo.longitude = -1.0;
					guidanceInfo_.nextPOIDistance = -1;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// リソースを削除
	public void deleteResourceCache(int kind) {
		try {
			nativeDeleteResourceCache(kind);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 音声ガイドを無効に変更
	public void disableVoiceGuidance() {
		// Also stops any playing sound; enableVoiceGuidance only sets the flag and does not resume
		// anything.
		try {
			gidEngineSetVoiceGuidanceEnable(0);
			//再生中の音声を停止する
			if (null != guidanceAudioPlayer_) {
				guidanceAudioPlayer_.stop();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 音声ガイドを有効に変更
	public void enableVoiceGuidance() {
		gidEngineSetVoiceGuidanceEnable(1);
	}

	// ＡＤＦリンクテーブル取得リクエストクエリを取得
	public String getADFLinkTableQuery(){
		// An empty query is reported as null, whereas getADFLinkTableUrl returns an empty string
		// as it is.
		try {
			StringBuffer buffer = new StringBuffer();
			nativeGetAdfLinkRequestQuery(buffer);
			String tmpString = new String(buffer);
			if (0 == tmpString.length()) {
				return (null);
			}
			return (tmpString);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}
	
	// ＡＤＦリンクテーブル取得リクエストURLを取得
	public String getADFLinkTableUrl() {
		// setADFLinkTableUrl reads this to restore the previous URL when setting the query fails.
		try {
			StringBuffer buffer = new StringBuffer();
			nativeGetAdfLinkRequestUrl(buffer);
			return (new String(buffer));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	// 蓄積ファイル数を取得
	public int getGuidanceCacheFileNum() {
		return (nativeGetGidCacheFileNum());
	}

	// 蓄積サイズを取得
	public int getGuidanceCacheSize() {
		return (nativeGetGidCacheSize());
	}

	// ガイドデータ取得リクエストクエリを取得
	public String getGuidanceDataRequestQueryString() {
		// An empty query is reported as null.
		try {
			StringBuffer buffer = new StringBuffer();
			nativeGetGidRequestQuery(buffer);
			String tmpString = new String(buffer);
			if (0 == tmpString.length()) {
				return (null);
			}			
			return (tmpString);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	// ガイドデータ取得リクエストURLを取得
	public String getGuidanceDataRequestUrl() {
		try {
			StringBuffer buffer = new StringBuffer();
			nativeGetGidRequestUrl(buffer);
			return (new String(buffer));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	// ガイド誘導情報を取得
	// メソッド内部でコピーして返す
	public PAGuidanceInfo getGuidanceInfo() {
		// Returns a new copy so callers can keep it across later updates. Toll data is added only
		// in route mode, and no-route mode copies only the guidance fields; in any other mode with
		// a snapshot still stored, for example after stop, the result is a fresh object with
		// nothing copied.
		try {
			if (null == guidanceInfo_) {
				return (null);
			}
			PAGuidanceInfo tmpGuidanceInfo = new PAGuidanceInfo();
			if (GuidanceMode.GUIDANCE_RTE_STARTED == guidanceMode) {
				copyGuidanceInfo(tmpGuidanceInfo, guidanceInfo_);
				tmpGuidanceInfo.tollEtc = tollEtc;
				tmpGuidanceInfo.tollFull = tollFull;
				tmpGuidanceInfo.tollEntryName = tollEntryName;
				tmpGuidanceInfo.tollExitName = tollExitName;
			} else if (GuidanceMode.GUIDANCE_NO_RTE_STARTED == guidanceMode) {
				copyGuidanceInfo(tmpGuidanceInfo, guidanceInfo_);
			}
			guidanceInfoBlankToNull(tmpGuidanceInfo);
			return (tmpGuidanceInfo);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	// 高速案内が有効かを判定
	public int getHWInstitutionGuidanceEnable() {
		// -1 from native is reported as 0.
		int tmpHwInstitutionGuidanceEnable = gidEngineGetHWInstitutionGuidanceEnable();
		if (-1 == tmpHwInstitutionGuidanceEnable) {
			return (0);
		}
		return (tmpHwInstitutionGuidanceEnable);
	}

	// イラストリクエスト文字列を取得
	public String getIllustRequestQueryString() {
		// Exception and OutOfMemoryError are caught separately; both give null, as does an empty
		// query.
		try {
			StringBuffer buffer = new StringBuffer();
			pagidMngGetIllustRequestStringQuery(buffer);
			String string = new String(buffer);
			if (0 == string.length()) {
				return (null);
			}
			return (string);
		} catch (Exception e) {
			e.printStackTrace();
			return (null);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			return (null);
		}
	}

	// イラストリクエストURLを取得
	public String getIllustRequestUrl() {
		try {
			StringBuffer buffer = new StringBuffer();
			pagidMngGetIllustRequestUrl(buffer);
			String string = new String(buffer);
			return (string);
		} catch (Exception e) {
			e.printStackTrace();
			return (null);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			return (null);
		}
	}

	// ライブラリバージョンの取得
	public float getLibVersion() {
		return (PAGID_LIB_VERSION);
	}

	// リソースデータを取得
	public byte[] getResourceData(String name, int kind) {
		// Null or empty names and kinds of 2 and above are rejected; only the upper bound is
		// checked, so negative kinds reach native.
		if ((null == name) || (0 == name.length())) {
			return (null);
		}
		if (PAGID_RESOURCE_KIND_NUM <= kind) {
			return (null);
		}
		return (nativeGetResourceData(name, kind));
	}

	// 最新のルートマッチング位置を取得
	public PAGID_LOCATION getRouteMatchingLocation() {
		// Returns a new PAGID_LOCATION built from the stored one, or null when none has been
		// stored.
		try {
			PAGID_LOCATION tmpRouteMatchingLocation = null;
			if (null != routeMatchingLocation_) {
				tmpRouteMatchingLocation = new PAGID_LOCATION(routeMatchingLocation_);
			}
			return (tmpRouteMatchingLocation);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	// シミュレーションの次の地点を取得
	public int getSimulationNextLocation(PAGID_SIM_LOCATION location) {
		// On any native result other than RET_OK, direction, position and toll are zeroed so the
		// caller does not read stale values; a null location gives RET_NG.
		try {
			if (null == location) {
				return (RET_NG);
			}
			int tmpGetSimulationNextLocation = pagidSimNextLocation(simulationContext_, location);
			if (RET_OK != tmpGetSimulationNextLocation) {
				location.direction = 0;
				location.latitude = 0;
				location.longitude = 0;
				location.toll = 0;
			}
			return (tmpGetSimulationNextLocation);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (RET_NG);
	}

	// ガイド誘導情報の副側を取得
	// メソッド内部でコピーして返す
	public PAGuidanceInfo getSubGuidanceInfo() {
		// Unlike getGuidanceInfo, toll data is always added, whatever the mode.
		try {
			if (null == subGuidanceInfo_) {
				return (null);
			}
			PAGuidanceInfo tmpGuidanceInfo = new PAGuidanceInfo();
			copyGuidanceInfo(tmpGuidanceInfo, subGuidanceInfo_);
			tmpGuidanceInfo.tollEtc = tollEtc;					//副にもセットしなければいけない。
			tmpGuidanceInfo.tollFull = tollFull;					//副にもセットしなければいけない。
			tmpGuidanceInfo.tollEntryName = tollEntryName;	//副にもセットしなければいけない。
			tmpGuidanceInfo.tollExitName = tollExitName;		//副にもセットしなければいけない。
			guidanceInfoBlankToNull(tmpGuidanceInfo);
			return (tmpGuidanceInfo);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (null);
	}

	// 音声ガイドリクエスト文字列を取得
	public String getVoiceRequestQueryString() {
		try {
			StringBuffer buffer = new StringBuffer();
			pagidMngGetVoiceRequestStringQuery(buffer);
			String string = new String(buffer);
			if (0 == string.length()) {
				return (null);
			}
			return (string);
		} catch (Exception e) {
			e.printStackTrace();
			return (null);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			return (null);
		}
	}

	// 音声ガイドリクエストURLを取得
	public String getVoiceRequestUrl() {
		try {
			StringBuffer buffer = new StringBuffer();
			pagidMngGetVoiceRequestUrl(buffer);
			return (new String(buffer));
		} catch (Exception e) {
			e.printStackTrace();
			return (null);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			return (null);
		}
	}

	/**
	 * Broadcasts the received bytes, decoded with the platform default charset, as the map version
	 * to verify; null or empty data sends nothing.
	 */
	public void noRteDownloadCallback(byte[] data) {
		if (null == data) {
			return;
		}
		if (0 >= data.length) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setAction(PARouteCalcConnection.VERIFY_MAP_VERSION);
			intent.putExtra(PARouteCalcConnection.MAP_VERSION, new String(data));
			mContext.sendBroadcast(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void noRteGuidanceCallback2() {
		noRteGidCallback3();
	}

	/**
	 * Native entry point for no-route events; unlike the route callback it does not check the
	 * native state. An update carrying a crossing or a tunnel is fully converted, one carrying
	 * only a position change gets a reduced info with mesh, nodes, ADF links, POI and section
	 * data, and anything else posts a null info. The sub info is always null here.
	 */
	public void noRteGuidanceCallback4(final PAGID_GUIDANCE_TASK_EVENT_TYPE eventType,
			final NO_RTE_INFO info, final PAGuidanceSoundInfo soundInfo,
			final PAGuidanceEngine engine) {
		if (null == mHandler) {
			return;
		}
		if(null == eventType){
			return;
		}
		try {
			switch (eventType) {
			case PAGID_GUIDANCE_TASK_EVENT_UPDATE:
				if (null != info && (PAGID_FALSE != info.isCrossData
						|| 0 <= info.nextTunnelInfo.startDistance
						|| 0 <= info.nextTunnelInfo.endDistance)) {
					final PAGuidanceInfo tmpInfo = getGuidanceInfoFromNoRteInfo(info);
					// Recorded after conversion so getGuidanceInfoFromNoRteInfo compares sign info
					// with the previous record.
					subNoRteInfo_ = info;
					mHandler.post(new Runnable() {
						public void run() {
							// getRouteMatchingLocation runs on the main thread when the runnable
							// executes, passing a copy of the location last stored.
							guidanceUpdate(tmpInfo, null,getRouteMatchingLocation());
						}
					});
				}else if(null != info && (PAGID_FALSE != info.isNowLoationUpdate)){
					subNoRteInfo_ = info;
					final PAGuidanceInfo tmpInfo = new PAGuidanceInfo();
					tmpInfo.nowMeshCode = info.meshNo;
					tmpInfo.startNode = info.startNode;
					tmpInfo.endNode = info.endNode;
					tmpInfo.distanceFromStart = info.distanceFromStart;
					if (null != info.adfLinks) {
						if (info.adfLinks.length > 0) {
							int adfLinkLength = info.adfLinks.length;
							tmpInfo.adfLinks = new PAGID_ADF_LINK[adfLinkLength];
							for (int i = 0; i < adfLinkLength; i++) {
								tmpInfo.adfLinks[i] = PAGID_ADF_LINK.deepCopy(info.adfLinks[i]);
							}
						}else{
							tmpInfo.adfLinks = null;
						}
					}else{
						//adfLinksなし
						tmpInfo.adfLinks = null;
					}
					// Same positive-distance rule for POI as in getGuidanceInfoFromNoRteInfo.
					if(0 < info.nextPOIDistance){
						tmpInfo.nextPOIInfo = new PAGID_POI_INFO();
						tmpInfo.nextPOIInfo.POI_ID = info.nextPOIInfo.POI_ID;
						tmpInfo.nextPOIInfo.meshCode = info.nextPOIInfo.meshCode;
						tmpInfo.nextPOIInfo.startNode = info.nextPOIInfo.startNode;
						tmpInfo.nextPOIInfo.endNode = info.nextPOIInfo.endNode;
						tmpInfo.nextPOIInfo.distance = info.nextPOIInfo.distance;
						tmpInfo.nextPOIInfo.latitude = info.nextPOIInfo.latitude;
						tmpInfo.nextPOIInfo.longitude = info.nextPOIInfo.longitude;				
						tmpInfo.nextPOIDistance = info.nextPOIDistance;
					}
					tmpInfo.nowPosExtInfo = new PAGID_NOWEXTINFO(info.nowPosExtInfo);
					tmpInfo.nextRailwayInfo = new PAGID_SECTIONINFO(info.nextRailwayInfo);
					tmpInfo.nextStopInfo = new PAGID_SECTIONINFO(info.nextStopInfo);
					tmpInfo.nextSpeedInfo = new PAGID_SPEEDINFO(info.nextSpeedInfo);
					tmpInfo.nextZone30Info = new PAGID_POINTINFO(info.nextZone30Info);
					if(null != info.nextStaticReg){
						tmpInfo.nextStaticReg = Arrays.copyOf(info.nextStaticReg, info.nextStaticReg.length);
					}
					mHandler.post(new Runnable() {
						public void run() {
							guidanceUpdate(tmpInfo, null, getRouteMatchingLocation());
						}
					});
				} else {
					// A null info makes guidanceUpdate drop the stored snapshot, so with a
					// listener set getGuidanceInfo returns null until the next crossing or
					// position update.
					mHandler.post(new Runnable() {
						public void run() {
							guidanceUpdate(null, null, getRouteMatchingLocation());
						}
					});
				}
				break;
			case PAGID_GUIDANCE_TASK_EVENT_SOUND:
				if(null == soundInfo){
					return;
				}
				// The copy gives the posted runnable its own sound info after this callback
				// returns.
				final PAGuidanceSoundInfo tmpSoundInfo = new PAGuidanceSoundInfo();
				tmpSoundInfo.soundType = soundInfo.soundType;
				tmpSoundInfo.directionType = soundInfo.directionType;
				tmpSoundInfo.guidanceDistance = soundInfo.guidanceDistance;
				tmpSoundInfo.guidancePrioritiy = soundInfo.guidancePrioritiy;
				tmpSoundInfo.voiceGuideFileName_Point = soundInfo.voiceGuideFileName_Point; 			// 音声ガイドファイル名(ポイント)
				tmpSoundInfo.voiceGuideFileName_Route = soundInfo.voiceGuideFileName_Route; 			// 音声ガイドファイル名(経路)
				tmpSoundInfo.latitude = soundInfo.latitude;
				tmpSoundInfo.longitude = soundInfo.longitude;
				tmpSoundInfo.POI_ID = soundInfo.POI_ID;
				mHandler.post(new Runnable() {
					public void run() {
						engine.guidanceSound(tmpSoundInfo);
					}
				});
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	//音声プレイヤーからの完了通知
	@Override
	public void playerDidFinishPlaying(PAGuidanceSoundPlayer player, boolean finishFlag,final int stopFlag) {
		// Jam and accident sounds report completion to native first, with the player's stored
		// coordinates, whether or not a listener exists. The listener then hears didFinishSound
		// only with voice enabled: in mode ALL for both finishing and stopping, in mode TERM only
		// for finishing. A sound ending with stopFlag 1 in TERM mode is therefore not reported.
		try{
			//渋滞・事故情報の音声はnativeに再生完了情報を返す
			if(PAGID_GUIDANCE_SOUND_TYPE.PAGID_GUIDANCE_SND_JAM == player.GuidanceSoundType()){
				//nativeに通知情報を返す
				double[] LonLat = player.GuidanceLonLat();
				// LonLat[0] is passed as longitude and LonLat[1] as latitude.
				nativeFinishPlayJamSound(LonLat[0] ,LonLat[1] ,finishFlag);
			}else if(PAGID_GUIDANCE_SOUND_TYPE.PAGID_GUIDANCE_SND_ACC_INFO == player.GuidanceSoundType()){
				//nativeに通知情報を返す
				double[] LonLat = player.GuidanceLonLat();
				nativeFinishPlayAccSound(LonLat[0] ,LonLat[1] ,finishFlag);
			}
			if(null == listener_){
				LOGD("リスナーが登録されていない.");
				return;
			}
			//再生サウンド種別
			int type = convertGuidanceType(player.GuidanceSoundType());
			//停止か再生完了
			int nFinishFlag = PAGID_FINISH_SOUND_END;
			if(PAGID_FINISH_SOUND_STOP == stopFlag){
				nFinishFlag = PAGID_FINISH_SOUND_STOP;
			}
			//ガイドイベント
			final int PAGID_GUIDE_EVENT_MODE = gidEngineGetGuideEventMode();
			if((PAGID_GUIDE_EVENT_ALL == PAGID_GUIDE_EVENT_MODE)
					&& (gidEngineGetVoiceGuidanceEnable() == PAGID_TRUE)){
				//音声再生有無に関係なく、PAGuidanceEngineListener通知を行う。
				listener_.didFinishSound(type,nFinishFlag);
			}else if((PAGID_GUIDE_EVENT_MODE == PAGID_GUIDE_EVENT_TERM)
					&& (gidEngineGetVoiceGuidanceEnable() == PAGID_TRUE)
					&& (nFinishFlag == PAGID_FINISH_SOUND_END)){
				//再生完了時のみ通知する
				listener_.didFinishSound(type,nFinishFlag);
			} else{
				LOGD("未通知とする.");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// リソース取得リクエストを出す
	public void requestDownloadResource(String name, int kind) {
		nativeRequestDownloadResource(name, kind);
	}

	// シミュレーションの位置のリセット
	public void resetSimulationLocation() {
		// Rewinds the simulation and also clears the native record of sounds already announced.
		pagidSimReset(simulationContext_);
		gidEngineResetTaskSoundInfo();
	}
	
	// 位置情報をセット
	public void updateLocation(PAGID_LOCATION location) {
		// Routes the location to the no-route or route engine by mode; in any other mode it is
		// dropped.
		try {
			if (GuidanceMode.GUIDANCE_NO_RTE_STARTED == guidanceMode) {
				noRteGidUpdateGuidance(location);
			} else if (GuidanceMode.GUIDANCE_RTE_STARTED == guidanceMode) {
				gidEngineUpdateGuidance(location);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	

	// ＡＤＦリンク取得リクエストをセット
	public boolean setADFLinkTableUrl(String url,String query){
		try {
			// The combined length of URL and query must stay below 512, so 400 + 112 = 512 is
			// rejected while 400 + 111 passes; a null part counts as 0.
			int urlLen = 0 + (null != url ? url.length() : 0) + (null != query ? query.length() : 0);
			if (MAX_URL_WITH_QUERY_LENGTH <= urlLen) {
				return (false);
			}
			// The old URL is read first so a refused query can restore it, keeping URL and query
			// consistent.
			String oldUrl = getADFLinkTableUrl();
			if (RET_OK != nativeSetAdfLinkRequestUrl(url)) {
				return (false);
			}
			if (RET_OK != nativeSetAdfLinkRequestQuery(query)) {
				nativeSetAdfLinkRequestUrl(oldUrl);
				return (false);
			}
			return (true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (false);
	}
	

	// アクセスIDをセット
	public boolean setAccessID(String userID, String carClass, String passWord) {
		// All three values are required; each may contain only ASCII letters, digits, '_' and '-'
		// (empty allowed), with at most 12 characters for the ID and car class and 16 for the
		// password. Only then is native called, and only RET_OK counts as success.
		if (null == userID) {
			return (false);
		}
		if (null == carClass) {
			return (false);
		}
		if (null == passWord) {
			return (false);
		}
		if (true != userID.matches("[0-9A-Za-z_-]{0,}")) {
			return (false);
		}
		if (true != carClass.matches("[0-9A-Za-z_-]{0,}")) {
			return (false);
		}
		if (true != passWord.matches("[0-9A-Za-z_-]{0,}")) {
			return (false);
		}

		if (STR_ID_LEN_MAX < userID.length()) {
			return (false);
		}
		if (STR_ID_LEN_MAX < carClass.length()) {
			return (false);
		}
		if (STR_PASS_LEN_MAX < passWord.length()) {
			return (false);
		}
		int ret = nativeSetAccessID(userID, carClass, passWord);
		if (RET_OK != ret) {
			return (false);
		}
		return (true);
	}

	// ガイドデータ取得リクエストをセット
	public boolean setGuidanceDataRequestUrl(String url,String query) {
		try {
			int urlLen = 0 + (null != url ? url.length() : 0) + (null != query ? query.length() : 0);
			if (MAX_URL_WITH_QUERY_LENGTH <= urlLen) {
				return (false);
			}
			// Same rollback as setADFLinkTableUrl: the previous URL is restored if the query is
			// refused.
			String oldUrl = getGuidanceDataRequestUrl();
			if (RET_OK != nativeSetGidRequestUrl(url)) {
				return (false);
			}
			if (RET_OK != nativeSetGidRequestQuery(query)) {
				nativeSetGidRequestUrl(oldUrl);
				return (false);
			}
			return (true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (false);
	}

	// ガイドの有効/無効を変更
	public boolean setGuidanceEnable(int guidance, int enable) {
		int ret = gidEngineGuidanceEnable(guidance, enable);
		if (RET_OK != ret) {
			return (false);
		}
		return (true);
	}
	
	//イベント通知モードの変更
	public void setGuideEventMode(int mode){
		try {
			// Expects one of PAGID_GUIDE_EVENT_NON, PAGID_GUIDE_EVENT_TERM or
			// PAGID_GUIDE_EVENT_ALL, which guidanceSound and playerDidFinishPlaying read back.
			nativeSetGuideEventMode(mode);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 高速案内の有効/無効を変更
	public boolean setHWInstitutionGuidanceEnable(int enable) {
		int ret = gidEngineSetHWInstitutionGuidanceEnable(enable);
		if (RET_OK != ret) {
			return (false);
		}
		return (true);
	}

	// イラスト取得リクエストをセット
	public boolean setIllustRequestUrl(String url, String query){
		try {
			int urlLen = 0 + (null != url ? url.length() : 0) + (null != query ? query.length() : 0);
			if (MAX_URL_WITH_QUERY_LENGTH <= urlLen) {
				return (false);
			}
			// Same rollback for the illustration request URL.
			String oldUrl = getIllustRequestUrl();
			if (RET_OK != pagidMngSetIllustRequestUrl(url)) {
				return (false);
			}
			if (RET_OK != pagidMngSetIllustRequestStringQuery(query)) {
				pagidMngSetIllustRequestUrl(oldUrl);
				return (false);
			}
			return (true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (false);
	}

	// 次ポイントのサインイメージを設定
	@Override
	public void setNextSignImage(final int nSet) {
		// Callback from the sign resource once a drawn image is ready: the bytes are decoded into
		// the main or sub slot according to nSet and that slot's flag is set, which lets the next
		// update attach it. getSignImageDataEnd is called even when no data was returned.
		try {
			if(false == isEnableSignDraw()){
				return;
			}
			byte[] data = guidanceSignResource.getSignImageData();
			if (null != data) {
				if ( nSet != SET_GUIDANCEINFO_SUB ) {
					nextPointSignImage = BitmapFactory.decodeByteArray(data, 0, data.length, bmOpt_);
					hasNextPointSignImage = true;
				}else{
					subPointSignImage = BitmapFactory.decodeByteArray(data, 0, data.length, bmOpt_);
					hasSubPointSignImage = true;
				}
			}
			guidanceSignResource.getSignImageDataEnd();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// ＰＯＩ情報をセット
	public boolean setPOIInfo(PAGID_POI_INFO[] poiInfo){
		// Only -1 from native counts as failure; a null array throws inside the try and also gives
		// false.
		int checkStatus;
		try {
			checkStatus = nativeSetPoiInfo(poiInfo.length, poiInfo);
		}catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		if(-1 == checkStatus){
			return false;
		}else{
			return true;
		}
	}

	// 次の移動量の設定
	public void setSimulationMoveLength(int moveLength) {
		// The raw value is stored and later used for new simulation allocations, while the live
		// context gets the clamped value; setting 5000 sends 1000 now but passes 5000 to the next
		// pagidSimAllocFromRteData.
		moveLength_ = moveLength;
		if (null == simulationContext_) {
			return;
		}
		if (PAGID_SIM_DISTANCE_DELTA_MIN > moveLength_) {
			sim_set_delta(simulationContext_, PAGID_SIM_DISTANCE_DELTA_MIN);
		} else if (PAGID_SIM_DISTANCE_DELTA_MAX < moveLength_) {
			sim_set_delta(simulationContext_, PAGID_SIM_DISTANCE_DELTA_MAX);
		} else {
			sim_set_delta(simulationContext_, moveLength);
		}
	}
    // 交通情報をセット
    public void setTrafficWithData(byte[] data,byte[] data1,byte[] data2,int roadCnt){
            nativeGidEngineSetTrafficData(data, data1, data2, roadCnt);
    }
	
	// travelTimeをセット
	public boolean setTravelTimeWithData(byte[] data) {
		// Null data is refused before reaching native.
		if (null == data) {
			return (false);
		}
		int ret = nativeSetTravelTimeWithData(data);
		if (RET_OK != ret) {
			return (false);
		}
		return (true);
	}

	// 音声ガイドリクエストをセット
	public boolean setVoiceRequestUrl(String url ,String query){
		try {
			int urlLen = 0 + (null != url ? url.length() : 0) + (null != query ? query.length() : 0);
			if (MAX_URL_WITH_QUERY_LENGTH <= urlLen) {
				return (false);
			}
			// Same rollback for the voice request URL.
			String oldUrl = getVoiceRequestUrl();
			if (RET_OK != pagidMngSetVoiceRequestUrl(url)) {
				return (false);
			}
			if (RET_OK != pagidMngSetVoiceRequestStringQuery(query)) {
				pagidMngSetVoiceRequestUrl(oldUrl);
				return (false);
			}
			return (true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (false);
	}

	// ルート情報でガイドを開始する(ルートなしの場合はノールートガイド)
	public boolean startWithRouteInfo(PARouteInfo routeInfo) {
		// A null route starts no-route guidance, allowed only from GUIDANCE_NOT_STARTED. A real
		// route is passed to native without a mode check; on success the simulation is rebuilt,
		// illustration and voice downloads start with fresh queues, toll data is stored and route
		// calculation is told the route. Only this route path sets the native state to STARTED,
		// which guidance_event_callback requires.
		try {
			boolean retFlg = false;

			if (null == routeInfo) { 
				if (GuidanceMode.GUIDANCE_NOT_STARTED != guidanceMode) {
					return (retFlg);
				}
				int ret = noRteGidEngineStartGuidance();
				if (RET_OK != ret) {
					return (retFlg);
				}
				guidanceMode = GuidanceMode.GUIDANCE_NO_RTE_STARTED;
				retFlg = true;
			} else {
				int status = gidEngineStartGuidance(routeInfo.paramInfo,
						routeInfo.passInfo, routeInfo.carInfo,
						routeInfo.fuelCond, routeInfo.routeData,
						routeInfo.routeGuide, routeInfo.sapaInfo,
						routeInfo.stopSections, routeInfo.railSections, routeInfo.tunnelSections,
						routeInfo.speedSections, routeInfo.zone30Sections, routeInfo.accPoints, 
						routeInfo.staticReg, routeInfo.adfLinks );
				if (RET_OK != status) {
					return (retFlg);
				}

				// Any previous simulation context is freed before allocating one for the new route
				// data.
				if (null != simulationContext_) {
					pagidSimFree(simulationContext_);
					simulationContext_ = null;
				}
				PAGID_SIM_CONTEXT simContext = new PAGID_SIM_CONTEXT();
				pagidSimAllocFromRteData(simContext, routeInfo.routeData, moveLength_);
				simulationContext_ = simContext;
				// Each connection is started before its queue is set and the download requested.
				illDownloadConnection.start();
				String illustrationQueue = createIllustrationQueue();
				if (null != illustrationQueue) {
					illDownloadConnection.setIllustrationQueue(illustrationQueue);
					illDownloadConnection.requestDownload();
				}
				voiceConnection.start();
				String voiceQueue = createVoiceQueue();
				if (null != voiceQueue) {
					voiceConnection.setVoiceQueue(voiceQueue);
					voiceConnection.requestDownload();																	
				}
				processGuidanceData(routeInfo);
				processTollData(routeInfo);
				PARouteCalcConnection.setRouteInfoOnGuidance(routeInfo,mContext);
				guidanceMode = GuidanceMode.GUIDANCE_RTE_STARTED;
				nativeSetGidState(GUIDANCE_ENGINE_STATE.GUIDANCE_ENGINE_STATE_STARTED);
				retFlg = true;
			}			
			
			return (retFlg);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (false);
	}

	// ガイドの終了
	public void stop() {
		// In route mode, downloads and the sign renderer are stopped and the simulation freed
		// before native guidance stops; no-route mode only stops native. Both paths clear the
		// no-route record and the main sign flag, but the stored guidance snapshots remain.
		try {
			if (GuidanceMode.GUIDANCE_RTE_STARTED == guidanceMode) {
				if (null != illDownloadConnection) {
					illDownloadConnection.stop();
				}
				if (null != voiceConnection) {
					voiceConnection.stop();
				}
				if (null != guidanceSignResource) {
					guidanceSignResource.stop();
				}
				if (null != simulationContext_) {
					pagidSimFree(simulationContext_);
					simulationContext_ = null;
				}
				gidEngineStopGuidance();
			} else if (GuidanceMode.GUIDANCE_NO_RTE_STARTED == guidanceMode) {
				noRteGidEngineStopGuidance();
			}
			subNoRteInfo_=null;
			hasNextPointSignImage = false;
			guidanceMode = GuidanceMode.GUIDANCE_NOT_STARTED;
			nativeSetGidState(GUIDANCE_ENGINE_STATE.GUIDANCE_ENGINE_STATE_NOT_STARTED);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 位置更新
	public void updateLocation(double longitude, double latitude,
			double direction, int linkKind, int isToll, double haccuracy,
			int roadKind,double speed,int gps_sts) {
		try {
			// Unlike the PAGID_LOCATION overload, this one drops locations in no-route mode.
			if (GuidanceMode.GUIDANCE_RTE_STARTED != guidanceMode) {
				return;
			}
			PAGID_LOCATION location = new PAGID_LOCATION();
			location.longitude = longitude;
			location.latitude = latitude;
			location.direction = direction;
			location.linkKind = linkKind;
			location.isToll = isToll;
			location.haccuracy = haccuracy;
			location.roadKind = roadKind;
			location.gps_sts = gps_sts;
			location.speed = speed;
			gidEngineUpdateGuidance(location);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// ルート情報の更新
	public boolean updateRouteInfo(PARouteInfo routeInfo){
		// Replaces the route of running guidance without checking the mode. The simulation context
		// is rebuilt before native accepts the route, so a refused route still leaves the
		// simulation on the new data. On success downloads restart and toll and route data are
		// refreshed as in startWithRouteInfo.
		if (null == routeInfo) {
			return (false);
		}
		try {
			if (null != simulationContext_) {
				pagidSimFree(simulationContext_);
				simulationContext_ = null;
			}
			PAGID_SIM_CONTEXT simContext = new PAGID_SIM_CONTEXT();
			pagidSimAllocFromRteData(simContext, routeInfo.routeData,
					moveLength_);
			simulationContext_ = simContext;
			int ret = gidEngineSetRoute(routeInfo.paramInfo,
					routeInfo.passInfo, routeInfo.carInfo, routeInfo.fuelCond,
					routeInfo.routeData, routeInfo.routeGuide,
					routeInfo.sapaInfo, routeInfo.stopSections, routeInfo.railSections, routeInfo.tunnelSections,
					routeInfo.speedSections, routeInfo.zone30Sections, routeInfo.accPoints, 
					routeInfo.staticReg, routeInfo.adfLinks );

			if (RET_OK != ret) {
				return (false);
			}
			illDownloadConnection.start();
			String illustrationQueue = createIllustrationQueue();
			if (null != illustrationQueue) {
				illDownloadConnection.setIllustrationQueue(illustrationQueue);
				illDownloadConnection.requestDownload();
			}
			voiceConnection.start();
			String voiceQueue = createVoiceQueue();
			if (null != voiceQueue) {
				voiceConnection.setVoiceQueue(voiceQueue);
				voiceConnection.requestDownload();
			}
			processGuidanceData(routeInfo);
			processTollData(routeInfo);
			PARouteCalcConnection.setRouteInfoOnGuidance(routeInfo,mContext);
		} catch (Throwable e) {
			e.printStackTrace();
			return (false);
		}
		return (true);
	}

	// 交通情報をセット
	public void setTrafficWithData(byte[] us,String ut,byte[] ds,String dt){
		nativeGidEngineSetNewTrafficData(us,ut,ds,dt);
	}

	// ＰＯＩ情報を削除
	public boolean deletePOIInfo(int poiId) {
		// Clears the stored POI only when its id matches; success means native returned 1, not
		// RET_OK.
		try {
			int retval = nativeDeletePoiInfoOne(poiId);
			if(null != guidanceInfo_){
				if(null != guidanceInfo_.nextPOIInfo){
					if(poiId == guidanceInfo_.nextPOIInfo.POI_ID){
						guidanceInfo_.nextPOIInfo.POI_ID = -1;
						guidanceInfo_.nextPOIInfo.latitude = -1.0;
						guidanceInfo_.nextPOIInfo.longitude = -1.0;
						guidanceInfo_.nextPOIDistance = -1;
					}
				}
			}
			if (1 == retval) {
				return (true);
			} else {
				return (false);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return (false);
	}

	// ログ出力(無効)
	private void LOGD(String message){
    }
	

	// ＪＮＩコールバッククリア
	private native void clearJNICallbacks();

	/**
	 * Reduces the two point indices to the smaller valid one: (5, 3) gives 3, (5, -1) gives 5 and
	 * (-1, 3) gives 0. The result is never negative, which the -1 initial request indices rely on.
	 */
	private int createRequestIndex(int currentPoint , int subPoint){
		if(0 > currentPoint){
			return (0);
		}
		if(0 > subPoint) {
			return (currentPoint);
		}
		return ((currentPoint > subPoint) ? subPoint : currentPoint);
	}
	
	// ガイドイベントモードを取得
	private native int gidEngineGetGuideEventMode();
	// 高速案内が有効かを判定
	private native int gidEngineGetHWInstitutionGuidanceEnable();
	// 音声ガイド設定値を取得
	private native int gidEngineGetVoiceGuidanceEnable();
	// ガイドの有効/無効を変更
	private native int gidEngineGuidanceEnable(int guidance, int enable);
	// 初期化
	private native int gidEngineInit();
	//音声案内の履歴をリセットする
	private native void gidEngineResetTaskSoundInfo();
	// 高速案内の有効/無効を変更
	private native int gidEngineSetHWInstitutionGuidanceEnable(int enable);
	// 経路を設定
	private native int gidEngineSetRoute(byte[] paramInfo , byte[] passInfo, byte[] carInfo, byte[]idDepend, byte[] routeData, byte[] routeGuide, byte[] sapaInfo, PAGID_SECTIONINFO []stopSections, PAGID_SECTIONINFO []railSections, PAGID_SECTIONINFO []tunnelSections, PAGID_SPEED_SECTIONINFO []speedSections, PAGID_SECTIONINFO []zone30Sections, PAAccPointInfo []accPoints, byte[] staticReg, PAGID_ADF_LINK []adfLinks);
	// 音声ガイド設定値を設定
	private native void gidEngineSetVoiceGuidanceEnable(int enable);
	// ガイド開始
	private native int gidEngineStartGuidance(byte[] paramInfo , byte[] passInfo, byte[] carInfo, byte[] idDepend, byte[] routeData, byte[] routeGuide, byte[] sapaInfo, PAGID_SECTIONINFO []stopSections, PAGID_SECTIONINFO []railSections, PAGID_SECTIONINFO []tunnelSections, PAGID_SPEED_SECTIONINFO []speedSections, PAGID_SECTIONINFO []zone30Sections, PAAccPointInfo []accPoints, byte[] staticReg, PAGID_ADF_LINK []adfLinks);
	// ガイド終了
	private native void gidEngineStopGuidance();
	// 終了
	private native void gidEngineTerminate();
	// ガイド更新
	private native void gidEngineUpdateGuidance(PAGID_LOCATION location);
	// ガイドインスタンスから、案内ポイント情報と発声音声情報を取得
	private native void gidTaskGetStateDetail(
			PAGID_GUIDANCE_TASK instance ,
			PAGID_GUIDANCE_TASK_STATE_DETAIL detail);
	// イラストリクエストを作成
	private native int gid_get_new_illustration_queue(StringBuffer query);
	// ボイスリクエストを作成
	private native int gid_get_new_voice_queue(StringBuffer query);
	// サイン情報から交差点名パターンイラストを描画するか否かのフラグ
	private native boolean isEnableSignDraw();
	// サーバーからイラストをもらって、交差点名パターンイラストを描画するか否かのフラグ
	private native boolean isEnableSignImage();
	// ZRailWay有無を確認
	private native boolean isEnableZRailWay();
	// Yオプション有無を確認
	private native int isYOption();
	// ガイドデータを削除
	private native void nativeDelGidCache();
	// ＰＯＩ情報を削除(All)
	private native void nativeDeletePoiInfo();
	// ＰＯＩ情報を削除(One)
	private native int nativeDeletePoiInfoOne(int poiId);
	// リソースを削除
	private native void nativeDeleteResourceCache(int kind);
	// 交通情報をクリア
	private native void nativeDidEngineClearTrafficData();
	// 事故情報音声の再生完了を通知
	private native void nativeFinishPlayAccSound(double longitude, double latitude, boolean isStop);
	// 渋滞情報音声の再生完了を通知
	private native void nativeFinishPlayJamSound(double longitude, double latitude, boolean isStop);
	// ＡＤＦリンク取得リクエストクエリを取得
	private native void nativeGetAdfLinkRequestQuery(StringBuffer query);
	// ＡＤＦリンク取得リクエストURLを取得
	private native void nativeGetAdfLinkRequestUrl (StringBuffer url);

	// 蓄積ファイル数を取得
	private native int nativeGetGidCacheFileNum();

	// 蓄積サイズを取得
	private native int nativeGetGidCacheSize();

	/**
	 * Fills the buffer with the guidance request query; the getter treats an empty result as
	 * unset.
	 */
	private native void nativeGetGidRequestQuery(StringBuffer query);

	private native void nativeGetGidRequestUrl(StringBuffer url);
 
	//ガイドエンジンステート
	private native GUIDANCE_ENGINE_STATE nativeGetGidState();
	// リソースを取得
	private native byte[] nativeGetResourceData(String name, int kind);
	// 交通情報をセット
	private native void nativeGidEngineSetNewTrafficData(byte[] us,String ut,byte[] ds, String dt);
	// 交通情報をセット
	private native void nativeGidEngineSetTrafficData(byte[] data,byte[] data1,byte[] data2,int roadCnt);
	// リソース取得リクエストを出す
	private native void nativeRequestDownloadResource(String name, int kind);
	// アクセスIDをセット
	private native int nativeSetAccessID(String userID, String carClass, String passWord);
	// ＡＤＦリンク取得リクエストをセット(QUERY)
	private native int nativeSetAdfLinkRequestQuery(String query);
	// ＡＤＦリンク取得リクエストをセット(URL)
	private native int nativeSetAdfLinkRequestUrl(String url);
	/**
	 * Returns RET_OK when the query is accepted, which setGuidanceDataRequestUrl needs before
	 * keeping the new URL.
	 */
	private native int nativeSetGidRequestQuery(String query);
	// ガイドデータ取得リクエストをセット
	private native int nativeSetGidRequestUrl(String url);
	//ガイドエンジンステートセット
	private native void nativeSetGidState(GUIDANCE_ENGINE_STATE state);
	//イベント通知モードの変更
	private native void nativeSetGuideEventMode(int mode);
	// ＰＯＩ情報をセット
	private native int nativeSetPoiInfo(int iRegCnt, PAGID_POI_INFO[] pRegArray);
	/**
	 * Returns RET_OK on success.
	 */
	private native int nativeSetTravelTimeWithData(byte[] data);
	// ノールートガイド
	private native void noRteGidCallback3();
	/**
	 * Returns RET_OK on success; only then does the mode switch to no-route.
	 */
	private native int noRteGidEngineStartGuidance();
	private native void noRteGidEngineStopGuidance();
	private native void noRteGidUpdateGuidance(PAGID_LOCATION location);
	//テストモードか確認
	private native boolean pagidMngCheckIFTestMode();
	//イラストリクエストストリングを取得
	private native  void pagidMngGetIllustRequestStringQuery(StringBuffer query);
	//イラストリクエストURLを取得
	private native  void pagidMngGetIllustRequestUrl(StringBuffer url);
	//音声リクエストストリングを取得
	private native  void pagidMngGetVoiceRequestStringQuery(StringBuffer query);
	//音声リクエストURLを取得
	private native  void pagidMngGetVoiceRequestUrl(StringBuffer url);
	//イラストリクエストストリングをセット
	private native int  pagidMngSetIllustRequestStringQuery(String query);
	//イラストリクエストURLをセット
	private native int  pagidMngSetIllustRequestUrl(String url);
	//音声リクエストストリングをセット
	private native int  pagidMngSetVoiceRequestStringQuery(String query);
	//音声リクエストURLをセット
	private native int  pagidMngSetVoiceRequestUrl(String url);

	// シミュレーション情報を割り当て
	private native int pagidSimAllocFromRteData(PAGID_SIM_CONTEXT simulationContext, byte[] routeData, double distanceDelta);

	// シミュレーション情報を解放
	private native void pagidSimFree(PAGID_SIM_CONTEXT simulationContext_);

	/**
	 * Returns RET_OK when a next point was produced; on anything else the caller zeroes the
	 * location.
	 */
	private native int pagidSimNextLocation(PAGID_SIM_CONTEXT simulationContext, PAGID_SIM_LOCATION nextLocation);

	// シミュレーション情報をリセット
	private native void pagidSimReset(PAGID_SIM_CONTEXT simulationContext_);

	// 外部保存領域を設定
	private native void setExSDPath(String path);

	// 次の移動量を設定
	private native void sim_set_delta(PAGID_SIM_CONTEXT simulationContext,
			float distanceDelta);

	/**
	 * Nothing happens when illustrations arrive; analyzeIllustrationData finds the new files on a
	 * later update through hasIllustrationData.
	 */
	@Override
	public void didReceiveIllustrationData() {

	}
	
	/**
	 * Same for voice data; no override annotation is present.
	 */
	public void didReceiveVoiceData() {
	
	}
	
	// ガイドイベントリスナーインターフェース
	public interface PAGuidanceEngineListener {
		/**
		 * Receives an event number from convertGuidanceType and PAGID_FINISH_SOUND_END or
		 * PAGID_FINISH_SOUND_STOP.
		 */
		void didFinishSound(int type,int flag);
		/**
		 * poiId carries the POI id for event 21 and 0 for every other event.
		 */
		void didGuidancePoint(int type, int poiId);
		/**
		 * Receives name, kind and status as downloadResourceCallback got them, on the main thread.
		 */
		void didReceiveResourceData(String name, int id, int status);
		/**
		 * id is 0 for following, 1 for deviation and 2 for arrival.
		 */
		void guidanceChangeState(int id, PAGuidanceEngine guidanceEngine);
		/**
		 * Called on the main thread after the stored snapshots were replaced; read them through
		 * getGuidanceInfo and getSubGuidanceInfo.
		 */
		void guidanceUpdate(PAGuidanceEngine guidanceEngine);
	}

	/**
	 * Name and bitmap pair passed between guidance_set_guidanceinfo and analyzeIllustrationData.
	 */
	private static class ILL_INFO {
		private String illustrationName = null;
		private Bitmap illustrationData = null;
	}

	//ガイドタスク詳細の取得先
	private PAGID_GUIDANCE_TASK_STATE_DETAIL taskStateDetail_ = new PAGID_GUIDANCE_TASK_STATE_DETAIL();
	/**
	 * Scratch pairs shared by every guidance_set_guidanceinfo call; their contents are valid only
	 * until the next call.
	 */
	private ILL_INFO tmpIllInfo = new ILL_INFO();
	private ILL_INFO tmpRecentInfo = new ILL_INFO();
	//複数イラストの場合に利用
	private Paint localFuncPaint = new Paint();
	/**
	 * Reused by createImageSource for every composite; setBitmap rebinds it each time.
	 */
	private Canvas localFuncCanvas = new Canvas();
	//イラストダウンロード、ガイド音声リクエスト用
	private int saveDistance = 0;
	
	// ガイドエンジンステート(内部クラス)
	private static enum GUIDANCE_ENGINE_STATE {
		/**
		 * Native-side state set through nativeSetGidState; only GUIDANCE_ENGINE_STATE_STARTED lets
		 * route events through guidance_event_callback.
		 */
		GUIDANCE_ENGINE_STATE_NOT_INIT, GUIDANCE_ENGINE_STATE_NOT_STARTED, GUIDANCE_ENGINE_STATE_STARTED
	}

	// ガイド状態(内部クラス)
	private static enum GuidanceMode {
		/**
		 * Java-side mode held in guidanceMode; the two no-started values differ from the native
		 * state in that no-route guidance never sets the native STARTED state.
		 */
		GUIDANCE_NOT_INIT, GUIDANCE_NOT_STARTED, GUIDANCE_RTE_STARTED, GUIDANCE_NO_RTE_STARTED
	}
}
