package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import app.navi.bridge.GeoBox;
import app.navi.bridge.GuidanceBuffer;
import app.navi.bridge.RoutePoint;
import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.paprobe.PAProbeConnection;
import jp.co.garmeno.paprobe.struct.PAPROBE_LOCATION_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import app.log.AppLog;
import navi.voice.GuidanceSpeaker;
import navi.voice.SpeechListener;

/**
 * ナビエンジンを操作するクラス
 */
public final class YNNaviWrapper implements PAGuidanceEngine.PAGuidanceEngineListener, PAMapMatching.PAMapMatchingListener, PARouteCalcConnection.PARouteCalcConnectionListener, PATrafficConnectionListener, SpeechListener {

    private static YNNaviWrapper INSTANCE = null;

    private Context mContext = null;
    private NaviWrapperListener mListener = null;

    // クラス定義
    private PAMapMatching mMapMatching = null;
    private PAGuidanceEngine mGuidanceEngine = null;
    private PARouteCalcConnection mRouteCalcConnection = null;
    private GuidanceSpeaker mTtsPhraseManager = null;
    private PAProbeConnection mProbeConnection = null;
    private PATrafficConnection mTrafficConnection = null;

    // フラグ
    private boolean mInitialized = false;
    private YNGuidanceStatus mGuideStatus = YNGuidanceStatus.RoadGuide_OFF;
    private GeoBox mEndPoint = null;
    private Timer mRecvFailedResetTimer = null;
    private boolean mNavigating = false;
    private boolean mVoiceEnabled = false;
    private YN_SOUND_ENGINE_TYPE mSoundEngineType = YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE;
    private boolean mIsGuidancing = false;

    // 定義
    private PARouteInfo mRouteInfo = null;
    private PARouteInfo mRouteInfoTrafficInfo = null;
    private RouteData mRouteData = null;
    private boolean mFirstFirstFlag = true;
    private boolean mFirstAnnounceFlag = false;
    private boolean mExistRegulation = false;
    private boolean mGuideStarted = false;
    private int CurrentOriginIndex = -1;
    private JamInfo mJamInfo = null;
    private RoutePoint mRecalcJamGPSPoint = null;
    private boolean mLinkChange = false;
    private boolean mPreviousLinkChange = false;
    private PAPROBE_LOCATION_INFO mProbeLocationInfo = null;
    private boolean mProbeStartedFlag = false;
    private boolean mTrafficRequesting = false;
    private GuidanceBuffer mGuidanceBuffer = new GuidanceBuffer();
    private int mTimeout_count_in_calcing = 0;
    private ArrayList<Coordinate2> mRouteLinkCandidateList = null;
    private Coordinate2 mCurrentlyRouteLink = null;
    private final String[] CONDITION_NULL = {"", "", "", "", "", ""};
    private boolean mAutoRecalc = true;
    private int mTrafficCalcAccuracy = 2;
    private boolean mRouteCalcStarted = false;
    private int mRouteDataIndexLast = 0;

    /**
     * 経路情報を保持するリスト
     */
    private List<RouteData> mRouteDataList = new ArrayList<RouteData>();

    private EventReceiver mEventReceiver = null;
    private IntentFilter mIntentFilter = null;

    private final HashMap<Long, NaviEvent> mPhraseEvents = new HashMap<Long, NaviEvent>();

    private boolean mInitCompleted = false;
    private PAMapMatching.MAP_MATCH_DEBUG_LOG mMapMatchDebugLog = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF;

    // ログファイル
    private File mLogFile = null;

    private ScheduledFuture<?> mScheduledFuture = null;
    private ScheduledExecutorService mScheduler = null;
    private SimulationTask mSimulationTask = null;
    private int mRetryCount = 0;
    private GeoBox mStartPoint = null;

    public interface OnInitializedListener {
        void onInitialized();
    }

    /**
     * 設定用のEventReceiverクラス
     */
    private class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                deleteMapCacheAsync();
            } catch (Exception e) {
                reportError(e);
                throw e;
            }
        }
    }

    public static enum YNMapMatchDebugLog {
        ynMapMatchDebugOff, ynMapMatchDebugSave, ynMapMatchDebugLoad, ynMapMatchDebugUnknown
    }

    public static class RoutePair {
        public RouteConfig config = null;
        public GuidanceSettings options = null;
    }

    public static class NamePair {
        public String url = "";
        public String query = "";
    }

    public static class RouteConfig implements Cloneable {
        public Coordinate2 origin = null;
        public Coordinate2 destination = null;
        public Coordinate2[] auxpoints = null;
        public boolean useSmartIc = false;
        public int jamEnable = 0;
        public int jamReserve0 = 0;
        public int jamReserve1 = 0;
        public int jamkind = 1;
        public int mil = 8389631;
        public boolean internal = true;
        public int originType = 1;
        public String condition = "";
        public int options = 0;
        public long identifier = 0;
        public int trafficCalcAccuracy = 2;
        public int avoid = 0;
        public String error = "";

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    /**
     * 音声案内を再生する。
     */
    public long speakFreePhrase(String userdata, int phone, boolean repeatOnce, String originUserdata) {
        if (mSoundEngineType != YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
            return 0;
        }

        if (null == mTtsPhraseManager || false == mTtsPhraseManager.isSpeaking() || null == userdata || userdata.equals("")) {
            return 0;
        }

        if (false == isErrorCode(phone)) {
            return 0;
        }

        final long msgid = mTtsPhraseManager.speakWithConfig(userdata, phone, repeatOnce);
        final NaviEvent event = new NaviEvent(YNNaviWrapperEventType.FreePhrase, originUserdata);
        mPhraseEvents.put(msgid, event);

        return msgid;
    }

    public boolean setTrafficRequestUrl(NamePair pair) {
        // Ignored until initialized, and an empty or null url returns false without contacting the
        // traffic connection. The result is also kept in the guidance buffer, which is recreated
        // if missing.
        if (null != pair && mInitialized && null != mTrafficConnection) {
            String url = pair.url;
            if (null != url && !url.equals("")) {
                boolean result = mTrafficConnection.setTrafficRequestUrl(pair.url, pair.query);
                if (null == mGuidanceBuffer) {
                    mGuidanceBuffer = new GuidanceBuffer();
                }
                mGuidanceBuffer.trafficRequestUrlSet = result;
                return result;
            }
        }
        return false;
    }

    /**
     * 16進数表記の文字列を10を基数とした文字列として解析する。
     * @param value 変換前
     */
    int toHexCode(final int value) {
        if (0 >= value) {
            return -1;
        }
        int hexValue;
        try {
            String hexString = Integer.toHexString(value);
            hexValue = Integer.valueOf(hexString);
        } catch (Exception e) {
            hexValue = -1;
        }
        return hexValue;
    }

    /**
     * Each resource is released in its own try block, so one failing close still lets the rest be
     * freed. Map matching is stopped before term. Traffic download stops before the route
     * connection closes. Route calculation is stopped only while route guidance is running and a
     * calculation was started. The guidance engine is stopped only when some guidance is on.
     */
    public void destroy() {
        if (null != mEventReceiver && null != mContext) {
            try {
                mContext.unregisterReceiver(mEventReceiver);
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_context.unregisterReceiver");
            }
            mEventReceiver = null;
            mIntentFilter = null;
        }

        if (mMapMatching != null) {
            try {
                // 終期化処理
                mMapMatching.stop();
                mMapMatching.term();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_mapMatching.term()");
            }
            mMapMatching = null;
        }

        if (null != mRouteCalcConnection) {
            /** ルート利用トラフィック停止 */
            if (mTrafficRequesting) {
                stopTrafficDownload();
            }
            /** ルート案内中なら案内終了 */
            if (YNGuidanceStatus.RouteGuide == mGuideStatus && true == mRouteCalcStarted) {
                try {
                    mRouteCalcConnection.stop();
                } catch (Exception e) {
                    AppLog.printInfo("onDestory", "失敗：m_routeCalcConnection.stop()");
                }
                mRouteCalcStarted = false;
            }

            try {
                mRouteCalcConnection.close();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_routeCalcConnection.close()");
            }
            mRouteCalcConnection = null;
        }
        if (null != mGuidanceEngine) {
            if (YNGuidanceStatus.RoadGuide_OFF != mGuideStatus) {
                try {
                    mGuidanceEngine.stop();
                } catch (Exception e) {
                    AppLog.printInfo("onDestory", "失敗：m_guidanceEngine.stop()");
                }
            }

            try {
                mGuidanceEngine.close();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_guidanceEngine.close()");
            }
            mGuidanceEngine = null;
        }
        mProbeLocationInfo = null;
        if (null != mProbeConnection) {
            try {
                mProbeConnection.destruct();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_probeConnection.destruct()");
            }
            mProbeConnection = null;
        }

        if (null != mTrafficConnection) {
            try {
                mTrafficConnection.stop();
                mTrafficConnection.destruct();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_trafficConnection.destruct()");
            }
            mTrafficConnection = null;
        }

        if (null != mRecvFailedResetTimer) {
            try {
                mRecvFailedResetTimer.cancel();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_recvFailedResetTimer.cancel()");
            }
            mRecvFailedResetTimer = null;
        }

        if (null != mTtsPhraseManager) {
            // The speaker is shut down only while isSpeaking() is true; otherwise the reference is
            // just dropped.
            if (true == mTtsPhraseManager.isSpeaking()) {
                try {
                    mTtsPhraseManager.shutdown();
                } catch (Exception e) {
                    AppLog.printInfo("onDestory", "失敗：m_ynTtsPhraseManager.destroy()");
                }
            }
            mTtsPhraseManager = null;
        }

        if (null != mScheduler) {
            try {
                mScheduler.shutdown();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_simulationScheduler.shutdown()");
            }
            mScheduledFuture = null;
        }

        // ExecutorService.shutdown has no further effect on an already shut-down executor. This
        // block only clears the reference.
        if (null != mScheduler) {
            try {
                mScheduler.shutdown();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_simulationScheduler.shutdown()");
            }
            mScheduler = null;
        }

        if (null != mSimulationTask) {
            mSimulationTask = null;
        }

        // 定義
        mRouteInfo = null;
        mRouteInfoTrafficInfo = null;
        mRouteData = null;
        clearRoute();
        mRouteLinkCandidateList = null;
        mEndPoint = null;
        mCurrentlyRouteLink = null;
        // Clears the static reference as well, so the next access builds a new wrapper.
        INSTANCE = null;
        mInitialized = false;
    }

    /**
     * 案内イベントをタイムラインに挿入する。
     * @param msgid 案内ID
     */
    public void markEventDirty(long msgid) {
        if (null == mTtsPhraseManager || false == mTtsPhraseManager.isSpeaking()) {
            return;
        }
        final NaviEvent event = mPhraseEvents.get(msgid);
        if (null != event) {
            event.dirty = true;
            if (!event.checked) {
                return;
            }
        }
        mTtsPhraseManager.setDelay(msgid);
    }

    /**
     * 10進数表記の文字列を16を基数とした文字列として解析する。
     * @param value 変換前
     */
    int fromHexCode(final int value) {
        if (0 >= value) {
            return -1;
        }
        int decValue;
        try {
            decValue = Integer.parseInt(Integer.toString(value), 16);
        } catch (Exception e) {
            decValue = -1;
        }
        return decValue;
    }

    public boolean resumeMapMatching() {
        if (null == mMapMatching) {
            return false;
        }
        // The engine is resumed before the map version check is requested.
        mMapMatching.onResume();
        mMapMatching.requestMapVersionCheck();
        return true;
    }

    public long speakRoadGuidePhrase(String userdata, YNTYPE_PHRASE phase, boolean repeatOnce) {
        if (null == userdata || userdata.equals("")) {
            return 0;
        }
        if (null == phase) {
            return 0;
        }

        long msgid = 0;
        final NaviEvent event;
        // Only the three ORBIS phases are spoken here; every other phrase returns 0 without
        // speaking.
        switch (phase) {
        case PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT:
            event = new NaviEvent(YNNaviWrapperEventType.OrbisFar_ROADGUIDE);
            break;
        case PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT_NEAR:
            event = new NaviEvent(YNNaviWrapperEventType.OrbisNear_ROADGUIDE);
            break;
        case PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT_JUST:
            event = new NaviEvent(YNNaviWrapperEventType.OrbisJust_ROADGUIDE);
            break;
        default:
            return 0;
        }

        // With no sound engine nothing is recorded. With synthesis, the speaker's id becomes the
        // mPhraseEvents key.
        final YN_SOUND_ENGINE_TYPE enginetype = currentSoundEngine();
        if (YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE == enginetype) {
            return 0;
        }
        if (YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS == enginetype) {
            msgid = mTtsPhraseManager.speakPhraseText(userdata, phase, repeatOnce);
        }

        mPhraseEvents.put(msgid, event);

        return msgid;
    }

    public YNMapMatchDebugLog getMapMatchDebugLog() {
        return toYNMapMatchDebugLog(mMapMatchDebugLog);
    }

    public boolean startMapMatching() {
        if (null == mMapMatching) {
            return false;
        }
        return mMapMatching.start(this);
    }

    public void setSpeechVolume(final int volume) {
        final YN_SOUND_ENGINE_TYPE enginetype = currentSoundEngine();
        if (YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE == enginetype) {
            return;
        }
        if (YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS == enginetype) {
            if (null == mTtsPhraseManager)
                return;
            // Only 1, 2 and 3 change the speed; any other value leaves it unchanged.
            switch (volume) {
            case 1:
                mTtsPhraseManager.setSpeed(15);
                break;
            case 2:
                mTtsPhraseManager.setSpeed(80);
                break;
            case 3:
                mTtsPhraseManager.setSpeed(100);
                break;
            }
        }
    }

    public void loadGpsLog(String path) {

        if (null == mMapMatching) {
            if (mListener != null) {
                mListener.onSoundState(false);
            }
            return;
        }

        // Navigation is stopped before the load file is set, so playback does not mix with live
        // guidance.
        if (mNavigating) {
            stopNavigating();
        }

        mMapMatching.setLoadFileGpsLogging(path);

        // The handler binds to the Looper of the calling thread, so this method must run on a
        // thread that has one. The listener callback then arrives there and never on the worker
        // thread below.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (YNNaviWrapper.this.mListener != null) {
                    YNNaviWrapper.this.mListener.onSoundState(msg.what != 0);
                }
                return true;
            }
        });

        Thread selfThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PAMapMatching.MAP_MATCH_DEBUG_LOG log = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_LOAD;
                // On success the listener gets onSoundState(true), and false otherwise. The mode
                // field is written from this worker thread.
                if (mMapMatching.setLocationDebugLogging(log)) {
                    mMapMatchDebugLog = log;
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        selfThread.start();
    }

    public boolean forceProbeUpload() {
        if (null == mProbeConnection)
            return false;
        if (!mProbeStartedFlag)
            return false;
        if (false == mProbeConnection.forceUpload()) {
            return false;
        }
        return true;
    }

    public RoutePair getRoutePair() {
        RoutePair pair = new RoutePair();
        // Settings are filled only when a route config exists; otherwise both fields stay null.
        if ((pair.config = getRouteConfig()) != null) {
            pair.options = getGuidanceSettings();
        }
        return pair;
    }

    public boolean startSaveGpsLog() {
        if (null == mMapMatching) {
            return false;
        }
        // getExternalFilesDir returns null when shared storage is unavailable, and then logging is
        // not switched on.
        File dir = mContext.getExternalFilesDir("default");
        if (null == dir) {
            return false;
        }
        mMapMatching.setSaveDirGpsLogging(dir.getAbsolutePath());
        PAMapMatching.MAP_MATCH_DEBUG_LOG log = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE;
        // The recorded mode changes only if the engine accepts it.
        if (mMapMatching.setLocationDebugLogging(log)) {
            mMapMatchDebugLog = log;
            return true;
        }
        return false;
    }

    public void destroyTts() {
        if (null == mTtsPhraseManager)
            return;
        // The reference is kept, so later checks still see a speaker object after shutdown.
        try {
            mTtsPhraseManager.shutdown();
        } catch (Exception e) {
            AppLog.printInfo("ERROR", "失敗：m_ynTtsPhraseManager.destroy()");
        }
    }

    public boolean createLogFile() {
        // Only the path is chosen here; no file is created. Names have one-second resolution, so
        // two calls within the same second produce the same path.
        File dir = mContext.getExternalFilesDir("matching");
        if (null == dir) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        mLogFile = new File(dir, "mmi_" + format.format(new Date()) + ".txt");
        return true;
    }

    public void pauseNavi() {
        if (!mInitialized) {
            return;
        }
        // The flag is set once all guidance has stopped, so a second call returns early without
        // stopping anything again.
        if (true == mNavigating) {
            return;
        }
        setGuidanceActive(false);
        if (null != mMapMatching) {
            mMapMatching.stop();
        }
        stopRouteGuidance();
        stopRoadGuidance();
        stopProbe();
        stopTrafficDownload();
        mNavigating = true;
    }

    public boolean calcRouteWithVoice(RouteConfig config) {
        // The voice flag stays set even when calcRoute returns false.
        mVoiceEnabled = true;
        return calcRoute(config);
    }

    public boolean recalcRoute() {
        if (null == mRouteCalcConnection) {
            return false;
        }
        // Automatic recalculation is turned off and the timeout counter reset before the request
        // goes out. Counts from an earlier calculation therefore do not carry over.
        mAutoRecalc = false;
        mTimeout_count_in_calcing = 0;
        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        fillRouteRequest(request);
        mRouteCalcConnection.setRouteRequest(request);
        return true;
    }

    public boolean startProbe() {
        if (null == mProbeConnection) {
            mProbeStartedFlag = false;
            return false;
        }
        // Repeated calls leave a running probe alone. The stored result gates forceProbeUpload.
        if (mProbeStartedFlag) {
            return mProbeStartedFlag;
        }
        return mProbeStartedFlag = mProbeConnection.start(3, 300);
    }

    @Override
    public void didGuidancePoint(int kind, int value) {
        try {
            // Kind 21 is forwarded only under road guidance. Kind 23 is forwarded under any active
            // guidance and also sets both link-change flags.
            if (kind == 21 && mGuideStatus == YNGuidanceStatus.RoadGuide_ON) {
                if (null != mListener) {
                    mListener.onRoadGuidePoint(value);
                }
            }
            if (kind == 23 && mGuideStatus != YNGuidanceStatus.RoadGuide_OFF) {
                if (null != mListener) {
                    mListener.onLinkChange();
                }
                mPreviousLinkChange = true;
                mLinkChange = true;
            }
        } catch (Exception e) {
            reportError(e);
            throw e;
        }
    }

    @Override
    public void didMapVersionUpdated() {
        try {
            deleteMapCacheAsync();
        } catch (Exception e) {
            reportError(e);
            throw e;
        }
    }

    @Override
    public void didReceiveResourceData(String arg0, int resourceID, int status) {
        // Only resource 0 is handled. A nonzero status or undecodable data reaches the listener as
        // a null bitmap, since decodeByteArray returns null for data it cannot read.
        if (resourceID == 0) {
            Bitmap bmp = null;
            try {
                if (status == 0) {
                    byte[] data = mGuidanceEngine.getResourceData(arg0, resourceID);
                    if (data != null) {
                        try {
                            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        } catch (Exception e) {
                            AppLog.printInfo("error", "イラスト画像変換に失敗しました");
                        }
                    }
                }
                mListener.onMapImage(bmp);
            } catch (Exception e) {
                reportError(e);
                throw e;
            }
        }
    }
}
