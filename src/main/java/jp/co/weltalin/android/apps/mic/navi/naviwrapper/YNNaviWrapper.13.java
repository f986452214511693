package jp.co.weltalin.android.apps.mic.navi.naviwrapper;
import android.content.Context;
import android.content.IntentFilter;

import app.navi.bridge.DirectionFilter;
import app.navi.bridge.GeoBox;
import app.navi.bridge.RoutePoint;
import app.log.AppLog;
import navi.voice.GuidanceSpeaker;
import navi.voice.ResourceCopier;
import navi.voice.SpeechListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.paprobe.PAProbeConnection;
import jp.co.garmeno.paprobe.struct.PAPROBE_LOCATION_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;

public final class YNNaviWrapper implements
    PAGuidanceEngine.PAGuidanceEngineListener,
    PAMapMatching.PAMapMatchingListener,
    PARouteCalcConnection.PARouteCalcConnectionListener,
    PATrafficConnectionListener,
    SpeechListener{

    /**
     * Shared placeholder passed to the listener for any utterance id with no entry in eventMap.
     * The code here never mutates it, because only mapped events get checked set.
     */
    private static final DistanceEvent unknownEvent = new DistanceEvent(YNNaviWrapperEventType.Unknown);


    public enum YNSoundEngineInitResult {
        Succeeded, FailedSoundengine, FailedExternalfilesDir, FailedArchive,
    }

    public enum YNMatchingStatus {
        OffRoad, OnRoad, OffRoute, OnRoute,
    }

    public static class MatchingState {
        /**
         * 999999.0 is outside every valid latitude and longitude, so it marks a position that has
         * not been set yet. A value of -1.0 plays the same role for the non-negative fields below.
         */
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public double accuracy = -1.0;
        public double speed = -1.0;
        public double distance = -1.0;
        public int status = 0;
        public int count = 0;
        public int flag = 0;
        public int index;
        public double accuracy2;
        public double altitude;
        public int order;

        public MatchingState() {
            YNMatchingStatus initialStatus = YNMatchingStatus.OffRoad;
            index = -1;
            accuracy2 = -1.0;
            altitude = 999999.0;
            order = -1;
        }
    }


    public static class NamePair {
        public String url = "";
        public String query = "";
    }

    private Context context = null;
    private NaviCallback callback = null;

    private static YNNaviWrapper instance = null;
    private InitializedListener initListener;
    private boolean initialized = false;

    // pa modules
    private PAMapMatching mapMatching = null;
    private PAGuidanceEngine guidanceEngine = null;
    private PARouteCalcConnection routeCalc = null;
    private GuidanceSpeaker voiceEngine = null;

    private PAProbeConnection probeConnection = null;
    private PATrafficConnection trafficConnection = null;

    // guidance
    private YNGuidanceStatus guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    private boolean guidanceActive2 = false;
    private boolean guidanceEnabled = true;
    private boolean hasGuidance = false;
    private boolean isGuidanceSuspended = false;

    // location
    private DirectionFilter currentLocation = new DirectionFilter(-1);
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    private final GeoBox currentLocation2 = new GeoBox();
    private GeoBox endPoint = null;
    private double matchingThreshold = 50.0;
    private YNMatchingStatus matchingStatus = YNMatchingStatus.OffRoad;
    private boolean matchingEnabled = false;
    private boolean guidanceFlagB = false;

    // probe
    private PAPROBE_LOCATION_INFO probeLocation = null;
    private boolean probeEnabled = false;
    private boolean probeReady = false;

    // route calculation
    private PARouteInfo routeInfo2 = null;
    private List<RouteData> guidanceList = new ArrayList<>();
    private boolean firstFix = true;
    private RegulationInfo nextRegulation = null;
    private RoutePoint lastRerouteCheck = null;

    private RoutePoint linkFixPrev = null;
    private boolean linkChanged = false;
    private boolean linkChangedPrev = false;
    private RoutePoint nodeFix = null;
    private int currentLinkNo = -1;
    private int currentLinkKind = -1;
    private boolean recalcFlag = false;

    private int distanceThreshold = 2000;
    private int lastIndex = 0;
    private long lastEventTime = 0;

    private IntentFilter intentFilter = null;
    private boolean dataLoaded = false;

    private boolean arrived2 = false;
    private boolean autoRerouteEnabled = true;
    private boolean autoZoomEnabled = true;
    private boolean debugMode = false;
    private boolean bicycleModeEnabled = false;

    private PAMapMatching.MAP_MATCH_DEBUG_LOG mapMatchDebugLog = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF;
    private File logFile = null;
    private boolean logEnabled = false;

    // event
    private final HashMap<Long, DistanceEvent> eventMap = new HashMap<>();

    private int simulationMoveLength = 14;
    private ScheduledFuture<?> scheduledTask = null;
    private ScheduledExecutorService scheduler = null;

    private boolean initialized2 = false;


    @Override
    public void guidanceChangeState(int changeState, PAGuidanceEngine engine) {
        if (engine == null) {
            return;
        }

        // On-route and off-route are reported only when the status changes. The off-route handling
        // starts a timer, triggers a recalculation, and feeds the lane and probe callbacks.
        try{
            switch (changeState) {
                case 0:
                    if (matchingStatus != YNMatchingStatus.OnRoute) {
                        // The status is reported only on a transition into OnRoute. Clearing
                        // lastEventTime restarts the off-route timer for the next excursion.
                        matchingStatus = YNMatchingStatus.OnRoute;
                        lastEventTime = 0;
                        callback.onMatchingStatus(matchingStatus);
                    }

                    // The threshold starts at 50 m and tightens to 30 m once the route has been
                    // matched.
                    matchingThreshold = 30.0;
                    break;

                case 1:
                    if (logEnabled) {
                        // In this mode the off-route branch ends here, so lane info and probe
                        // location are not sent either.
                        return;
                    }

                    if (guidanceStatus == YNGuidanceStatus.RouteGuide&&isLocationReliable()) {
                        double offRouteTotalMeter = distanceMeters(currentLocation2.longitude, currentLocation2.latitude, endPoint.longitude, endPoint.latitude);
                        matchingStatus = YNMatchingStatus.OffRoute;
                        callback.onMatchingStatus(matchingStatus);

                        // The timer starts once the distance reaches 5 m. Both thresholds (50 and
                        // 30) are at least 5, so the timer is always set before the recalculation
                        // branch reports it.
                        if (lastEventTime == 0 && offRouteTotalMeter >= 5.0) {
                            lastEventTime = new Date().getTime();
                        }

                        // Example: with the threshold at 30 and a distance of 40 m, and neither
                        // flag set, recalculation starts. onDistanceUpdate then gets the start and
                        // end times in milliseconds, and the timer is cleared.
                        if ( offRouteTotalMeter >= matchingThreshold && !matchingEnabled && !guidanceFlagB) {
                            recalcFlag = true;
                            hasGuidance = false;
                            startRouteCalc(false);
                            Date endTime = new Date();
                            callback.onDistanceUpdate(lastEventTime, endTime.getTime());
                            lastEventTime = 0;
                        }
                    }
                    MatchingState testState = buildMatchingState();
                    callback.onLaneInfo(testState);
                    sendProbeLocation(matchingInfo, null);
                    break;

                case 2:
                    // No goal phrase is queued inside a tunnel. Otherwise the utterance id is
                    // mapped to Goal, so onUtteranceFinish reports the arrival.
                    if (matchingInfo.tunnel != 1) {
                        long utteranceId = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_GOAL);
                        eventMap.put(utteranceId, new DistanceEvent(YNNaviWrapperEventType.Goal));
                    }

                    if (logEnabled) {
                        cancelPendingReroute(false, false);
                    }
                    // State is cleared before restartGuidance, so road guidance resumes without
                    // the finished route. onReroute fires only after that restart.
                    resetGuidanceState();
                    resetRoute();
                    resetRegulation();

                    matchingStatus = YNMatchingStatus.OnRoad;
                    restartGuidance();
                    callback.onReroute();
                    sendProbeLocation(matchingInfo, null);
                    break;
            }
        }catch (Exception e){
            // The error is reported and then rethrown, so the engine still sees the failure.
            reportError(e);
            throw e;
        }

    }

    @Override
    public void guidanceUpdate(PAGuidanceEngine engine) {
        try{
            // Updates are ignored while road guidance is RoadGuide_OFF.
            if (guidanceStatus == YNGuidanceStatus.RouteGuide) {
                updateRouteGuidance(engine);

            } else if (guidanceStatus == YNGuidanceStatus.RoadGuide_ON) {
                updateGuidance(engine);
            }
        }catch (Exception e){
            reportError(e);
            throw e;
        }
    }

    @Override
    public void onDeleteData() {
        try{
            if (guidanceEngine != null) {
                guidanceEngine.clearTrafficWithData();
            }
        }catch (Exception e){
            reportError(e);
            throw e;
        }
    }

    @Override
    public void onDeleteTrfData() {
        try{
            if (guidanceEngine != null) {
                // Passing nulls to the four-argument overload clears the traffic data.
                guidanceEngine.setTrafficWithData(null, null, null, null);
            }
        }catch (Exception e){
            reportError(e);
            throw e;
        }
    }

    @Override
    public void onDownloadFinish(int trfDetail) {
        try{
            if(guidanceStatus != YNGuidanceStatus.RouteGuide)
                return;

            if(trafficConnection == null){
                return;
            }

            byte[] jamData = trafficConnection.getVicsJamData();
            // String.valueOf on a byte array logs its reference or "null", not its contents.
            AppLog.printInfo("交通情報","jamData" + String.valueOf(jamData));
            byte[] vicsRegData = trafficConnection.getVicsRegData();
            AppLog.printInfo("交通情報","regData" + String.valueOf(vicsRegData));
            byte[] probeData = trafficConnection.getProbeData();
            AppLog.printInfo("交通情報","probeData" + String.valueOf(probeData));

            // The data is cleared only when all three arrays are null. If any one is present, the
            // whole set is passed on, nulls included.
            if (jamData == null && vicsRegData == null&&probeData == null) {
                if (guidanceEngine != null) {
                    guidanceEngine.clearTrafficWithData();
                }
            }else {
                if (guidanceEngine != null) {
                    guidanceEngine.setTrafficWithData(jamData, probeData, vicsRegData, 0);
                }
            }
        }catch (Exception e){
            reportError(e);
            throw e;
        }
    }

    @Override
    public void onFinishTrfDownload() {
        try{
            if(YNGuidanceStatus.RouteGuide != guidanceStatus)
                return;

            routeInfo2 = routeCalc.getRouteInfo(8);
            if (routeInfo2 == null){
                return;
            }

            byte[] jamData = routeInfo2.routeJam;
            String jamMsg = routeInfo2.routeJamInfoDetail;

            byte[] regData = routeInfo2.routeReg;
            String regMsg = routeInfo2.routeRegInfoDetail;

            byte[] recalcData = routeInfo2.getReCalcTime();

            guidanceEngine.setTrafficWithData(jamData, jamMsg, regData, regMsg);
            guidanceEngine.setTravelTimeWithData(recalcData);
        }catch (Exception e){
            reportError(e);
            throw e;
        }
    }

    @Override
    public void onInitializeFinish(Exception exception) {
        if (exception == null) {
            if (callback != null) {
                callback.onSoundEngineInit(YNSoundEngineInitResult.Succeeded);

                // Voice was turned off by setVoiceEnabled(false) before initialization finished,
                // so the newly ready engine is muted again.
                if (!firstFix && voiceEngine != null && voiceEngine.isSpeaking()) {
                    voiceEngine.setSpeakerMuted(true);
                }
            }
        }
        else {
            deleteTtsFiles();
            if (voiceEngine != null) {
                // Shutdown is attempted only while the engine is speaking. The reference is
                // dropped in either case, so later calls skip the voice engine.
                if (voiceEngine.isSpeaking()) {
                    try {
                        voiceEngine.shutdown();
                    } catch (Exception e) {
                        AppLog.printInfo("ERROR","失敗：m_ynTtsPhraseManager.destroy()");
                    }
                }
                voiceEngine = null;
            }

            if (callback != null) {
                callback.onSoundEngineInit(YNSoundEngineInitResult.FailedSoundengine);
            }
        }
    }






    @Override
    public void onUtteranceFinish(long utteranceId) {
        DistanceEvent mapInfo = unknownEvent;

        // The entry is removed here, so each id reports its mapped event only once. Ids that are
        // unknown or already finished get unknownEvent.
        if(eventMap.containsKey(utteranceId)) {
            mapInfo = eventMap.get(utteranceId);
            eventMap.remove(utteranceId);
        }

        callback.onEvent(utteranceId, mapInfo);
    }

    @Override
    public void onUtteranceStart(long utteranceId, int byteOffset) {
        DistanceEvent mapInfo = unknownEvent;

        if(eventMap.containsKey(utteranceId)) {
            mapInfo = eventMap.get(utteranceId);

            // The entry stays in the map until the utterance finishes. A dirty event is cancelled
            // as soon as it starts but is still reported through onEventAt.
            if(mapInfo != null){
                mapInfo.checked = true;

                if(mapInfo.dirty){
                    cancelUtterance(utteranceId);
                }
            }
        }

        callback.onEventAt(utteranceId, byteOffset, mapInfo);
    }
    public void setArrived(boolean flag){
        arrived2 = flag;
    }

    public interface InitializedListener{
        void onInitialized();
    }

    public void setInitializedListener(InitializedListener l){
        this.initListener = l;

        // A listener registered after initialization is called immediately, so it cannot miss the
        // event.
        if(initialized){
            l.onInitialized();
        }
    }

    public boolean setRecalcInterval(int meter)
    {
        // Zero and negative intervals are rejected and leave the previous value, which defaults to
        // 2000, unchanged.
        if (meter > 0)
        {
            distanceThreshold = meter;
            return true;
        }
        return false;
    }

    public void restartGuidance(){
        stopGuidance();

        // Road guidance is restarted only if it was requested, including a request made through
        // setRoadGuideEnabled during route guidance.
        if (guidanceActive2){
            startRoadGuide();
        }
    }

    public boolean setRoadGuideEnabled(boolean value){
        // 既にルート案内中の場合、
        if (guidanceStatus == YNGuidanceStatus.RouteGuide) {
            // 状態のみ変更
            guidanceActive2 = value;
            return true;
        }

        // 既に同じ状態の場合、無視
        if (guidanceStatus == YNGuidanceStatus.RoadGuide_ON && value) {
            return true;
        }

        // 既に同じ状態の場合、無視
        if (guidanceStatus == YNGuidanceStatus.RoadGuide_OFF && !value) {
            return true;
        }

        if (value) {
            return startRoadGuide();
        }
        stopRoadGuide();
        return true;
    }

    //プローブ
    public boolean initProbe(NamePair props){
        //　既に初期化済み
        if (probeConnection != null) {
            return true;
        }

        // ナビラッパーが初期化済みか確認
        if (!(initialized && context != null)) {
            AppLog.printInfo("プローブ", "プローブエンジン初期化失敗：ナビラッパー初期化実施していないため");
            return false;
        }

        if (props == null) {
            AppLog.printInfo("プローブ", "プローブエンジン初期化失敗：URLはnullのため");
            return false;
        }

        //ユーザーIDを取得
        String userID = getAdfVersion();
        if(userID == null){
            AppLog.printInfo("プローブ", "プローブエンジン初期化失敗：ユーザーID取得できないため");
            return false;
        }

        //メーカーID
        String maker = getVendorName();
        if(maker == null){
            AppLog.printInfo("プローブ", "プローブエンジン初期化失敗：メーカーID取得できないため");
            return false;
        }

        probeConnection = new PAProbeConnection(context);
        // ロケーションインフォメーション
        probeLocation = new PAPROBE_LOCATION_INFO();
        if (probeConnection == null) {
            AppLog.printInfo("プローブ", "プローブエンジン初期化失敗：インスタンス生成失敗");
            return false;
        }

        // init runs before the URL and access ID are set.
        probeConnection.init();

        // プローブのURLをセットする
        if (!probeConnection.setProbeUrl(props.url, props.query)) {
            // On any failure both fields are cleared, so a later call retries from scratch instead
            // of returning early.
            probeConnection = null;
            probeLocation = null;
            AppLog.printInfo("プローブ", "プローブエンジン初期化失敗：setProbeUrl");
            return false;
        }

        // ユーザID・メーカーIDをセットする
        if(!probeConnection.setAccessID(userID, maker, "")){
            probeConnection = null;
            probeLocation = null;
            AppLog.printInfo("プローブ", "プローブエンジン初期化失敗：setAccessID");
            return false;
        }


        return true;
    }
    public void setVehicleSpeed(double speed) {
        AppLog.logInfo("setspeed",speed);
        if (mapMatching != null) {
            // Any negative value, and also NaN because it fails the comparison, is passed as -1.0.
            if (speed >= 0) {
                mapMatching.setVehicleSpeed(speed);
            }
            else {
                mapMatching.setVehicleSpeed(-1.0);
            }
        }
    }

    //音声
    public void setVoiceEnabled(boolean sounderOn) {
        // 音声エンジンが初期化されていなければ何もしない
        final YN_SOUND_ENGINE_TYPE engineType = getSoundEngineType();
        if (engineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return;
        }

        if (sounderOn) {
            if (engineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
                if (voiceEngine != null) {
                    // TTSエンジン有効化
                    voiceEngine.setSpeakerMuted(false);
                }
                // firstFix holds the requested voice state and changes only for the synthesis
                // engine. onInitializeFinish reads it to re-mute.
                firstFix = sounderOn;
            }
        }
        else {
            if (engineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
                if (voiceEngine != null) {
                    // TTSエンジン無効化
                    voiceEngine.setSpeakerMuted(true);
                }
                firstFix = sounderOn;
            }
        }
    }

    public void initSoundEngine(String voice, byte[] synJingle, byte[] languageDicl, byte[] prosodyDicl, byte[][] voiceDiclChunks, boolean byteOrder){
        String voicResourcetDir = null;
        File voiceDir = context.getExternalFilesDir("TTS");
        if(voiceDir == null) {
            if (callback != null) {
                callback.onSoundEngineInit(YNSoundEngineInitResult.FailedExternalfilesDir);
            }
            return;
        }
        else {
            voicResourcetDir = voiceDir.getPath();
        }

        // リソースのコピー
        ResourceCopier resourceCopy = new ResourceCopier();
        try {
            // Copy failures are only printed. The file check below catches any resource that did
            // not arrive.
            resourceCopy.copyResources(context, voicResourcetDir, initialized2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean hasError = false;
        final String[] fileNames;
        // initialized2 selects the full dictionary set; otherwise only the phrase file and the
        // jingle are required.
        if (initialized2) {
            fileNames = new String[] {"phrase.xml", "phrase_bicycle.xml", "jingle_800hz.wav", "lang_dic.dicl", "pros_dic.dicl", "voice_dic.dicl", "map_user_dic.dicl", "navi_user_dic.dicl"};
        }
        else {
            fileNames = new String[] {"phrase.xml", "800Hz.wav"};
        }
        for (String file : fileNames) {
            final File f = new File(voiceDir, file);
            // One missing file is enough to fail. That case reports FailedSoundengine without
            // deleting the TTS files.
            if (!f.exists()) {
                hasError = true;
                break;
            }
        }

        // リソースの存在を確認
        if(!hasError){
            // On success nothing is reported from this method. Succeeded is sent only from
            // onInitializeFinish.
            if(byteOrder){
                if(!setupVoice(voiceDir.getAbsolutePath(), voice,byteOrder)){
                    deleteTtsFiles();
                    if (callback != null) {
                        callback.onSoundEngineInit(YNSoundEngineInitResult.FailedSoundengine);
                    }
                    return;
                }
            }else{
                if(!initVoiceEngine(voiceDir.getAbsolutePath(), voice, synJingle, languageDicl, prosodyDicl, voiceDiclChunks, false)){

                    deleteTtsFiles();
                    if (callback != null) {
                        callback.onSoundEngineInit(YNSoundEngineInitResult.FailedSoundengine);
                    }
                    return;
                }
            }
        }else {
            if (callback != null) {
                callback.onSoundEngineInit(YNSoundEngineInitResult.FailedSoundengine);
            }
        }
    }



    public void setHighlightEnabled(boolean enabled) {
        this.guidanceEnabled = enabled;
    }
    public boolean initTraffic(NamePair trafficURL,NamePair vicsURL) {
        if (trafficConnection != null)
            return true;

        if (!(initialized && context != null)) {
            AppLog.printInfo("交通情報", "初期化失敗：ナビラッパー初期化実施していないため");
            return false;
        }

        if (trafficURL == null||vicsURL == null) {
            AppLog.printInfo("交通情報", "初期化失敗：URLはnull");
            return false;
        }

        String userID = getAdfVersion();
        if(userID == null){
            AppLog.printInfo("交通情報", "初期化失敗：ユーザーID取得できないため");
            return false;
        }
        String maker = getVendorName();
        if(maker == null){
            AppLog.printInfo("交通情報", "初期化失敗：メーカーID取得できないため");
            return false;
        }

        trafficConnection = new PATrafficConnection(context);
        // The listener is attached before the URLs are set. Any failed step drops the connection,
        // so the next call retries.
        trafficConnection.listener = this;

        if(!trafficConnection.setTrafficRequestUrl(trafficURL.url,trafficURL.query)){
            trafficConnection = null;
            AppLog.printInfo("交通情報", "初期化失敗：setTrafficRequestUrl");
            return false;
        }

        if(!trafficConnection.setVicsRequestUrl(vicsURL.url,vicsURL.query)){
            trafficConnection = null;
            AppLog.printInfo("交通情報", "初期化失敗：setVicsRequestUrl");
            return false;
        }

        if(!trafficConnection.setAccessID(userID, maker, "")){
            trafficConnection = null;
            AppLog.printInfo("交通情報", "初期化失敗：setAccessID");
            return false;
        }

        return true;
    }
    //燃費
    public void setFuelConsumption(FuelConsumptionCondition condition){
        if (condition != null) {
            // A null condition is passed through as null.
            routeCalc.setFuelConsumptionConditions(condition.getConditionValue());
        }
        else{
            routeCalc.setFuelConsumptionConditions(null);
        }
    }

   //優先
    public boolean setRoutePriority(int priority) {

        simulationMoveLength = priority;
        copyRoutePoints();

        return startSimulation(false);
    }
    public boolean enableLocationDebugLog() {
        if (mapMatching == null) {
            return false;
        }

        // The level requested here is always MAP_MATCH_DEBUG_OFF.
        PAMapMatching.MAP_MATCH_DEBUG_LOG level = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF;

        boolean success = mapMatching.setLocationDebugLogging(level);
        if (success) {
            // The stored level changes only when the engine accepts it. Location updates are
            // re-enabled even on failure.
            mapMatchDebugLog = level;
        }

        mapMatching.enableLocationUpdates();

        return success;
    }

    public void clearDebugLogFile(){
        logFile = null;
    }


    public void setBicycleMode(boolean value) {
        if (mapMatching == null) {
            return;
        }

        mapMatching.setBicycleMode(value);
    }

    public void setTollKind(boolean enabled) {
        // ガイド中は設定不能
        if (guidanceStatus == YNGuidanceStatus.RouteGuide) {
            return;
        }

        if (mapMatching == null) {
            return;
        }
        mapMatching.setTollKind(enabled);
    }

    //各フラグ
    public void setGuidanceSuspended(boolean value){
        isGuidanceSuspended = value;
    }
    public void setProbeEnabled(boolean value){
        probeEnabled = value;
    }
    public void setBicycleModeEnabled(boolean value){
        bicycleModeEnabled = value;
    }

    public void setPositionFilterSize(int size){
        // The filter is replaced, not resized, so earlier samples are discarded. The default size
        // is -1.
        currentLocation = new DirectionFilter(size);
    }


    public void setAutoZoomEnabled(boolean value){
        autoZoomEnabled = value;
    }
    public void setDebugMode(boolean value){
        debugMode = value;
    }


    public boolean flushProbeData() {
        // A local copy keeps the null check and the upload on the same reference.
        final PAProbeConnection probeConnection = this.probeConnection;
        // Without a connection the method returns false and also clears probeReady.
        if (probeConnection == null) {
            probeReady = false;
            return false;
        }

        // When nothing is ready the method returns true and uploads nothing.
        if (!probeReady) {
            return true;
        }

        // The upload is forced before stopping. probeReady is then cleared, so repeat calls upload
        // nothing until it is set again.
        probeConnection.forceUpload();
        probeConnection.stop();

        probeReady = false;

        return true;
    }

}
