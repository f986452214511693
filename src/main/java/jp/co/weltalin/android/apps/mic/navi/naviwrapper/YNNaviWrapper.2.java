package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import android.content.IntentFilter;

import app.navi.bridge.FlagState;
import app.navi.bridge.GeoBox;
import app.navi.bridge.GuidanceBuffer;
import app.navi.bridge.Intersection;
import bridge.RouteData;
import app.navi.bridge.RouteHolder;
import app.navi.bridge.RouteHolderWrapper;
import app.navi.bridge.RoutePoint;
import route.etcgate.EtcOnlyGate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.PARoutePoint;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_LOCATION;
import jp.co.garmeno.pagidctrl.struct.PAGID_POINTINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.pagidctrl.struct.PAGID_SECTIONINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_SPEEDINFO;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.garmeno.patrfsrvr.struct.PATRF_REQUEST;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_DIRECTION;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import navi.voice.GuidanceSpeaker;
import navi.voice.SpeechListener;
import navi.voice.VoiceGuidanceInfo;

public final class YNNaviWrapper
    implements
        PAGuidanceEngine.PAGuidanceEngineListener,
        PAMapMatching.PAMapMatchingListener,
        PARouteCalcConnection.PARouteCalcConnectionListener,
        PATrafficConnectionListener,
        SpeechListener {

    private static final NaviEvent unknownEvent = new NaviEvent(YNNaviWrapperEventType.Unknown);
    private static YNNaviWrapper instance = null;
    private InitializedListener initListener;
    private NaviCallback callback = null;
    private PAMapMatching mapMatching = null;
    private PARouteCalcConnection routeCalc = null;
    private GuidanceSpeaker voiceEngine = null;
    private PATrafficConnection trafficConnection = null;
    private EtcOnlyGate highwayNameChecker = null;
    private YNGuidanceStatus guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    private int attitude = 0;
    private int passCount = 0;
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    private final GeoBox currentLocation2 = new GeoBox();
    private GeoBox endPoint = null;
    private YNMatchingStatus matchingStatus = YNMatchingStatus.OffRoad;
    private boolean matchingEnabled = false;
    private boolean guidanceFlagB = false;
    private YN_SOUND_ENGINE_TYPE soundEngineType = YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE;
    private boolean laneNoticeEnabled = true;
    private boolean guidanceEnabled = true;
    private boolean jamEnabled = true;
    private boolean branchNoticeEnabled = true;
    private PARouteInfo routeInfo = null;
    private PARouteInfo routeInfo2 = null;
    private PAGuidanceInfo guidanceInfo = null;
    private boolean announced = false;
    private boolean hasJam = false;
    private boolean guidanceStarted = false;
    /**
     * -1 means no guide point has been cached yet.
     */
    private int cachedIndex = -1;
    private YNTYPE_PHRASE currentPhrase = null;
    private RegulationInfo nextRegulation = null;
    /**
     * Besides the announce distance, this value is sent as the traffic request interval in
     * seconds.
     */
    private int announceDistance = 300;
    private boolean trafficStarted = false;
    private boolean hasGuidance = false;
    private int offRoadLimitMs = 600;
    private Zone30State zone30State = Zone30State.Zone30_NONE;
    private GuidanceBuffer guidanceBuffer = new GuidanceBuffer();
    private int countA = 0;
    private int countB = 0;
    private int countC = 0;
    private int countD = 0;
    private ArrayList<Coordinate2> candidateLinks = null;
    private ArrayList<Coordinate2> lastCandidateLinks = null;
    private boolean regulationFilterOn = true;
    /**
     * The accuracy level is expected to be 1 or 2. It selects the jam sources, sound modes and
     * traffic request type.
     */
    private int accuracyLevel = 2;
    private boolean routeCalcStarted = false;
    private List<GuidanceEntry> guidanceList = new ArrayList<>();
    private IntentFilter intentFilter = null;
    /**
     * Keys are phrase ids from the phrase-id getters. A second put with the same id replaces the
     * earlier event.
     */
    private final HashMap<Long, NaviEvent> eventMap = new HashMap<>();
    private boolean dataLoaded = false;
    private boolean logEnabled = false;
    private ScheduledExecutorService scheduler = null;
    private GeoBox lastLocation = null;
    private long lastEventTime = 0L;
    private boolean initialized2 = false;

    public static interface InitializedListener {
        public abstract void onInitialized();
    }

    // 999999.0 marks an unset coordinate
    public static class RegulationInfo implements Cloneable {
        public int distance = 0;
        public int kind = 0;
        public double startLatitude = 999999.0;
        public double startLongitude = 999999.0;
        public double endLatitude = 999999.0;
        public double endLongitude = 999999.0;
        /**
         * -1 marks unset indexes, times and day of week.
         */
        public int startIndex = -1;
        public int endIndex = -1;
        public int startTime = -1;
        public int endTime = -1;
        public int dayOfWeek = -1;
        public YNNaviWrapper.ExtraInfo startInfo = null;
        public YNNaviWrapper.ExtraInfo endInfo = null;

        /**
         * Object.clone copies fields shallowly, so startInfo and endInfo are shared with the copy.
         * This class implements Cloneable, so the catch is not reached here.
         */
        public Object clone() {
            Object obj = null;
            try {
                obj = super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return obj;
        }
    }

    public static class RouteDistanceInfo {
        public int totalDistance = 0;
        public int sectionCount = 0;
        public int[] sectionDistances = null;
    }

    public static class RouteTimeInfo {
        public int totalTime = 0;
        public int sectionCount = 0;
        public int[] sectionTimes = null;
    }

    public static class GuidanceSnapshot {
        public GuidePoint2 nextPoint = null;
        public GuidePoint2 subNextPoint = null;
        public HighwayGuideResult highwayGuide = null;
        public List<RegulationInfo> regulations = null;
        public List<JamInfo> jams = null;
        public List<RoutePoint> tunnels = null;
        public RouteHolder routeHolder = null;
        public ArrayList<Intersection> intersections = null;
        public FlagState zone30Flag = null;
        public RoutePoint railway = null;
        public RoutePoint stop = null;
        public RouteData zone30Point = null;
        public RouteHolderWrapper speedInfo = null;
    }

    public static class Coordinate2 {
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public int pointType = 0;
        public int index = 0;
        public double distance = 0.0d;
    }

    /**
     * -1 marks unknown speed, direction, accuracy, altitude, tunnel and link index.
     */
    public static class MatchingState {
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public double speed = -1.0;
        public double direction = -1.0;
        public double accuracy = -1.0;
        public int gpsStatus = 0;
        public int roadType = 0;
        public int linkType = 0;
        public int tunnel = -1;
        public double altitude = -1.0;
        public double routeDistance = 999999.0;
        public int linkIndex = -1;
    }

    public enum YNMatchingStatus {
        OffRoad,
        OnRoad,
        OffRoute,
        OnRoute;
    }

    /**
     * The reroute flag is cleared before matching. Codes 26, 101, 8 and 9 give no phrase, and code
     * 10 needs highwayNameChecker to be set. Codes without a phrase of their own fall back to the
     * intersection phrases.
     */
    private YNTYPE_PHRASE toCrossPhrase(int crossCode, PAGuidanceInfo info) {
        int cross = clearRerouteFlag(crossCode);
        YNTYPE_PHRASE phrase = null;
        if (cross != 23) {
            if (cross == 26 || cross == 101) {
                return null;
            }
            switch (cross) {
                case 8:
                case 9:
                    return null;
                case 10:
                    if (highwayNameChecker.containsName(info.nextPointCrossName)) {
                        phrase = YNTYPE_PHRASE.PHRASE_NOTIFY_ENTER_HIGHWAY_ETC_ONLY;
                    } else {
                        phrase = YNTYPE_PHRASE.PHRASE_NOTIFY_ENTER_HIGHWAY;
                    }
                    break;
                case 11:
                    phrase = YNTYPE_PHRASE.PHRASE_NOTIFY_EXIT_HIGHWAY;
                    break;
            }
        } else {
            phrase = YNTYPE_PHRASE.PHRASE_NOTIFY_GATE_MAIN;
        }
        if (phrase != null) {
            return phrase;
        }
        if (isPointVisible(cross, info.hwyFlag)) {
            return YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION_HIGHWAY;
        }
        return YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION;
    }

    /**
     * False tells the caller that the location was not forwarded.
     */
    private boolean setTrafficLocation(double latitude, double longitude) {
        if (!trafficStarted) {
            return false;
        }
        if (trafficConnection == null) {
            return false;
        }
        trafficConnection.setLocation(latitude, longitude);
        return true;
    }

    /**
     * Synthesis is reported only while it is actually speaking. Otherwise the result is NONE even
     * when synthesis is configured.
     */
    private YN_SOUND_ENGINE_TYPE activeSoundEngine() {
        if (soundEngineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS
                && voiceEngine != null
                && voiceEngine.isSpeaking()) {
            return soundEngineType;
        }
        return YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE;
    }

    /**
     * A null or empty list gives null. If every entry is straight, the straight phrase is returned
     * and out is not written. A single entry must be the non-straight one, so lastNonStraight is
     * set there. With several entries, road names are merged and the direction becomes unknown; if
     * merging fails the result is null.
     */
    private YNTYPE_PHRASE tunnelPhrase(List<VoiceGuidanceInfo> list, VoiceGuidanceInfo out) {
        if (list != null && list.size() != 0) {
            VoiceGuidanceInfo lastNonStraight = null;
            int nonStraightCount = 0;
            int size = list.size();
            for (int j = 0; j < size; j++) {
                VoiceGuidanceInfo item = list.get(j);
                if (item.direction != YNTYPE_DIRECTION.DIRECTION_STRAIGHT) {
                    lastNonStraight = item.clone();
                    nonStraightCount++;
                }
            }
            if (nonStraightCount == 0) {
                return YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION_STRAIGHT;
            }
            if (size == 1) {
                lastNonStraight.copyTo(out);
                return YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION;
            }
            if (mergeRoadNames(list, out)) {
                out.direction = YNTYPE_DIRECTION.DIRECTION_UNKNOWN;
                out.distance = lastNonStraight.distance;
                return YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION;
            }
            return null;
        }
        return null;
    }

    private RouteHolderWrapper toSpeedInfo(PAGID_SPEEDINFO speedinfo) {
        if (speedinfo == null) {
            return null;
        }
        if (speedinfo.latitude == 999999.0d || speedinfo.longitude == 999999.0d) {
            return null;
        }
        RouteHolderWrapper wrapper = new RouteHolderWrapper();
        wrapper.data = new RouteData();
        return wrapper;
    }

    /**
     * Source 1 is always accepted. Source 2 is accepted only at accuracy level 2, and source 0
     * only at level 1.
     */
    private boolean isJamSourceEnabled(int source) {
        if (source == 1) {
            return true;
        }
        if (accuracyLevel == 2 && source == 2) {
            return true;
        }
        return accuracyLevel == 1 && source == 0;
    }

    /**
     * Tunnel states other than 1 or 0 leave both flags unchanged, so the previous tunnel flag
     * persists.
     */
    private void applyTunnelState(PAGuidanceInfo info, MatchingState state) {
        if (info == null || state == null) {
            return;
        }
        int tunnelState = getTunnelState(info);
        if (tunnelState == 1) {
            state.tunnel = 1;
            matchingInfo.tunnel = 1;
        } else if (tunnelState == 0) {
            state.tunnel = 0;
            matchingInfo.tunnel = 0;
        }
    }

    /**
     * This fires once inside the 60–150 m window. For example, 200 does nothing and 120 queues the
     * event. After that, announced keeps it from repeating.
     */
    private void checkAroundGoal(int distance) {
        if (announced) {
            return;
        }
        if (distance <= 150 && distance >= 60) {
            long id = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_AROUND_GOAL);
            eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.AroundGoal));
            announced = true;
        }
    }

    // Accumulates distance and time per route section, splitting the route at via points.
    private boolean fillRouteTotals(PARouteInfo info, RouteDistanceInfo distInfo, RouteTimeInfo timeInfo) {
        if (info == null || distInfo == null || timeInfo == null) {
            return false;
        }
        new PARoutePoint();
        int[] distTotals = {0, 0, 0, 0, 0};
        int[] timeTotals = {0, 0, 0, 0, 0};
        int pointNum = info.getPointNum();
        int segment = 0;
        for (int i = 0; i < pointNum; i++) {
            PARoutePoint point = info.getPointAtIndex(i);
            int idx = segment;
            distTotals[idx] = distTotals[idx] + point.sectionDistance;
            timeTotals[idx] = timeTotals[idx] + point.sectionTime;
            // Cross type 8 marks a via point. The running totals are copied into the next slot, so
            // each slot is cumulative from the start, not per section. With section distances 100,
            // 200 (via) and 300, slot 0 ends at 300 and slot 1 at 600.
            if (clearRerouteFlag(point.crossType) == 8) {
                if (idx == 5) {
                    return false;
                }
                segment = idx + 1;
                distTotals[segment] = distTotals[idx];
                timeTotals[segment] = timeTotals[idx];
            } else {
                segment = idx;
            }
        }
        // The last open slot leads to the destination and is zeroed. It is also left out of
        // sectionCount. In the example above the result is sectionCount 1 and sectionDistances[0]
        // = 300; the full length comes from info.totalDistance.
        distTotals[segment] = 0;
        timeTotals[segment] = 0;
        RouteDistanceInfo distOut = distInfo;
        distOut.sectionCount = segment;
        timeInfo.sectionCount = segment;
        distOut.totalDistance = info.totalDistance;
        distOut.sectionDistances = distTotals;
        timeInfo.totalTime = info.totalTime;
        timeInfo.sectionTimes = timeTotals;
        return true;
    }

    /**
     * The mode is accepted only when it pairs with the accuracy level: mode 1 with level 2, or
     * mode 0 with level 1.
     */
    private boolean matchesSoundMode(int mode) {
        if (accuracyLevel == 2 && mode == 1) {
            return true;
        }
        return accuracyLevel == 1 && mode == 0;
    }

    /**
     * hasJam works as a latch for the via-point notice. Leaving the 60–150 m window resets it, so
     * the next via point can fire. For example, 100 queues the event, 110 does nothing and 200
     * re-arms it.
     */
    private void checkAroundViaPoint(int distance) {
        if (distance <= 150 && distance >= 60) {
            if (!hasJam) {
                long id = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_AROUND_VIA_POINT);
                eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.AroundViaPoint));
                hasJam = true;
                return;
            }
            return;
        }
        hasJam = false;
    }

    /**
     * Only the first entry that passes matchesGuidanceRule decides the result. A null entry or one
     * 30000 m or more away ends the scan with false. The method returns true only when a route
     * calculation was started.
     */
    private boolean checkRegulations(List<RegulationInfo> list) {
        boolean started = false;
        if (list == null) {
            nextRegulation = null;
            return false;
        }
        int size = list.size();
        if (size == 0) {
            nextRegulation = null;
            return false;
        }
        for (int i = 0; i < size; i++) {
            RegulationInfo reg = list.get(i);
            if (reg == null) {
                return false;
            }
            if (reg.distance >= 30000) {
                return false;
            }
            if (!matchesGuidanceRule(reg)) {
                continue;
            }
            if (isRegDiffer(nextRegulation, reg)) {
                // Regulations closer than 50 m are recorded without recalculating, so they are not
                // acted on again.
                if (reg.distance < 50) {
                    nextRegulation = (RegulationInfo) reg.clone();
                    return false;
                } else if (!isLocationReliable() && !logEnabled) {
                    return false;
                } else if (!matchingEnabled && !guidanceFlagB) {
                    hasGuidance = true;
                    startRouteCalc(false);
                    nextRegulation = (RegulationInfo) reg.clone();
                    started = true;
                }
            }
            break;
        }
        return started;
    }

    private RouteData toRouteData(PAGID_POINTINFO pointinfo) {
        if (pointinfo == null) {
            return null;
        }
        if (pointinfo.latitude == 999999.0d || pointinfo.longitude == 999999.0d) {
            return null;
        }
        return new RouteData();
    }

    /**
     * Level 1 selects request type 4099 and any other level selects 4144. Received data is held
     * for 1800 seconds.
     */
    private PATRF_REQUEST buildTrafficRequest() {
        PATRF_REQUEST request = new PATRF_REQUEST();
        int requestType = accuracyLevel == 1 ? 4099 : 4144;
        request.requestType = requestType;
        request.infoJam = 12;
        request.requestArea = 9;
        request.intervalSec = announceDistance;
        request.holdSec = 1800;
        return request;
    }

    /**
     * Jams under 500 m, or from a source that the current accuracy level ignores, are stored
     * without an announcement. Jams beyond 5000 m, or any jam while branch notices are off, are
     * neither stored nor announced.
     */
    private boolean handleJamInfo(PAGID_GUIDEINFO_JAMINFO jaminfo) {
        if (jaminfo != null && (jaminfo.distance < 500 || !isJamSourceEnabled(jaminfo.jamSource))) {
            updateJamInfo(jaminfo);
            return true;
        }
        if (jaminfo == null || jaminfo.distance > 5000 || !branchNoticeEnabled) {
            return false;
        }
        VoiceGuidanceInfo vgi = toJamInfo(jaminfo);
        if (vgi != null) {
            long id = getRequestPhraseId(YNTYPE_PHRASE.PHRASE_TRAFFICINFO_JAM_DISTANCE, vgi);
            eventMap.put(Long.valueOf(id), new NaviEvent(YNNaviWrapperEventType.Jam));
        }
        updateJamInfo(jaminfo);
        return true;
    }

    private RoutePoint toSectionPoint(PAGID_SECTIONINFO sectioninfo) {
        if (sectioninfo == null) {
            return null;
        }
        // A section is dropped only when both ends lack coordinates. One known end is enough, and
        // the other end keeps 999999.0.
        if ((sectioninfo.startLatitude == 999999.0d || sectioninfo.startLongitude == 999999.0d)
                && (sectioninfo.endLatitude == 999999.0d || sectioninfo.endLongitude == 999999.0d)) {
            return null;
        }
        RoutePoint out = new RoutePoint();
        out.index = sectioninfo.index;
        out.startDistance = sectioninfo.startDistance;
        out.startLatitude = sectioninfo.startLatitude;
        out.startLongitude = sectioninfo.startLongitude;
        out.endDistance = sectioninfo.endDistance;
        out.endLatitude = sectioninfo.endLatitude;
        out.endLongitude = sectioninfo.endLongitude;
        out.delta = calcDelta(out.startDistance, out.endDistance);
        return out;
    }

    private List<RoutePoint> tunnelPoints(PARouteInfo info, PAGuidanceInfo guidance) {
        if (guidance == null) {
            return null;
        }
        PAGID_SECTIONINFO tunnelInfo = guidance.nextTunnelInfo;
        if (tunnelInfo == null) {
            return null;
        }
        RoutePoint point = toSectionPoint(tunnelInfo);
        if (point == null) {
            return null;
        }
        List<RoutePoint> list = new ArrayList<>();
        // When the route does not know this tunnel index, the guidance tunnel is returned alone
        // with its own delta.
        if (info == null || point.index >= info.getTunnelInfoNum()) {
            list.add(point);
            return list;
        }
        PAGID_SECTIONINFO routeTunnel = info.getTunnelInfoAtIndex(point.index);
        point.delta = calcDelta(routeTunnel.startDistance, routeTunnel.endDistance);
        list.add(point);
        int remaining = getRemainingDistance(info, guidance);
        if (remaining == -1) {
            return list;
        }
        // Later tunnels have their distances reduced by the remaining distance; -1 distances are
        // kept as they are. With remaining 1200, a start distance of 5000 becomes 3800. The list
        // stops at the first tunnel without coordinates.
        for (int i = guidance.nextTunnelInfo.index + 1; i < info.getTunnelInfoNum(); i++) {
            PAGID_SECTIONINFO tunnel = info.getTunnelInfoAtIndex(i);
            RoutePoint section = toSectionPoint(tunnel);
            if (section == null) {
                break;
            }
            if (section.startDistance != -1) {
                section.startDistance -= remaining;
            }
            if (section.endDistance != -1) {
                section.endDistance -= remaining;
            }
            list.add(section);
        }
        return list;
    }

    /**
     * There is no latch here. Every update under 310 m puts the event again, replacing any entry
     * with the same phrase id.
     */
    private void checkJuncture(int distance) {
        if (distance < 310 && guidanceEnabled) {
            long id = getSynthesisPhraseId(currentPhrase);
            eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.Juncture));
            guidanceStarted = true;
        }
    }

    /**
     * Null and unrecognised route types fall back to FREEROAD.
     */
    private String normalizeRoadType(String type) {
        if (type == null) {
            return "FREEROAD";
        }
        if (type.equals("FREEROAD")) {
            return type;
        }
        if (type.equals("TOLLROAD")) {
            return type;
        }
        if (type.equals("DISTANCE")) {
            return type;
        }
        if (type.equals("RECOMMEND")) {
            return type;
        }
        if (type.equals("HWYNOUSE")) {
            return type;
        }
        if (type.equals("CITYHWYNOUSE")) {
            return type;
        }
        if (type.equals("DIST4BIKE")) {
            return type;
        }
        if (type.equals("FLATROAD")) {
            return type;
        }
        return "FREEROAD";
    }

    /**
     * The list stops at the first tunnel without coordinates. An empty result is returned as null,
     * not as an empty list.
     */
    private List<RoutePoint> tunnelPointList(PARouteInfo info) {
        if (info == null || info.getTunnelInfoNum() == 0) {
            return null;
        }
        List<RoutePoint> list = new ArrayList<>();
        for (int i = 0; i < info.getTunnelInfoNum(); i++) {
            RoutePoint point = toSectionPoint(info.getTunnelInfoAtIndex(i));
            if (point == null) {
                break;
            }
            list.add(point);
        }
        if (list.size() == 0) {
            return null;
        }
        return list;
    }

    private void handleEngineUpdate(PAGuidanceEngine engine) {
        if (engine == null) {
            return;
        }
        // Engine updates are handled only during route guidance.
        if (guidanceStatus != YNGuidanceStatus.RouteGuide) {
            return;
        }
        guidanceInfo = engine.getGuidanceInfo();
        PAGuidanceInfo subGuidanceInfo = engine.getSubGuidanceInfo();
        PAGID_LOCATION routeMatchingLocation = engine.getRouteMatchingLocation();
        if (routeMatchingLocation != null
                && guidanceInfo != null
                && subGuidanceInfo != null) {
            currentLocation2.longitude = routeMatchingLocation.longitude;
            currentLocation2.latitude = routeMatchingLocation.latitude;
            currentLocation2.accuracy = routeMatchingLocation.direction;
            if (!logEnabled) {
                endPoint.longitude = routeMatchingLocation.longitude;
                endPoint.latitude = routeMatchingLocation.latitude;
                endPoint.accuracy = routeMatchingLocation.direction;
            }
            if (true == guidanceInfo.hwyFlag) {
                // The toll kind is pushed to map matching only when the highway state changes
                // (attitude 1 for highway, 2 otherwise). It is not pushed when a start point
                // exists or in log mode.
                if (!hasStartPoint() && !logEnabled && attitude != 1) {
                    mapMatching.setTollKind(guidanceInfo.hwyFlag);
                }
                attitude = 1;
            } else {
                if (!hasStartPoint() && !logEnabled && attitude != 2) {
                    mapMatching.setTollKind(guidanceInfo.hwyFlag);
                }
                attitude = 2;
            }
            // A stored pass count above the engine's passNum starts via-point handling. Candidate
            // links are dropped from the front until their number equals travelTime.passNum, and
            // onArrival fires once per dropped link.
            if (passCount > guidanceInfo.travelDistance.passNum) {
                if (candidateLinks == null || candidateLinks.size() <= 0) {
                    // This return and the one below for a missing routeCalc leave the method
                    // entirely. That skips the snapshot, the callbacks and the probe location for
                    // this update.
                    return;
                }
                if (guidanceInfo.travelTime != null) {
                    while (guidanceInfo.travelTime.passNum < candidateLinks.size() && candidateLinks.size() > 0) {
                        candidateLinks.remove(0);
                        if (callback != null) {
                            callback.onArrival();
                        }
                    }
                }
                passCount = guidanceInfo.travelDistance.passNum;
                // The transit-point phrase is suppressed inside a tunnel and while gps_sts is 2.
                if (getTunnelState(guidanceInfo) != 1 && matchingInfo.gps_sts != 2) {
                    long transitId = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_TRANSITPOINT);
                    eventMap.put(transitId, new NaviEvent(YNNaviWrapperEventType.TransitPointPass));
                }
                PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
                fillStartPoint(request);
                if (routeCalc == null) {
                    return;
                }
                routeCalc.setRouteRequest(request);
            } else {
                passCount = guidanceInfo.travelDistance.passNum;
                int crossCode = clearRerouteFlag(guidanceInfo.nextPointCrossType);
                // When the next point is a via point, queued speech is cleared so that older
                // prompts are not spoken after it.
                if (8 == crossCode) {
                    if (voiceEngine != null && voiceEngine.isSpeaking()) {
                        voiceEngine.clearQueues();
                    }
                }
            }
            updateStartLocation(false);
            routeCalc.setRteTrfStartPos(guidanceInfo.travelDistance.destinationDistance);
            matchingStatus = YNMatchingStatus.OnRoute;
            MatchingState info = buildMatchingState();
            applyTunnelState(guidanceInfo, info);
            callback.onLaneInfo(info);
            GuidanceSnapshot snapshot = new GuidanceSnapshot();
            // A sub next point is reported only when it differs from the main next point.
            if (guidanceInfo.nextPointIndex != subGuidanceInfo.nextPointIndex) {
                snapshot.subNextPoint = toGuidePoint(subGuidanceInfo);
            }
            snapshot.nextPoint = toGuidePoint(guidanceInfo);
            snapshot.highwayGuide = buildHighwayInfo(guidanceInfo, subGuidanceInfo);
            findNextSection(guidanceInfo);
            snapshot.regulations = buildRegulationList(routeInfo2, guidanceInfo);
            snapshot.jams = buildJamList(routeInfo2, guidanceInfo);
            snapshot.tunnels = tunnelPoints(routeInfo, guidanceInfo);
            getRemainingDistance(routeInfo, guidanceInfo);
            snapshot.zone30Flag = buildZone30Info(guidanceInfo);
            snapshot.railway = toSectionPoint(guidanceInfo.nextRailwayInfo);
            snapshot.stop = toSectionPoint(guidanceInfo.nextStopInfo);
            updateLinkFix(snapshot.stop);
            snapshot.zone30Point = toRouteData(guidanceInfo.nextZone30Info);
            snapshot.speedInfo = toSpeedInfo(guidanceInfo.nextSpeedInfo);
            callback.onNaviStatus(snapshot);
            boolean wasLoaded = dataLoaded;
            updateGuidance(guidanceInfo, subGuidanceInfo, snapshot);
            if (isTrafficOrJam() && regulationFilterOn) {
                checkRegulations(snapshot.regulations);
            }
            // cachedIndex follows the next guide point only outside tunnels and while gps_sts is
            // not 2. Otherwise the old index is kept.
            if (cachedIndex != guidanceInfo.nextPointIndex) {
                if (matchingInfo.tunnel != 1 && matchingInfo.gps_sts != 2) {
                    cachedIndex = guidanceInfo.nextPointIndex;
                }
            }
        }
        // The probe location is sent even when the engine returned incomplete guidance data. In
        // that case guidanceInfo may be null.
        if (!logEnabled) {
            sendProbeLocation(matchingInfo, guidanceInfo);
        }
    }

}
