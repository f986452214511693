package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Base64;
import app.navi.bridge.Intersection;
import bridge.MatchedLocation;
import bridge.NowPositionInfo;
import app.navi.bridge.RouteHolder;
import app.navi.bridge.RoutePoint;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_REGINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_NOWEXTINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_POI_INFO;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import app.log.AppLog;
import navi.voice.GuidanceSpeaker;
import navi.voice.SpeechListener;
import navi.voice.TextInfo;
import navi.voice.VoiceGuidanceInfo;

public final class YNNaviWrapper implements
        PAGuidanceEngine.PAGuidanceEngineListener,
        PAMapMatching.PAMapMatchingListener,
        PARouteCalcConnection.PARouteCalcConnectionListener,
        PATrafficConnectionListener,
        SpeechListener {

    private Context context = null;
    private NaviWrapperListener callback = null;
    private PAMapMatching mapMatching = null;
    private PAGuidanceEngine guidanceEngine = null;
    private GuidanceSpeaker voiceEngine = null;
    private int attitude = 0;
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    private final MatchedLocation currentLocation2 = new MatchedLocation();
    private boolean matchingEnabled = false;
    private String stateText = "";
    private boolean exitNoticeEnabled = true;
    private boolean zone30InNoticeEnabled = false;
    private boolean zone30OutNoticeEnabled = false;
    private boolean bicycleModeEnabled = false;
    private boolean probeEnabled = false;
    private PARouteInfo routeInfo = null;
    private PAGuidanceInfo guidanceInfo = null;
    private List<RouteSection> highwayPoints = null;
    private RouteSection cachedRoute = null;
    private RouteSection cachedSection = null;
    private boolean firstFix = true;
    private int cachedIndex = -1;
    private RegulationInfo currentRegulation = null;
    private RegulationInfo nextRegulation = null;
    private RoutePoint lastRerouteCheck = null;
    private boolean linkChanged = false;
    private RoutePoint nodeFix = null;
    private int currentLinkNo = -1;
    private boolean hasGuidance = false;
    private Zone30State zone30State = Zone30State.Zone30_NONE;
    private ArrayList<Coordinate2> candidateLinks = null;
    private String conditionString = "";
    private boolean regulationFilterOn = true;
    private boolean routeCalcStarted = false;
    private EventReceiver connectivityReceiver = null;
    private IntentFilter intentFilter = null;
    /**
     * Maps the id returned for a queued phrase to the event it announces.
     */
    private final HashMap<Long, DistanceEvent> eventMap = new HashMap<>();
    private int simulationSpeed = 14;
    private ScheduledExecutorService scheduler = null;
    private boolean initialized2 = false;

    public interface InitializedListener {
        void onInitialized();
    }

    /**
     * Any matching broadcast clears the map and guidance caches on a background thread; an
     * exception is reported and then rethrown.
     */
    private class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                deleteMapCacheAsync();
                return;
            } catch (Exception e) {
                reportError(e);
                throw e;
            }
        }
    }

    public enum YNMapMatchDebugLog {
        ynMapMatchDebugOff,
        ynMapMatchDebugSave,
        ynMapMatchDebugLoad,
        ynMapMatchDebugUnknown
    }

    public static class RegulationInfo implements Cloneable {
        public int distance = 0;
        public int endIndex = 0;
        /**
         * 999999.0 lies outside any valid latitude or longitude, so it cannot be mistaken for a
         * real position.
         */
        public double regStartLatitude = 999999.0;
        public double regStartLongitude = 999999.0;
        public double regEndLatitude = 999999.0;
        public double regEndLongitude = 999999.0;
        public int regCode = -1;
        public int regDetailCode = -1;
        public int causeCode = -1;
        public int causeDetailCode = -1;
        public int lastDetail = -1;
        public ExtraInfo startPoint = null;
        public ExtraInfo endPoint = null;

        /**
         * Shallow copy: startPoint and endPoint are shared with the original.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            }catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    public static class ExtraInfo {
    }

    public static class JamInfo2 {
        public List<Coordinate> points = null;
        public int level = 3;
        public int category = -1;
    }

    public static class GuidePoint {
        public boolean hasTraffic;
        public boolean hasHighBit;
        public YNNaviWrapper.Coordinate coordinate = new YNNaviWrapper.Coordinate();
        public boolean isClosed = false;
    }

    public static class Coordinate {
        public double latitude = 999999.0;
        public double longitude = 999999.0;
    }

    public static class RouteData {
        public List<RoutePoint> segments;
        public int etcToll = 0;
        public int distance = 0;
        public int totalTime = 0;
        public int jamDistance = 0;
        public int carbonDioxide = -1;
        public int endIndex = -1;
        public boolean isHighway = false;
        public List<GuidePoint> guidePoints = null;
        public List<RouteSection> points = null;
        public String routeName = "";
        public List<JamInfo2> jamList = null;
    }

    public static class MatchingState {
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public double accuracy = -1.0;
        public double speed = -1.0;
        public double accuracy2 = -1.0;
        public int status = 0;
        public int count = 0;
        public int flag = 0;
        public int index;
        public double distance;
        public double altitude;
        public int order;

        public MatchingState() {
            YNMatchingStatus status = YNMatchingStatus.OffRoad;
            index = -1;
            distance = -1.0;
            altitude = 999999.0;
            order = -1;
        }
    }

    private enum Zone30State {
        Zone30_NONE,
        Zone30_IN,
        Zone30_OUT;
    }

    public enum YNMatchingStatus {
        OffRoad,
        OnRoad,
        OffRoute,
        OnRoute
    }

    private YNMapMatchDebugLog convertMapMatchDebugLog(PAMapMatching.MAP_MATCH_DEBUG_LOG debug_LOG) {
        YNMapMatchDebugLog ynMapMatchDebugLog = YNMapMatchDebugLog.ynMapMatchDebugUnknown;
        // Null and any unlisted value both map to Unknown.
        if(debug_LOG == null)
            return YNMapMatchDebugLog.ynMapMatchDebugUnknown;
        switch(debug_LOG) {
            default:
                break;
            case MAP_MATCH_DEBUG_OFF:
                return YNMapMatchDebugLog.ynMapMatchDebugOff;
            case MAP_MATCH_DEBUG_SAVE:
                return YNMapMatchDebugLog.ynMapMatchDebugSave;
            case MAP_MATCH_DEBUG_LOAD:
                return YNMapMatchDebugLog.ynMapMatchDebugLoad;
        }
        return ynMapMatchDebugLog;
    }

    private void updateRailway(RoutePoint routePoint) {
        if (routePoint == null) {
            this.nodeFix = null;
            return;
        }
        // A distance of -1 means there is no railway point ahead.
        if (routePoint.distance == -1)
            return;
        // Skip a point already announced
        if (this.nodeFix != null && this.nodeFix.isClose(routePoint))
            return;
        if (this.attitude == 1)
            return;
        // Within 200 m the point is remembered even when probe is off, so the same crossing is not
        // evaluated again.
        if (routePoint.distance <= 200) {
            if (this.probeEnabled) {
                long l = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_RAILWAY);
                this.eventMap.put(l, new DistanceEvent(YNNaviWrapperEventType.Railway));
            }
            this.nodeFix = ((RoutePoint) routePoint.clone());
        }
    }

    private void setRouteTypeNames(String[] strings) {
        String[] types = strings;
        // The names are written into the caller's array only when it has exactly six slots;
        // otherwise they go into a local array and are lost.
        if (types == null || types.length != 6)
            types = new String[6];
        types[0] = "RECOMMEND";
        types[1] = "HWYNOUSE";
        types[2] = "CITYHWYNOUSE";
        types[3] = "FREEROAD";
        types[4] = "TOLLROAD";
        types[5] = "DISTANCE";
    }

    // Decodes a packed degree/minute/second value into the guide point's longitude
    private static void readGuideLongitude(ByteBuffer byteBuffer, byte value, YNNaviWrapper.GuidePoint guidePoint) {

        byte m = byteBuffer.get();
        guidePoint.hasTraffic = ((m & 0x80) != 0);
        int ss = byteBuffer.get() & 0x7f;
        int mm = byteBuffer.get() & 0xff;
        int dd = byteBuffer.get() & 0xff;
        // Byte order is fraction, seconds, minutes, degrees. The top bit of the first byte is the
        // traffic flag and its low 7 bits are hundredths of a second. For example dd=139, mm=45,
        // ss=30 and a fraction of 50 give 139 + 0.75 + 0.008333 + 0.000139 = 139.758472, negated
        // when value is nonzero.
        guidePoint.coordinate.longitude = (dd + (double)mm / 60.0 + (double)ss / 3600.0 + (double)(m & 0x7f) / 360000.0) * (double)((value != 0) ? -1 : 1);
    }

    private MatchingState buildMatchingState() {
        if(this.currentLocation2 == null)
            return null;

        YNNaviWrapper.MatchingState ms = new YNNaviWrapper.MatchingState();
        ms.latitude = this.currentLocation2.latitude;
        ms.longitude = this.currentLocation2.longitude;
        ms.accuracy = this.currentLocation2.accuracy;
        ms.speed = this.matchingInfo.speed;
        ms.accuracy2 = this.matchingInfo.haccuracy;
        ms.status = this.attitude;
        // Several fields are reused under other names: index holds the tunnel value, distance the
        // GPS speed and order the road kind.
        ms.count = sanitizeFlag01(this.matchingInfo.parallel_status);
        ms.flag = this.matchingInfo.gps_sts;
        ms.index = this.matchingInfo.tunnel;
        ms.distance = this.matchingInfo.gps_speed;
        ms.altitude = this.matchingInfo.altitude;
        ms.order = this.matchingInfo.road_kind;

        return ms;
    }

    private void fillRegulationInfo(RegulationInfo regulationInfo, PAGID_GUIDEINFO_REGINFO regInfo)
    {
        if ((regulationInfo == null) || (regInfo == null))
            return;
        regulationInfo.distance = regInfo.distance;
        // endIndex holds the regulation length and lastDetail the regulation source. Start and end
        // points are always fresh empty objects.
        regulationInfo.endIndex = regInfo.regLength;
        regulationInfo.regStartLatitude = regInfo.regStartLatitude;
        regulationInfo.regStartLongitude = regInfo.regStartLongitude;
        regulationInfo.regEndLatitude = regInfo.regEndLatitude;
        regulationInfo.regEndLongitude = regInfo.regEndLongitude;
        regulationInfo.regCode = regInfo.regCode;
        regulationInfo.regDetailCode = regInfo.regDetailCode;
        regulationInfo.causeCode = regInfo.causeCode;
        regulationInfo.causeDetailCode = regInfo.causeDetailCode;
        regulationInfo.lastDetail = regInfo.regSource;
        regulationInfo.startPoint = new ExtraInfo();
        regulationInfo.endPoint = new ExtraInfo();
    }

    private boolean handleRegulation(PAGID_GUIDEINFO_REGINFO regInfo) {
        if(regInfo == null)
            return false;
        // A regulation at 100 m or more from a restricted source is only recorded when it can also
        // be announced (within 5000 m with exit notices on). Otherwise false is returned and
        // currentRegulation is left unchanged. Every other regulation is recorded without being
        // announced.
        if(regInfo.distance >= 100 && isRestrictedSource(regInfo.regSource) != false) {
            if(regInfo.distance <= 5000 && this.exitNoticeEnabled != false) {
                VoiceGuidanceInfo regulationInfo = toRegulationInfo(regInfo);
                if(regulationInfo != null) {
                    long l = getRequestPhraseId(YNTYPE_PHRASE.PHRASE_TRAFFICINFO_RESTRICTION, regulationInfo);
                    this.eventMap.put(l, new DistanceEvent(YNNaviWrapperEventType.Restriction));
                }
                updateRegInfo(regInfo);
                return true;
            }
            return false;
        }
        updateRegInfo(regInfo);
        return true;
    }

    private String getProbeUserId(){
        if(this.context == null)
            return null;
        try {
            SharedPreferences p = this.context.getSharedPreferences(this.context.getPackageName(), 0);
            String userId = p.getString("ProbeUserID", null);
            if(userId == null) {
                UUID uuid = UUID.randomUUID();
                long l = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
                // 11 is URL_SAFE | NO_WRAP | NO_PADDING, so the 8-byte value becomes an
                // 11-character string with no padding or line break.
                userId = Base64.encodeToString(ByteBuffer.allocate(8).putLong(l).array(), 11);
                // Stored under the package-named preferences, so the same id is reused on later
                // calls. On any failure null is returned and nothing is stored, so the next call
                // tries again.
                p.edit().putString("ProbeUserID", userId).commit();
            }
            return userId;
        }
        catch(Exception e) {
            AppLog.printInfo("プローブ", "ユーザーID生成失敗:" + e.getMessage());
        }
        return null;
    }

    private YNTYPE_PHRASE directionToPhrase(PAGID_GUIDANCE_DIRECTION_TYPE type) {
        YNTYPE_PHRASE ret = null;
        // A null type throws from the switch. Straight and any other unlisted direction give null.
        switch(type) {
            case PAGID_GUIDANCE_DIR_DIAG_LEFT_BACKWARD:
            case PAGID_GUIDANCE_DIR_LEFT:
            case PAGID_GUIDANCE_DIR_DIAG_LEFT:
                ret = YNTYPE_PHRASE.PHRASE_NOTIFY_JUNCTION_MAIN_LEFT;
                break;
            case PAGID_GUIDANCE_DIR_DIAG_RIGHT:
            case PAGID_GUIDANCE_DIR_RIGHT:
            case PAGID_GUIDANCE_DIR_DIAG_RIGHT_BACKWARD:
                ret = YNTYPE_PHRASE.PHRASE_NOTIFY_JUNCTION_MAIN_RIGHT;
                break;
        }
        return ret;
    }

    private YNMatchingStatus matchingStatusOf(int status)
    {
        YNMatchingStatus matchingStatus = YNMatchingStatus.OffRoad;
        // Only 0 maps to OnRoad; every other value gives OffRoad, and OffRoute/OnRoute are never
        // produced here.
        if (status == 0)
            matchingStatus = YNMatchingStatus.OnRoad;
        return matchingStatus;
    }

    private void pushRouteToEngines() {
        if (this.guidanceEngine == null)
            return;
        if (this.routeInfo == null) {
            AppLog.printInfo("simulation", "m_paRouteInfo = null");
            return;
        }
        // Map matching is given the raw route data, while guidance is given the whole route info.
        this.mapMatching.setRouteData(this.routeInfo.routeData);
        this.guidanceEngine.updateRouteInfo(this.routeInfo);
    }

    private void updateStopPoint(RoutePoint routePoint) {
        if(routePoint == null) {
            this.lastRerouteCheck = null;
            return;
        }
        if(isRerouteNeeded(routePoint) == false)
            return;

        // Recorded only at 60 or below and after a link change. As with the railway notice, the
        // point is kept whether or not a phrase was queued.
        if(routePoint.speed <= 60 && this.linkChanged != false) {
            if(this.bicycleModeEnabled != false) {
                long l = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_STOP_POINT);
                this.eventMap.put(l, new DistanceEvent(YNNaviWrapperEventType.StopPoint));
            }
            this.lastRerouteCheck = ((RoutePoint)routePoint.clone());
        }
    }

    private String truncateToFive(String string) {
        String ret = "";
        // Strings shorter than five characters yield "", not the string itself: "abcdefg" gives
        // "abcde", "abc" gives "".
        if(string != null && string.length() >= 5) {
            ret = string.substring(0, 5);
        }
        return ret;
    }

    private RouteHolder buildNextPoi(final PAGuidanceInfo guidanceInfo) {
        if (guidanceInfo == null)
            return null;
        if (guidanceInfo.nextPOIInfo == null)
            return null;
        // -1 means no POI ahead. Only the mesh and the start/end nodes are carried into the
        // result.
        if (guidanceInfo.nextPOIDistance == -1)
            return null;
        final RouteHolder rd = new RouteHolder();
        final PAGID_POI_INFO nextPOIInfo = guidanceInfo.nextPOIInfo;
        final int poiId = nextPOIInfo.POI_ID;
        final double latitude = nextPOIInfo.latitude;
        final double logitude = nextPOIInfo.longitude;
        rd.route = new Intersection();
        rd.route.mesh = toMeshId(guidanceInfo.nextPOIInfo.meshCode);
        rd.route.startNode = guidanceInfo.nextPOIInfo.startNode;
        rd.route.endNode = guidanceInfo.nextPOIInfo.endNode;
        return rd;
    }

    private void registerMapVerReceiver() {
        // Registers at most once and does nothing without a context.
        if(this.connectivityReceiver != null)
            return;
        if(this.context == null)
            return;
        this.connectivityReceiver = new EventReceiver();
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction("LocMapVerUpdate");
        this.context.registerReceiver(this.connectivityReceiver, this.intentFilter);
    }

    private boolean setupVoice(String phraseDir, String modelName, boolean isBicycle) {
        return initVoiceEngine(phraseDir, modelName, null, null, null, null, isBicycle);
    }

    private long getSynthesisId(String text) {
        long id = 0L;
        // 0 means nothing was queued, either because the text is null or empty or because the
        // engine is not the synthesis type.
        if(text != null && !text.equals("")) {
            if(soundEngineType() != YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS)
                return 0L;
            id = this.voiceEngine.speak(text);
        }
        return id;
    }

    private void deleteMapCache() {
        if(this.mapMatching != null)
            this.mapMatching.deleteMapData();
        if(this.guidanceEngine != null)
            this.guidanceEngine.deleteGuidanceCache();
    }

    private RegulationInfo buildRegulationInfo(PAGID_GUIDEINFO_REGINFO regInfo2) {
        if(regInfo2 == null)
            return null;
        RegulationInfo regulationInfo = new RegulationInfo();
        fillRegulationInfo(regulationInfo, regInfo2);
        return regulationInfo;
    }

    private void resetRoute() {
        this.cachedIndex = -1;
        // The list is cleared before the reference is dropped, so anyone still holding it sees it
        // empty.
        if(this.highwayPoints != null) {
            this.highwayPoints.clear();
            this.highwayPoints = null;
        }
        this.cachedRoute = null;
        this.cachedSection = null;
        this.guidanceInfo = null;
    }

    private boolean initVoiceEngine(String phraseDir, String modelName, byte[] phraseXml,
                                    byte[] guideText, byte[] dictText, byte[] accentText, boolean isBicycle) {
        if (this.voiceEngine == null)
            this.voiceEngine = new GuidanceSpeaker();
        try {
            // A speaker that is still talking is shut down and replaced rather than reinitialised
            // in place.
            if(this.voiceEngine.isSpeaking())
            {
                this.voiceEngine.shutdown();
                this.voiceEngine = null;
                this.voiceEngine = new GuidanceSpeaker();
            }

            String voiceName = (modelName == null || modelName.equals("")) ? "female" : modelName;
            TextInfo info = new TextInfo();
            // The bicycle phrase file is chosen here, and the flag set below is its inverse.
            String phraseXmlName = isBicycle ? "/phrase_bicycle.xml" : "/phrase.xml";
            setLFlag(!isBicycle);
            info.label = phraseDir + phraseXmlName;
            info.reading = voiceName;
            info.pronunciation = phraseDir;
            // When initialized2 is false the engine is built from the byte arrays, which
            // setupVoice passes as null.
            if (this.initialized2)
                this.voiceEngine.initialize(info, this.context, this);
            else
                this.voiceEngine.initializeFromBytes(info, this.context, this, phraseXml, guideText, dictText, accentText);
        } catch (Exception e) {
            // On failure the speaker is dropped and the guidance engine's own voice is left as it
            // was.
            this.voiceEngine = null;
            AppLog.printInfo("ERROR", "音声エンジン初期化エラー");
            return false;
        }
        // From here on phrases are spoken by this speaker, not by the guidance engine.
        this.guidanceEngine.disableVoiceGuidance();
        this.voiceEngine.setAudioEnabled(true);
        // Once the first fix has passed, a new speaker starts muted.
        if (!this.firstFix)
            this.voiceEngine.setSpeakerMuted(true);
        return true;
    }

    private void handleGuidanceRegulation(PAGuidanceInfo guidanceInfo) {
        if (soundEngineType() == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE)
            return;
        if (guidanceInfo == null)
            return;
        if ((guidanceInfo.nextJamInfo == null) && (guidanceInfo.nextRegInfo == null))
            return;
        // Announce whichever of the next regulation and the next jam comes first
        if (guidanceInfo.nextRegInfo == null) {
            if (isJamChanged(guidanceInfo.nextJamInfo))
                handleJamInfo(guidanceInfo.nextJamInfo);
            return;
        } else if (guidanceInfo.nextJamInfo == null) {
            if (isRegChanged(currentRegulation, guidanceInfo.nextRegInfo))
                handleRegulation(guidanceInfo.nextRegInfo);
            return;
        } else {
            // On equal distances the regulation wins. At most one announcement is made per call;
            // the other item is only tried when the first has not changed.
            if (guidanceInfo.nextRegInfo.distance <= guidanceInfo.nextJamInfo.distance) {
                if (isRegChanged(currentRegulation, guidanceInfo.nextRegInfo)) {
                    handleRegulation(guidanceInfo.nextRegInfo);
                } else if (isJamChanged(guidanceInfo.nextJamInfo)) {
                    handleJamInfo(guidanceInfo.nextJamInfo);
                }
                return;
            } else {
                if (isJamChanged(guidanceInfo.nextJamInfo)) {
                    handleJamInfo(guidanceInfo.nextJamInfo);
                } else if (isRegChanged(currentRegulation, guidanceInfo.nextRegInfo)) {
                    handleRegulation(guidanceInfo.nextRegInfo);
                }
                return;
            }
        }
    }

    private void deleteMapCacheAsync() {
        try {
            new Thread(
                    new Runnable() {

                        @Override
                        public void run() {
                            deleteMapCache();
                        }
                    }
            ).start();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.printInfo("ERROR", "MapVerUpdate：deleteMapCacheDataStart");
        }

    }

    private YNNaviWrapper.RouteData buildRouteSummary(PARouteInfo info) {
        if (info == null)
            return null;
        YNNaviWrapper.RouteData routeData = new YNNaviWrapper.RouteData();
        routeData.isHighway = hasSpecialCrossing(info);
        // Field names do not match their sources. distance holds the full toll, jamDistance the
        // total distance and endIndex the fuel consumption. Readers of RouteData depend on this
        // mapping.
        routeData.    etcToll = info.tollEtc;
        routeData.distance = info.tollFull;
        routeData.    jamDistance = info.totalDistance;
        routeData.    totalTime = info.totalTime;
        routeData.    carbonDioxide = info.getCarbonDioxide();
        routeData.    endIndex = info.getFuelConsumption();
        routeData.    guidePoints = parseGuideList(info.routeData);
        routeData.     points = getCrossPoints(info);
        routeData.    segments = buildRoutePoints(info);
        if (info.routeJam != null)
            routeData.jamList = parseJamInfo(info.routeJam);
        return routeData;
    }

    private void clearNextRegulation() {
        this.hasGuidance = false;
        this.nextRegulation = null;
    }

    private void updateZone30(int zone30Status) {
        if (zone30Status != 0) {
            // Only an OUT to IN transition is announced, so starting inside a zone (state NONE) is
            // silent.
            if (this.zone30State == Zone30State.Zone30_OUT && this.zone30InNoticeEnabled) {
                long l = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_ZONE30_IN);
                // With no phrase id the state stays OUT, so the entry notice is tried again on the
                // next update.
                if (l == 0L)
                    return;
                this.eventMap.put(l, new DistanceEvent(YNNaviWrapperEventType.Zone30IN));
            }
            this.zone30State = Zone30State.Zone30_IN;
        } else {
            // Likewise only IN to OUT is announced, never NONE to OUT.
            if (this.zone30State == Zone30State.Zone30_IN && this.zone30OutNoticeEnabled) {
                long l = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_ZONE30_OUT);
                this.eventMap.put(l, new DistanceEvent(YNNaviWrapperEventType.Zone30OUT));
            }
            this.zone30State = Zone30State.Zone30_OUT;
        }
    }

    private NowPositionInfo buildNowPositionInfo(PAGuidanceInfo info) {
        if (info != null && info.nowPosExtInfo != null) {
            NowPositionInfo nowPositionInfo = new NowPositionInfo();
            PAGID_NOWEXTINFO nowPosExtInfo = info.nowPosExtInfo;
            if (nowPosExtInfo.zone30Status != 0) {
                nowPositionInfo.inZone30 = true;
            } else {
                nowPositionInfo.inZone30 = false;
            }
            nowPositionInfo.limitSpeed = nowPosExtInfo.limitSpeed;
            return nowPositionInfo;
        }
        return null;
    }

    // Reads the offset table of jam records from a little-endian buffer
    private List<JamInfo2> parseJamInfo(byte[] infoBytes) {
        if(infoBytes == null)
            return null;
        ByteBuffer buffer = ByteBuffer.wrap(infoBytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).position(0);
        int count = buffer.getInt();
        if(count == 0)
            return null;

        List<YNNaviWrapper.JamInfo2> jamList = new ArrayList<YNNaviWrapper.JamInfo2>();
        for (int i = 0; i < count; i++) {
            ((Buffer) buffer).position(i * 4 + 4);
            int recordOffset = buffer.getInt();
            YNNaviWrapper.JamInfo2 jam = new JamInfo2();
            ((Buffer) buffer).position(recordOffset * 4);
            int bvalue = buffer.getInt();
            jam.category = (bvalue & 0x30) >> 4;
            // Records with an unknown category, and records with no points, are dropped rather
            // than returned with empty fields.
            if(!isValidLevel(jam.category))
                continue;

            jam.level = bvalue & 3;
            int value = buffer.getInt();
            if(value != 0) {
                jam.points = new ArrayList<YNNaviWrapper.Coordinate>();
                for(int j = 0; j < value; j++) {
                    YNNaviWrapper.Coordinate coordinate = new YNNaviWrapper.Coordinate();
                    coordinate.longitude = readCoordinate(buffer);
                    coordinate.latitude = readCoordinate(buffer);
                    jam.points.add(coordinate);
                }

                jamList.add(jam);
            }
        }

        // Callers get null, never an empty list, when the buffer yields no usable jam.
        return (jamList.size() != 0) ? jamList : null;
    }

    private void resetPaused() {
        this.matchingEnabled = false;
    }
}
