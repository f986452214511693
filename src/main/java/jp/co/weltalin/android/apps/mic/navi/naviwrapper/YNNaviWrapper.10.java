package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import app.navi.bridge.FlagState;
import app.navi.bridge.GuidanceBuffer;
import app.navi.bridge.Intersection;
import bridge.LocationInfo;
import app.navi.bridge.RerouteOption;
import app.navi.bridge.RouteHolder;
import app.navi.bridge.RouteHolderWrapper;
import app.navi.bridge.RoutePoint;
import app.navi.bridge.TextSymbols;
import bridge.Zone30Info;
import speech.SpeechEngine;
import navi.voice.SpeechListener;
import navi.voice.VoiceGuidanceInfo;

import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.PARoutePoint;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.paprobe.PAProbeConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YN_AUDIO_MODE;

/**
 * Bridges the map-matching, route-calculation, guidance, traffic, probe and speech engines to one
 * NaviStatusListener. It keeps the current route, guidance state and request URLs.
 */
public final class YNNaviWrapper
        implements PAGuidanceEngine.PAGuidanceEngineListener, PAMapMatching.PAMapMatchingListener /*マップマッチング関係*/,
        PARouteCalcConnection.PARouteCalcConnectionListener /*経路探索関係*/,
        PATrafficConnectionListener /*渋滞考慮関係*/,
        SpeechListener /*音声合成関係*/ {

    private static YNNaviWrapper instance = null;
    private Context context = null;
    private NaviStatusListener callback = null;
    private PAMapMatching mapMatching = null;
    private PAGuidanceEngine guidanceEngine = null;
    private PARouteCalcConnection routeCalc = null;
    private SpeechEngine voiceEngine = null;
    private PAProbeConnection probeConnection = null;
    private PATrafficConnection trafficConnection = null;
    private boolean initialized = false;
    /**
     * Guidance snapshots are built only while this is RoadGuide_ON.
     */
    private YNGuidanceStatus guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    private int attitude = 0;
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    private final LocationInfo currentLocation2 = new LocationInfo();
    private boolean requestPending = false;
    private String currentRouteId = "";
    private YN_SOUND_ENGINE_TYPE soundEngineType = YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE;
    private boolean voiceEnabled = true;
    private PARouteInfo routeInfo = null;
    private RouteData routeData = null;
    private PAGuidanceInfo lastGuidanceInfo = null;
    private List<RouteSection> sectionList = null;
    private RouteSection currentSection = null;
    private RouteSection cachedSection = null;
    /**
     * Together with cachedSection, this lets findNextSection skip the scan when nextPointIndex has
     * not changed.
     */
    private int cachedIndex = -1;
    private String cachedVersion = null;
    private int routeStatus = -1;
    private int requestInterval = 2000;
    private String zone30Name = "";
    private GuidanceBuffer guidanceBuffer = new GuidanceBuffer();
    private NamePair nameData = new NamePair();
    private int retryCount = 0;
    private int errorCount = 0;
    private int countE = 0;
    private final String[] defaultConditions = {"", "", "", "", "", ""};
    private boolean rerouteChecked = false;
    private int linkCount = 0;
    private boolean dataLoaded = false;
    private File logFile = null;
    private boolean logEnabled = false;
    private int simulationMoveLength = 14;
    private ScheduledExecutorService scheduler = null;
    private LocationInfo lastLocation = null;
    private boolean released = false;

    public abstract interface InitializedListener {
        public void onInitialized();
    }

    public static class NamePair {

        public String url;
        public String query;

        {
            url = "";
            query = "";
        }
    }

    public static class Coordinate {

        public double latitude;
        public double longitude;

        {
            // Both coordinates start at 999999 rather than 0. updateStartLocation passes this same
            // value when no front point is used.
            latitude = 999999;
            longitude = 999999;

        }

    }

    public static class GuidePoint2 {
        public int pointIndex = -1;
        public boolean hasTunnel = false;

        public RouteTimeInfo roadInfo = null;                  // 道路名情報
        public RouteDistanceInfo laneInfo = null;                     // 車線情報

        public int totalTime = 0;
        public int totalDistance = 0;
        /**
         * The distance starts at 9999 and the coordinates at 999999 until they are filled.
         */
        public int guideLength = 9999;             // 案内点までの距離

        public int crossIndex = -1;

        public double latitude = 999999.0;                     // 案内点の緯度
        public double longitude = 999999.0;                     // 案内点の経度

        public String crossName = "";
        public String crossKana = "";

        public GuidanceInfo guidance = null;

        public Bitmap icon = null;

        public boolean flag = false;

    }

    public static class GuidanceSnapshot {
        public GuidePoint2 currentPoint;
        public GuidePoint2 endInfo;
        public HighwayGuideResult groups;
        public List<RegulationInfo> matchingInfos;
        public List<JamInfo> branchPoints;
        public List<RoutePoint> linkList;
        public RouteHolder matchState;
        public ArrayList<Intersection> adfBlocks;
        public FlagState condition;
        public RoutePoint firstSegment;
        public RoutePoint lastSegment;
        public Zone30Info detail;
        public RouteHolderWrapper guideInfo;

        {
            currentPoint = null;
            endInfo = null;
            groups = null;
            matchingInfos = null;
            branchPoints = null;
            linkList = null;
            matchState = null;
            adfBlocks = null;
            condition = null;
            firstSegment = null;
            lastSegment = null;
            detail = null;
            guideInfo = null;

        }
    }

    /**
     * 経路案内用情報
     */
    public static class RouteData {
        public List<RoutePoint> segments;
        public int distance = 0;
        public int totalTime = 0;
        public int etcToll = 0;
        public int jamDistance = 0;
        /**
         * carbonDioxide and endIndex start at -1, unlike the other totals, which start at 0.
         */
        public int carbonDioxide = -1;
        public int endIndex = -1;
        public boolean isHighway = false;
        public List<GuidePoint> guidePoints = null;
        public List<RouteSection> points = null;
        public String routeName = "";
        public List<JamInfo2> jamList = null;
    }

    public enum YNSoundEngineSilentMode {
        YN_SILENTMODE_NORMAL,
        YN_SILENTMODE_FORCE
    }

    private boolean applyConditions(String conditions,
                                    PAGID_RTECALC_REQUEST request) {

        // Returns false without touching the request when either the start or the goal is missing.
        if (request == null)
            return false;

        if (request.startPoint == null || request.goalPoint == null)
            return false;


        // carType 66559 の場合は DIST4BIKE を既定の条件とする
        if (request.carType == 66559) {

            // マルチルート探索
            if (request.useMultipleRoute == 1) {

                return true;

            } else {

                for (int loop = 1; loop < request.conditionStr.length; loop++)
                    request.conditionStr[loop] = "";

                if (request.conditionStr[0] == null)
                    request.conditionStr[0] = "DIST4BIKE";

                currentRouteId = request.conditionStr[0];

                return true;

            }

        }

        else {

            // マルチルート探索
            if (request.useMultipleRoute == 1) {

                // Both the request's condition array and the shared defaultConditions array go
                // through setRouteTypeNames.
                setRouteTypeNames(request.conditionStr);
                setRouteTypeNames(defaultConditions);
                return true;

            }
            // シングルルート
            else {

                // A single-route request without conditions gets six slots. Slot 0 always holds
                // the normalized condition, with null treated as "", and becomes currentRouteId.
                if (request.conditionStr == null)
                    request.conditionStr = new String[6];

                for (int loop = 1; loop < request.conditionStr.length; loop++)
                    request.conditionStr[loop] = "";

                if (conditions != null)
                    request.conditionStr[0] = normalizeCondition(conditions);
                else
                    request.conditionStr[0] = normalizeCondition("");

                currentRouteId = request.conditionStr[0];

                return true;

            }

        }

    }

    /**
     * TTS関連ファイル削除
     */
    private void deleteTtsFiles() {
        // Deletes only the listed files in the app's external "TTS" directory. Missing files are
        // skipped, and a failed delete is ignored.
        File ttsDir = this.context.getExternalFilesDir("TTS");
        String[] FILE_NAMES =
                {
                        "phrase.xml",
                        "phrase_bicycle.xml",
                        "800Hz.wav",
                        "jaJP_langDic.dicL",
                        "jaJP_prosDic_fkn_hmm.dicL",
                        "jaJP_voiceDic_fkn_hmm.dicL",
                        "jaJP_uDic_yn_cross01.dicL"
                };
        for (String ttsFileName : FILE_NAMES) {
            File ttsFile = new File(ttsDir, ttsFileName);
            if (ttsFile.exists()) {
                ttsFile.delete();
            }
        }
    }

    /**
     * Any mode without a mapping, and null, yields -1. setAudioMode treats -1 as a rejection.
     */
    private int audioModeToCode(YN_AUDIO_MODE mode) {
        if (mode == null)
            return -1;

        switch (mode) {
            case YN_AUDIOMODE_WITH_VOLUMEDOWN:
                return 3;
            case YN_AUDIOMODE_WITH_MUTE:
                return 2;
            case YN_AUDIOMODE_WITHOUT:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * 出発位置をルート検索エンジンへ設定する
     *
     * @param isDrive true のとき方向を 0 とする
     */
    private void updateStartLocation(boolean isDrive) {

        if (this.routeCalc == null) {
            return;
        }

        // 絶対誤差の設定（match_sts が 2 のときは -1）
        double currError = currentLocation2.accuracy;
        // With match_sts 2 the accuracy is passed as -1 instead of the location's own accuracy.
        if (this.matchingInfo.match_sts == 2) {
            currError = -1.0;
        }

        int currDirection = isDrive ? 0 : this.attitude;

        Coordinate front = new Coordinate();

        // The matched front point is used only outside simulation and only before any start point
        // exists. Otherwise both coordinates are 999999, the same value a fresh Coordinate starts
        // with.
        if (!this.logEnabled && !hasStartPoint() && matchingInfo != null) {
            front.latitude = matchingInfo.frontLatitude;
            front.longitude = matchingInfo.frontLongitude;
        } else {
            front.latitude = 999999d;
            front.longitude = 999999d;
        }

        // Longitude comes before latitude in this call, for the current position and the front
        // point alike.
        routeCalc.setStartLocation(currentLocation2.longitude, currentLocation2.latitude, currError, currDirection, front.longitude, front.latitude, currDirection);

    }

    /**
     * 方面名から道路名情報を生成
     *
     * @param roadName  表記の方面名（空白区切り）
     * @param routeName 読みの方面名（空白区切り）
     * @return 道路情報
     */
    private VoiceGuidanceInfo buildRoadNames(String roadName, String routeName) {
        ArrayList<String> regulationNames = new ArrayList<String>();
        ArrayList<String> jamNames = new ArrayList<String>();
        VoiceGuidanceInfo vgi = new VoiceGuidanceInfo();

        // Tokens are split on single spaces. Scanning stops at the first empty token or
        // national-route token, so every token after it is dropped. Tokens that become empty after
        // truncation, or that contain a symbol, are skipped.
        if (roadName != null && roadName.equals("") == false) {
            String[] roadNames = roadName.split(" ");
            for (int ii = 0; ii < roadNames.length; ii++) {
                if (roadNames[ii] == null || roadNames[ii].equals("") || roadNames[ii].startsWith("国道")) {
                    break;
                }
                String str = TextSymbols.truncateBefore(roadNames[ii], "方面");
                if (str == null || str.equals("")) {
                    continue;
                }
                if (TextSymbols.containsSymbol(str)) {
                    continue;
                }
                regulationNames.add(str);
            }
        }

        if (routeName != null && routeName.equals("") == false) {
            String[] routeNames = routeName.split(" ");
            for (int ii = 0; ii < routeNames.length; ii++) {
                if (routeNames[ii] == null || routeNames[ii].equals("") || routeNames[ii].startsWith("コクドウ")) {
                    break;
                }
                String str = TextSymbols.truncateBefore(routeNames[ii], "ホウメン");
                if (str == null || str.equals("")) {
                    continue;
                }
                if (TextSymbols.containsSymbol(str)) {
                    continue;
                }
                jamNames.add(str);

            }
        }

        boolean isAllRegulationNameEmpty = true;
        boolean isAllJamNameEmpty = true;
        int size;
        size = regulationNames.size();
        for (int ii = 0; ii < size; ii++) {
            String str = regulationNames.get(ii);
            if (str == null || str.equals("")) continue;
            isAllRegulationNameEmpty = false;
            break;
        }
        size = jamNames.size();
        for (int ii = 0; ii < size; ii++) {
            String str = jamNames.get(ii);
            if (str == null || str.equals("")) continue;
            isAllJamNameEmpty = false;
            break;
        }

        if (isAllRegulationNameEmpty && isAllJamNameEmpty) {
            return vgi;
        }
        // The written and reading forms must both produce names, or both be absent. If a non-empty
        // input yields nothing, an empty VoiceGuidanceInfo is returned and neither field is
        // filled.
        if (roadName != null && roadName.equals("") == false && regulationNames.size() == 0) {
            return vgi;
        }
        if (routeName != null && routeName.equals("") == false && jamNames.size() == 0) {
            return vgi;
        }

        // Names are joined with single spaces, for example [A, B] becomes "A B". The written form
        // goes to extra and the reading form goes to sound.
        size = regulationNames.size();
        for (int ii = 0; ii < size; ii++) {
            if (ii != 0)
                vgi.extra = vgi.extra + " ";
            vgi.extra = vgi.extra + regulationNames.get(ii);
        }

        size = jamNames.size();
        for (int ii = 0; ii < size; ii++) {
            if (ii != 0)
                vgi.sound = vgi.sound + " ";
            vgi.sound = vgi.sound + jamNames.get(ii);
        }

        return vgi;

    }

    // 次に案内が必要なセクションを、距離・時間を積算して返す
    private RouteSection findNextSection(PAGuidanceInfo info) {

        RouteData data = this.routeData;
        if (data == null) {
            return null;
        }

        if (info == null) {
            return null;
        }

        // There is no further guidance point after the last one, so the cache is dropped as well.
        if (info.lastGuidanceFlag == true) {
            this.cachedSection = null;
            return null;
        }

        // The cache is keyed by nextPointIndex. A clone is returned so that callers changing
        // distance or time cannot alter the cached copy.
        if (info.nextPointIndex == this.cachedIndex && this.cachedSection != null) {
            return (RouteSection) this.cachedSection.clone();
        }

        int length = data.points.size();
        RouteSection result = null;
        int distance = 0;
        int time = 0;

        // Distance and time are summed over every section up to and including the first one that
        // needs guidance. For example, sections of 100, 200 and 300 m where only the third needs
        // guidance give 600 m. If no section needs guidance, result is a clone of the final
        // section with its own unsummed values. If nextPointIndex + 1 >= size, result is null.
        for (int ii = info.nextPointIndex + 1; ii < length; ii++) {
            result = (RouteSection) this.routeData.points.get(ii).clone();
            distance += result.distance;
            time += result.time;

            if (needsGuidance(result)) {
                result.distance = distance;
                result.time = time;
                break;
            }
        }

        // Each computed result is cached, including the "nothing found" case.
        if (result == null) {
            this.cachedSection = null;
        } else {
            this.cachedSection = (RouteSection) result.clone();
        }

        return result;

    }

    /**
     * Checks whether a candidate route can replace the one being guided without forcing a turn
     * within 500 m. It returns true when both routes run more than 500 m before their next turn,
     * or when both turn within 500 m at the same point and in the same direction. In every other
     * case the reason goes into request.course. startIndex and endIndex then hold distances in
     * metres, not point indices. request.enabled always mirrors the returned value.
     */
    private boolean checkRerouteNeeded(PAGuidanceInfo guidanceInfo, PARouteInfo routeInfo, RerouteOption request) {
        // routeInfo: 比較対象の経路、this.routeInfo：案内中の経路

        if (guidanceInfo == null || routeInfo == null)
            return false;

        if (this.routeInfo == null)
            return false;

        int routeNo = routeInfo.getPointNum();
        if (routeNo == 0) {
            return false;
        }

        int routeNo2 = this.routeInfo.getPointNum();

        int distance;
        PARoutePoint point1;
        // On the last guidance leg, the distance to the destination is used and the guided route's
        // final point is compared.
        if (guidanceInfo.lastGuidanceFlag == true) {
            distance = guidanceInfo.travelDistance.destinationDistance;
            point1 = this.routeInfo.getPointAtIndex(routeNo2 - 1);
        } else {

            distance = guidanceInfo.nextPointDistance;

            // 直進なら以降の直進をスキップする
            if (guidanceInfo.nextPointDirectionType == PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_STRAIGHT) {
                point1 = null;
                // Adds up consecutive straight sections until they pass 500 m or a turn appears.
                // For example, next point at 200 m, then straight sections of 150 m and 200 m,
                // gives 550 m and the loop stops. If nextPointIndex + 1 is already past the last
                // point, point1 stays null and the method returns false.
                for (int ii = guidanceInfo.nextPointIndex + 1; ii < routeNo2; ii++) {
                    point1 = this.routeInfo.getPointAtIndex(ii);
                    distance += point1.sectionDistance;
                    if (distance > 500 || point1.directionType != PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_STRAIGHT)
                        break;
                }
            } else {
                point1 = this.routeInfo.getPointAtIndex(guidanceInfo.nextPointIndex);
            }

        }

        int length = 0;
        PARoutePoint point2;
        point2 = null;
        // The candidate route is scanned from point 1, so point 0 never counts. If the candidate
        // has a single point, point2 stays null and the result is false.
        for (int ii = 1; ii < routeNo; ii++) {
            point2 = routeInfo.getPointAtIndex(ii);
            length += point2.sectionDistance;
            if (length > 500 || point2.directionType != PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_STRAIGHT)
                break;
        }

        if (point1 == null || point2 == null) {
            return false;
        }

        boolean o1 = distance > 500;
        boolean o2 = length > 500;

        boolean result = false;

        if (o1) {

            if (o2) {

                result = true;

            } else {

                if (request != null) {
                    request.course = YNOptimumRerouteNG_Couse.Safety_RecommendRoute_GP_UnderSafetyDistance;
                    request.startIndex = length;
                }

            }
        } else {

            if (o2) {

                if (request != null) {
                    request.course = YNOptimumRerouteNG_Couse.Safety_GuidingRoute_GP_UnderSafetyDistance;
                    request.startIndex = distance;
                }

            }
            else {

                // 両経路とも500m以内に分岐がある場合、分岐点が一致していれば可
                if (point1.latitude == point2.latitude &&
                        point1.longitude == point2.longitude &&
                        point1.directionType == point2.directionType) {
                    result = true;
                } else {
                    if (request != null) {
                        request.course = YNOptimumRerouteNG_Couse.Safety_BothRoute_GP_UnderSafetyDistance;
                        request.startIndex = distance;
                        request.endIndex = length;
                    }
                }

            }

        }

        if (request != null) {
            request.enabled = result;
            return result;
        }

        return result;

    }

    private void updateGuidance(PAGuidanceEngine engine) {

        if (engine == null)
            return;

        // Does nothing unless road guidance is ON. While it is ON, the callback is called on every
        // update, and it receives null when the engine has no info or when every part of the
        // snapshot is empty.
        if (guidanceStatus != YNGuidanceStatus.RoadGuide_ON) {
            return;
        }

        PAGuidanceInfo guidanceInfo = engine.getGuidanceInfo();

        GuidanceSnapshot status = null;

        if (guidanceInfo != null) {

            status = new GuidanceSnapshot();
            status.currentPoint = toGuidePoint(guidanceInfo);
            status.linkList = buildRoutePoints(null, guidanceInfo);
            status.matchState = buildNextPoi(guidanceInfo);
            status.condition = buildZone30Info(guidanceInfo);
            status.firstSegment = toRoutePoint(guidanceInfo.nextRailwayInfo);
            status.lastSegment = toRoutePoint(guidanceInfo.nextStopInfo);
            updateLinkFix(status.lastSegment);
            status.detail = toDetail(guidanceInfo.nextZone30Info);
            status.guideInfo = toSpeedHolder(guidanceInfo.nextSpeedInfo);

            String version = truncateToFive(guidanceInfo.getADFDataVersion());
            zone30Name = version;

            // ADF link blocks are built only when the version string is exactly 5 characters long
            // after truncation.
            if (zone30Name.length() == 5) {

                status.adfBlocks = toLinkInfos(getAdfLinks(guidanceInfo));

            }

            // An empty adfBlocks list counts as absent, just like null.
            if ((status.currentPoint == null &&
                    status.matchState == null &&
                    status.linkList == null) &&
                    ((status.adfBlocks == null) ||
                            (status.adfBlocks != null && status.adfBlocks.size() == 0)) &&
                    status.condition == null &&
                    status.firstSegment == null &&
                    status.lastSegment == null &&
                    status.detail == null &&
                    status.guideInfo == null) {
                status = null;
            }

            // crossIndex is always reset to -1 before the listener sees the snapshot.
            if (status != null && status.currentPoint != null) {
                status.currentPoint.crossIndex = -1;
            }

        }

        callback.onNaviStatus(status);

        if (status != null) {
            boolean loaded = this.dataLoaded;
        }

        // Zone info and matching state are updated even when the snapshot is null.
        updateZoneInfo(guidanceInfo, status);

        buildMatchingState();

        // Probe positions are sent only outside simulation mode.
        if (!isSimulationMode()) {
            sendProbeLocation(matchingInfo, guidanceInfo);
        }

    }

    public boolean isSimulationMode() {
        return logEnabled;
    }

    public void setSimulationMoveLength(int len) {
        simulationMoveLength = len;
        // guidanceEngine must already exist. Unlike the URL setters, this method does not check
        // for null.
        guidanceEngine.setSimulationMoveLength(len);
    }

    public void setSoundEngineType(YN_SOUND_ENGINE_TYPE soundEngineType) {
        this.soundEngineType = soundEngineType;
    }

    /**
     * 音声出力モード切替
     */
    public boolean setAudioMode(YN_AUDIO_MODE audioMode, YNSoundEngineSilentMode silentMode) {

        YN_SOUND_ENGINE_TYPE soundEngine = currentSoundEngine();

        if (soundEngine == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE)
            return false;

        if (silentMode == null)
            return false;

        // Only the synthesis engine receives parameters. Any other non-NONE engine returns true
        // without any change.
        if (soundEngine == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {

            if (this.voiceEngine == null)
                return false;

            int audioCode = audioModeToCode(audioMode);
            int silentCode = silentModeValue(silentMode);

            if (audioCode == -1 || silentCode == -1)
                return false;

            this.voiceEngine.setVoiceParams(audioCode, silentCode);

        }

        return true;

    }

    public YN_SOUND_ENGINE_TYPE getSoundEngineType() {
        return this.soundEngineType;
    }


    public boolean isRequestReady() {
        if (this.guidanceBuffer == null)
            return false;

        return this.guidanceBuffer.isReady();
    }

    public int getRouteStatus() {
        return routeStatus;
    }

    /**
     * Every URL setter below requires initialization and a non-empty url. It records the engine's
     * result in guidanceBuffer, recreating the buffer if it is null, and isRequestReady reads that
     * buffer.
     */
    public boolean setAdfLinkUrl(NamePair nameTable) {
        if (nameTable == null || initialized == false || this.guidanceEngine == null) {
            return false;
        }

        if (nameTable.url == null || nameTable.url.equals("")) {
            return false;
        }

        boolean result = this.guidanceEngine.setADFLinkTableUrl(nameTable.url, nameTable.query);
        if (this.guidanceBuffer == null) {
            this.guidanceBuffer = new GuidanceBuffer();
        }

        this.guidanceBuffer.adfLinkUrl = result;

        return result;
    }

    /**
     * A start point counts as present once lastLocation is set. While it is set,
     * updateStartLocation does not use the matched front point.
     */
    public boolean hasStartPoint() {
        return this.lastLocation != null;
    }

    public boolean setVicsUrl(NamePair nameTable) {
        if (nameTable == null || !this.initialized || this.trafficConnection == null) {
            return false;
        }

        if (nameTable.url == null || nameTable.url.equals("")) {
            return false;
        }

        boolean result = this.trafficConnection.setVicsRequestUrl(nameTable.url, nameTable.query);
        if (this.guidanceBuffer == null) {
            this.guidanceBuffer = new GuidanceBuffer();
        }

        this.guidanceBuffer.vicsUrl = result;

        return result;

    }

    public boolean setGuidanceDataUrl(NamePair nameTable) {
        if (nameTable == null || initialized == false || this.guidanceEngine == null) {
            return false;
        }

        if (nameTable.url == null || nameTable.url.equals("")) {
            return false;
        }

        boolean result = this.guidanceEngine.setGuidanceDataRequestUrl(nameTable.url, nameTable.query);
        if (this.guidanceBuffer == null) {
            this.guidanceBuffer = new GuidanceBuffer();
        }

        this.guidanceBuffer.guidanceDataUrl = result;

        return result;

    }

    public boolean setIllustUrl(NamePair nameTable) {
        if (nameTable == null || this.initialized == false || this.routeCalc == null) {
            return false;
        }

        if (nameTable.url == null || nameTable.url.equals("")) {
            return false;
        }

        boolean result = this.guidanceEngine.setIllustRequestUrl(nameTable.url, nameTable.query);

        if (this.guidanceBuffer == null) {
            this.guidanceBuffer = new GuidanceBuffer();
        }

        this.guidanceBuffer.illustUrl = result;

        return result;

    }

    public String getAdfVersion() {
        // The value is filled once from getProbeUserId and reused. A call made while not
        // initialized clears it.
        if (initialized == false) {
            this.cachedVersion = null;
            return null;
        }

        if (this.cachedVersion == null) {
            String hex = getProbeUserId();
            this.cachedVersion = hex;
        }

        String result = cachedVersion;
        return result;
    }

    public boolean setDataVersionUrl(NamePair nameTable) {
        if (nameTable == null || initialized == false || this.mapMatching == null) {
            return false;
        }

        if (nameTable.url == null || nameTable.url.equals("")) {
            return false;
        }

        boolean result = this.mapMatching.setDataVersionRequestUrl(nameTable.url, nameTable.query);
        if (this.guidanceBuffer == null) {
            this.guidanceBuffer = new GuidanceBuffer();
        }

        this.guidanceBuffer.dataVersionUrl = result;

        return result;

    }

    public boolean setDataUrl(NamePair nameTable) {
        if (nameTable == null || initialized == false || this.mapMatching == null || this.guidanceEngine == null) {
            return false;
        }

        if (nameTable.url == null || nameTable.url.equals("")) {
            return false;
        }

        boolean result = this.mapMatching.setDataRequestUrl(nameTable.url, nameTable.query);
        if (this.guidanceBuffer == null) {
            this.guidanceBuffer = new GuidanceBuffer();
        }

        this.guidanceBuffer.dataUrl = result;

        return result;

    }

    public boolean setProbeUrl(NamePair nameTable) {
        if (nameTable == null || initialized == false || this.probeConnection == null) {
            return false;
        }
        if (nameTable.url == null || nameTable.url.equals("")) {
            return false;
        }

        boolean result = this.probeConnection.setProbeUrl(nameTable.url, nameTable.query);
        if (this.guidanceBuffer == null) {
            this.guidanceBuffer = new GuidanceBuffer();
        }

        this.guidanceBuffer.probeUrl = result;

        return result;

    }

    public boolean setRouteUrl(NamePair nameTable) {
        if (nameTable == null || initialized == false || this.routeCalc == null) {
            return false;
        }

        if (nameTable.url == null || nameTable.url.equals("")) {
            return false;
        }

        // The given pair is stored before the engine call, so it is kept even if setting it fails.
        if (this.nameData == null) {
            this.nameData = new NamePair();
        }
        this.nameData.url = nameTable.url;
        this.nameData.query = nameTable.query;

        boolean result;
        // When countE is positive, the URL pair at index 7 is applied instead of the one passed
        // in.
        if (this.countE > 0) {
            result = applyRouteRequestUrl(urlPairAt(7));
        } else {
            result = this.routeCalc.setRouteRequestUrl(nameTable.url, nameTable.query);
        }
        if (this.guidanceBuffer == null) {
            this.guidanceBuffer = new GuidanceBuffer();
        }

        this.guidanceBuffer.routeUrl = result;

        return result;

    }

    public long startRouteCalc(String flags, int from, boolean to) {
        return startRouteCalcFull(flags, from, to, null);
    }

    public boolean setRouteTrafficUrl(NamePair nameTable) {
        if (nameTable == null || initialized == false || this.routeCalc == null) {
            return false;
        }
        if (nameTable.url == null || nameTable.url.equals("")) {
            return false;
        }
        boolean result = this.routeCalc.setRteTrfUrl(nameTable.url, nameTable.query);

        if (this.guidanceBuffer == null) {
            this.guidanceBuffer = new GuidanceBuffer();
        }

        this.guidanceBuffer.routeTrafficUrl = result;
        return result;

    }

}
