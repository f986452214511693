package jp.co.weltalin.android.apps.mic.navi.naviwrapper;
import android.content.Context;
import android.text.TextUtils;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import app.navi.bridge.GeoBox;
import app.navi.bridge.Intersection;
import app.navi.bridge.RoutePoint;
import navi.voice.GuidanceSpeaker;
import navi.voice.SpeechListener;
import navi.voice.VoiceGuidanceInfo;
import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.PARoutePoint;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.struct.PAGID_ADF_LINK;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_POINT;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;

public final class YNNaviWrapper implements PAGuidanceEngine.PAGuidanceEngineListener, PAMapMatching.PAMapMatchingListener, PARouteCalcConnection.PARouteCalcConnectionListener, PATrafficConnectionListener, SpeechListener {
    private PAMapMatching mapMatching = null;
    private PARouteCalcConnection routeCalc = null;
    private GuidanceSpeaker voiceEngine = null;

    private int attitude = 0;
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();

    private final GeoBox currentLocation2 = new GeoBox();

    private boolean laneNoticeEnabled = true;
    private boolean guidanceEnabled = true;
    private boolean mainJunctureNoticeEnabled = true;
    private boolean exitNoticeEnabled = true;
    private boolean branchNoticeEnabled = true;
    private boolean autoZoomEnabled = true;

    private boolean limitSpeedNoticeEnabled = false;

    private RouteData routeData = null;
    private List<RouteSection> highwayPoints = null;
    private RouteSection cachedRoute = null;

    private boolean guidanceStarted = false;
    private int lastDirectionIndex = -1;
    private YNTYPE_PHRASE currentPhrase = null;
    private int currentSpeedLimit = -1;
    private int currentLinkKind = -1;

    private boolean hasGuidance = false;
    private int guidanceMode = 0;
    private int distanceThreshold = 2000;
    private boolean guidanceActive = false;
    private String zone30Name = "";

    private int useSmartIc = 0;
    private int jamEnable = 0;
    private int regEnable = 0;
    private int trafficSource = 0;
    private int intervalSec = 0;

    private ArrayList<Coordinate2> candidateLinks = null;
    private ArrayList<Coordinate2> lastCandidateLinks = null;
    private Coordinate2 goalPoint = null;
    private int useMultipleRoute = 1;
    private int trafficRegulation = 1;
    private int carType = 8389631;
    private double startRange = 0.0d;
    private String conditionString = "";
    private int accuracyLevel = 2;
    private int lastIndex = 0;

    private List<RouteData> guidanceList = new ArrayList<>();
    private EventReceiver connectivityReceiver = null;

    private final HashMap<Long, NaviEvent> eventMap = new HashMap<>();
    private boolean logEnabled = false;
    private ScheduledExecutorService scheduler = null;
    private long lastEventTime = 0;

    private static final NaviEvent unknownEvent = new NaviEvent(YNNaviWrapperEventType.Unknown);

    private static YNNaviWrapper instance = null;

    private enum HighwayNodeType { HwyFacility, HwyPassPoint, HwyIn, HwyExit, HwyStart, HwyNone }

    public interface InitializedListener {
        void onInitialized();
    }

    public static class Coordinate2 {
        /**
         * 999999.0 marks an unset coordinate. fillRouteRequest tests for it before using the
         * values.
         */
        public double latitude = 999999.0d;
        public double longitude = 999999.0d;
        public int attitude = 0;
        public int attitudeFlags = 0;
        public double distance = 0.0d;
    }

    public static class RouteConfig implements Cloneable {
        public Coordinate2 origin = null;
        public Coordinate2 destination = null;
        public Coordinate2[] jamPoints = null;
        public boolean useSmartIc = false;
        public int jamEnable = 0;
        public int priority = 0;
        public int jamEnable2 = 0;
        public int calcType = 1;
        public int carType = 8389631;
        public boolean enabled = true;
        public int guidanceLevel = 1;
        public String conditionString = "";
        public int timeKind = 0;
        public long timestamp = 0;
        public int accuracy = 2;
        public int avoidFlags = 0;
        public String extReg = "";

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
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

    public static class HighwayGuideResult {
        public List<RouteSection> points = null;
        public RouteSection current = null;
    }

    private static String joinSegments(String[] segments) {
        // Always yields three parts joined by "/". For example, {"a", null} gives "a//", extra
        // segments beyond the third are dropped, and null or empty input gives "//".
        if (segments == null || segments.length == 0) {
            return "//";
        }
        String[] parts = new String[3];
        for (int i = 0; i < 3; i++) {
            parts[i] = "";
            if (i < segments.length && segments[i] != null && !segments[i].equals("")) {
                parts[i] = segments[i];
            }
        }
        return TextUtils.join("/", parts);
    }

    private void handleLaneNotice(int distance) {
        // Fires at 310 m or less. The main-juncture notice needs strictly less than 310 m, so at
        // exactly 310 m only this one fires.
        if (distance <= 310 && laneNoticeEnabled) {
            long id = getSynthesisPhraseId(currentPhrase);
            eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.Lane));
            // Marking guidance as started stops the same guide point from firing again on later
            // updates.
            guidanceStarted = true;
        }
    }

    private boolean hasSpecialCrossing(PARouteInfo routeInfo) {
        if (routeInfo == null) {
            return false;
        }
        for (int i = 0; i < routeInfo.getPointNum(); i++) {
            if (isSpecialCross(routeInfo.getPointAtIndex(i))) {
                return true;
            }
        }
        return false;
    }

    // Keeps the list of upcoming highway facilities and exits, with the distance and time to each,
    // and the last highway point already passed.
    private HighwayGuideResult getHighwayGuide(PAGuidanceInfo guideInfo, PAGuidanceInfo pointInfo) {
        RouteData route = routeData;
        HighwayGuideResult result = null;
        if (route == null) {
            return null;
        }
        // Leaving the highway, or having no next point, drops the cache so the next highway
        // stretch is collected from scratch.
        if (!guideInfo.hwyFlag) {
            List<RouteSection> list = highwayPoints;
            if (list != null) {
                list.clear();
                highwayPoints = null;
                cachedRoute = null;
            }
            return null;
        }
        if (pointInfo.nextPointIndex == -1) {
            List<RouteSection> list = highwayPoints;
            if (list != null) {
                list.clear();
                highwayPoints = null;
                cachedRoute = null;
            }
            return null;
        }
        List<RouteSection> list = highwayPoints;
        int i = 0;
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                List<RouteSection> points = highwayPoints;
                int lastPointIndex = points.get(points.size() - 1).pointIndex;
                // While the next point is still inside the cached list, the list is trimmed rather
                // than rebuilt. The last entry dropped becomes cachedRoute, with distance and time
                // -1 marking it as passed.
                if (pointInfo.nextPointIndex <= lastPointIndex) {
                    while (highwayPoints.size() > 0) {
                        if (highwayPoints.get(0).pointIndex < pointInfo.nextPointIndex) {
                            RouteSection passed = (RouteSection) highwayPoints.get(0).clone();
                            cachedRoute = passed;
                            passed.distance = -1;
                            passed.time = -1;
                            highwayPoints.remove(0);
                            continue;
                        }
                        int firstIndex = highwayPoints.get(0).pointIndex;
                        int nextPointIndex = pointInfo.nextPointIndex;
                        if (firstIndex == nextPointIndex) {
                            highwayPoints.get(0).distance = pointInfo.nextPointDistance;
                            highwayPoints.get(0).time = pointInfo.nextPointTime;
                            break;
                        }
                        int nextPointDistance = pointInfo.nextPointDistance;
                        int nextPointTime = pointInfo.nextPointTime;
                        // Only the first entry is refreshed. For example, with the next point at
                        // index 4 and 300 m away, and sections 5 and 6 of 500 m and 800 m, an
                        // entry at index 6 gets 1600 m. Later entries keep their distance from the
                        // preceding entry.
                        for (int j = nextPointIndex + 1; j <= highwayPoints.get(0).pointIndex; j++) {
                            RouteSection section = routeData.points.get(j);
                            nextPointDistance += section.distance;
                            nextPointTime += section.time;
                        }
                        highwayPoints.get(0).distance = nextPointDistance;
                        highwayPoints.get(0).time = nextPointTime;
                        break;
                    }
                } else {
                    highwayPoints.clear();
                    highwayPoints = null;
                    cachedRoute = null;
                }
            } else if (size == 0) {
                highwayPoints.clear();
                highwayPoints = null;
                cachedRoute = null;
            }
        }
        if (highwayPoints == null) {
            highwayPoints = new ArrayList<>();
            cachedRoute = null;
            int size = routeData.points.size();
            int nextPointDistance = pointInfo.nextPointDistance;
            int nextPointTime = pointInfo.nextPointTime;
            int nextPointIndex = pointInfo.nextPointIndex;
            while (true) {
                if (nextPointIndex < size) {
                    RouteSection section = (RouteSection) routeData.points.get(nextPointIndex).clone();
                    if (toCrossKind(section.crossType) != 101) {
                        // The next point's own section is not added, since the engine's
                        // nextPointDistance already reaches it.
                        if (nextPointIndex > pointInfo.nextPointIndex) {
                            nextPointDistance += section.distance;
                            nextPointTime += section.time;
                        }
                        HighwayNodeType nodeType = getHighwayNodeType(section);
                        if (nodeType == HighwayNodeType.HwyFacility || nodeType == HighwayNodeType.HwyExit) {
                            section.distance = nextPointDistance;
                            section.time = nextPointTime;
                            highwayPoints.add(section);
                            nextPointDistance = 0;
                            nextPointTime = 0;
                            nextPointIndex++;
                            continue;
                        }
                        if (nodeType == HighwayNodeType.HwyPassPoint) {
                            nextPointIndex++;
                            continue;
                        }
                    }
                }
                // A list made of one entry of cross kind 8 is emptied, so no guide is returned for
                // it.
                if (highwayPoints.size() == 1 && toCrossKind(highwayPoints.get(0).crossType) == 8) {
                    highwayPoints.clear();
                }
                if (highwayPoints.size() > 0) {
                    int firstIndex = highwayPoints.get(0).pointIndex;
                    if (firstIndex > 0) {
                        // Walks back from the first entry to the nearest node that is neither a
                        // pass point nor HwyNone. That node becomes the current point, shown with
                        // distance and time -1.
                        for (int j = firstIndex - 1; j >= 0; j--) {
                            HighwayNodeType nodeType = getHighwayNodeType(cachedRoute = (RouteSection) routeData.points.get(j).clone());
                            if (nodeType != HighwayNodeType.HwyPassPoint && nodeType != HighwayNodeType.HwyNone) {
                                RouteSection previous = cachedRoute;
                                previous.distance = -1;
                                previous.time = -1;
                                break;
                            }
                        }
                    }
                    // When the first entry is at index 0, section 0 itself becomes the current
                    // point.
                    if (firstIndex != 0 && cachedRoute != null) {
                        break;
                    }
                    RouteSection first = (RouteSection) routeData.points.get(0).clone();
                    cachedRoute = first;
                    first.distance = -1;
                    first.time = -1;
                }
                break;
            }
        }
        if (highwayPoints.size() != 0) {
            result = new HighwayGuideResult();
            result.points = new ArrayList<>();
            for (; i < highwayPoints.size(); i++) {
                result.points.add((RouteSection) highwayPoints.get(i).clone());
            }
            RouteSection previous = cachedRoute;
            if (previous != null) {
                result.current = (RouteSection) previous.clone();
            }
        }
        return result;
    }

    // field: 0 latitude, 1 longitude, 2 attitude, 3 range
    private static String joinPointField(ArrayList<PAGID_RTECALC_POINT> points, int field) {
        if (points == null) {
            return " ";
        }
        int i = 0;
        int count = 0;
        // Counts only the leading run of points. It stops at the first null point or zero
        // coordinate, and later points are ignored even if they are set. For example, two points
        // (35.1, 139.2) and (35.3, 139.4) with field 1 give "139.2 139.4". With no usable point
        // the result is a single space.
        for (int j = 0; j < points.size() && points.get(j) != null && points.get(j).latitude != 0.0
                && points.get(j).longitude != 0.0; j++) {
            count++;
        }
        if (count == 0) {
            return " ";
        }
        String[] values = new String[count];
        for (; i < count; i++) {
            if (field != 0) {
                if (field != 1) {
                    if (field != 2) {
                        if (field == 3) {
                            values[i] = String.valueOf(points.get(i).range);
                        }
                    } else {
                        values[i] = String.valueOf(points.get(i).attitude);
                    }
                } else {
                    values[i] = String.valueOf(points.get(i).longitude);
                }
            } else {
                values[i] = String.valueOf(points.get(i).latitude);
            }
        }
        return TextUtils.join(" ", values);
    }

    private void handleSpeedLimit(int speedLimit) {
        // A negative limit or 254 is stored without being announced, so it never counts as a
        // change.
        if (speedLimit >= 0 && speedLimit != 254) {
            int lastLimit = this.currentSpeedLimit;
            // A limit is announced only when a known previous limit differs, the synthesis engine
            // is active, the notice is enabled and speech is possible. If the engine is not
            // synthesis, or speak returns 0, the stored limit stays at its old value. The same new
            // limit is then still seen as a change on the next update.
            if (lastLimit != -1 && lastLimit != -1) {
                if (lastLimit == speedLimit) {
                    currentLinkKind = matchingInfo.link_kind;
                    return;
                }
                if (soundEngineType() != YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
                    return;
                }
                if (limitSpeedNoticeEnabled && canSpeak()) {
                    VoiceGuidanceInfo guideInfo = new VoiceGuidanceInfo();
                    guideInfo.limitSpeed = speedLimit;
                    long id = voiceEngine.speak(YNTYPE_PHRASE.PHRASE_NOTIFY_LIMIT_SPEED, guideInfo);
                    if (id == 0L) {
                        return;
                    }
                    eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.LimitSpeed));
                }
                // When the notice is disabled or speech is unavailable, the new limit is still
                // recorded silently.
                this.currentSpeedLimit = speedLimit;
                currentLinkKind = matchingInfo.link_kind;
                return;
            }
            this.currentSpeedLimit = speedLimit;
            currentLinkKind = matchingInfo.link_kind;
            return;
        }
        this.currentSpeedLimit = speedLimit;
        currentLinkKind = matchingInfo.link_kind;
    }

    private boolean isSpecialCross(PARoutePoint point) {
        int crossKind = toCrossKind(point.crossType);
        // Returns true only for cross kinds 0, 1, 9–11, 17–21, 23 and 26.
        if (crossKind != 0 && crossKind != 1 && crossKind != 23 && crossKind != 26) {
            switch (crossKind) {
                case 9:
                case 10:
                case 11:
                    break;
                default:
                    switch (crossKind) {
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            break;
                        default:
                            return false;
                    }
                    break;
            }
        }
        return true;
    }

    public static YNNaviWrapper getInstance(Context context, NaviWrapperListener listener) {
        // The instance is kept only if initialize succeeds. After a failure this returns null, and
        // the next call tries again.
        if (instance == null) {
            YNNaviWrapper local = new YNNaviWrapper();
            instance = null;
            if (local.initialize(context, listener)) {
                instance = local;
            }
        }
        return instance;
    }

    private VoiceGuidanceInfo toGuideInfo(RouteSection section, boolean emitAllPhrases) {
        // Missing or empty names become "", so the text fields are never null. Road names are
        // added only when emitAllPhrases is set and buildRoadNames returns a result.
        if (section == null) {
            return null;
        }
        VoiceGuidanceInfo guideInfo = new VoiceGuidanceInfo();
        guideInfo.direction = toDirection(section.direction);
        if (section.from == null || section.from.equals("")) {
            guideInfo.name = "";
        } else {
            guideInfo.name = section.from;
        }
        if (section.to == null || section.to.equals("")) {
            guideInfo.nextName = "";
        } else {
            guideInfo.nextName = section.to;
        }
        if (section.via == null || section.via.equals("")) {
            guideInfo.exitName = "";
        } else {
            guideInfo.exitName = section.via;
        }
        if (section.name == null || section.name.equals("")) {
            guideInfo.landmark = "";
        } else {
            guideInfo.landmark = section.name;
        }
        if (emitAllPhrases) {
            VoiceGuidanceInfo routeInfo = buildRoadNames(section.address, section.category);
            if (routeInfo != null) {
                guideInfo.extra = routeInfo.extra;
                guideInfo.sound = routeInfo.sound;
            }
        }
        return guideInfo;
    }

    private void fillStartPoint(PAGID_RTECALC_REQUEST request) {
        if (request == null) {
            return;
        }
        if (request.startPoint == null) {
            request.startPoint = new PAGID_RTECALC_POINT();
        }
        request.startPoint.latitude = currentLocation2.latitude;
        request.startPoint.longitude = currentLocation2.longitude;
        request.startPoint.attitude = attitude;
        request.startPoint.range = startRange;
        // The current course is passed as the heading only while map matching reports status 0.
        // Otherwise -1 is sent.
        if (matchingInfo.match_sts == 0) {
            request.direction = currentLocation2.course;
        } else {
            request.direction = -1.0d;
        }
        // The common fields are filled first so that the jam and regulation flags set after it
        // override them for this request.
        fillCommonRequest(request);
        request.jamEnable = 0;
        request.regEnable = 0;
        PAGID_RTECALC_REQUEST existing = new PAGID_RTECALC_REQUEST();
        // An ext_reg already held by the route calculation is carried over into the new request.
        routeCalc.getRouteRequest(existing);
        if (!TextUtils.isEmpty(existing.ext_reg)) {
            request.ext_reg = existing.ext_reg;
        }
    }

    private void handleMainJuncture(int distance) {
        if (distance < 310 && mainJunctureNoticeEnabled) {
            long id = getSynthesisPhraseId(currentPhrase);
            eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.MainJuncture));
            guidanceStarted = true;
        }
    }

    private int validCarType(int carType) {
        // Invalid car types fall back to 8389631, the same value the fields default to.
        if (isValidCarType(carType)) {
            return carType;
        }
        return 8389631;
    }

    // Reads hundredths of seconds, seconds, minutes and degrees, one byte each, as degrees.
    private static double readCoordinate(ByteBuffer bb) {
        int hundredths = bb.get() & 0xff;
        int seconds = bb.get() & 0xff;
        int minutes = bb.get() & 0xff;
        return (bb.get() & 0xff) + minutes / 60.0d + seconds / 3600.0d + hundredths / 360000.0d;
    }

    private Intersection toLinkInfo(PAGID_ADF_LINK nativeLink) {
        if (nativeLink == null) {
            return null;
        }
        Intersection linkInfo = new Intersection();
        linkInfo.meshNo = toMeshNo(nativeLink.meshNo);
        linkInfo.startNode = nativeLink.startNode;
        linkInfo.endNode = nativeLink.endNode;
        linkInfo.length = nativeLink.length;
        return linkInfo;
    }

    private boolean fillRouteRequest(RouteConfig config, PAGID_RTECALC_REQUEST request) {
        if (request == null || config == null) {
            return false;
        }
        if (request.startPoint == null) {
            request.startPoint = new PAGID_RTECALC_POINT();
        }
        Coordinate2 origin = config.origin;
        if (origin == null) {
            // With no origin given, the start is the current location. If that is still at the
            // 999999 sentinel, it is refreshed from map matching first.
            if (currentLocation2.latitude == 999999.0d || currentLocation2.longitude == 999999.0d) {
                if (mapMatching != null) {
                    MATCHING_INFO info = mapMatching.getMapMatchingInfo();
                    if (info != null) {
                        currentLocation2.latitude = info.latitude;
                        currentLocation2.longitude = info.longitude;
                        currentLocation2.course = normalizeCourse(info.course);
                    }
                }
            }
            request.startPoint.latitude = currentLocation2.latitude;
            request.startPoint.longitude = currentLocation2.longitude;
            request.startPoint.attitude = attitude;
            request.startPoint.range = startRange;
            request.direction = -1.0d;
        } else {
            double latitude = origin.latitude;
            double longitude;
            if (latitude != 999999.0d && (longitude = origin.longitude) != 999999.0d) {
                request.startPoint.latitude = latitude;
                request.startPoint.longitude = longitude;
                request.startPoint.attitude = toAttitude(origin.attitude);
                request.startPoint.range = config.origin.distance;
                request.direction = -1.0d;
            } else {
                request.startPoint.latitude = currentLocation2.latitude;
                request.startPoint.longitude = currentLocation2.longitude;
                request.direction = currentLocation2.course;
                request.startPoint.attitude = toAttitude(origin.attitude);
                request.startPoint.range = startRange;
            }
        }
        setPassPointsFromRoute(config, request);
        if (!TextUtils.isEmpty(config.extReg)) {
            request.ext_reg = config.extReg;
        }
        return fillRouteOptions(config, request);
    }

    private void handlePhraseNotice(int distance) {
        // Expects currentPhrase to be set. updateGuidancePhrase marks guidance as started whenever
        // no phrase was found.
        switch (currentPhrase) {
            case PHRASE_NOTIFY_EXCLSV_LANE_LEFT:
            case PHRASE_NOTIFY_EXCLSV_LANE_RIGHT:
            case PHRASE_NOTIFY_EXCLSV_LANE_BOTH:
            case PHRASE_NOTIFY_NOT_STRAIGHT:
                handleLaneNotice(distance);
                break;
            case PHRASE_NOTIFY_JUNCTION_LEFT:
            case PHRASE_NOTIFY_JUNCTION_RIGHT:
                handleJunctionNotice(distance);
                break;
            case PHRASE_NOTIFY_JUNCTION_MAIN_LEFT:
            case PHRASE_NOTIFY_JUNCTION_MAIN_RIGHT:
                handleMainJuncture(distance);
                break;
            default:
                break;
        }
    }

    private VoiceGuidanceInfo toJamInfo(PAGID_GUIDEINFO_JAMINFO jamInfo) {
        // Jams shorter than 100 are not announced.
        if (jamInfo == null || jamInfo.jamLength < 100) {
            return null;
        }
        VoiceGuidanceInfo info = new VoiceGuidanceInfo();
        info.distance = jamInfo.distance;
        info.count = jamInfo.jamLength;
        return info;
    }

    private ArrayList<Intersection> toLinkInfos(ArrayList<PAGID_ADF_LINK> nativeLinks) {
        if (nativeLinks == null) {
            return null;
        }
        int count = nativeLinks.size();
        if (count == 0) {
            return null;
        }
        ArrayList<Intersection> linkInfos = new ArrayList<>();
        // Conversion stops at the first null link. An empty result is returned as null, never as
        // an empty list.
        for (int i = 0; i < count; i++) {
            PAGID_ADF_LINK nativeLink = nativeLinks.get(i);
            if (nativeLink == null) {
                break;
            } else {
                Intersection info = toLinkInfo(nativeLink);
                if (info != null) {
                    info.zoneName = zone30Name;
                    linkInfos.add(info);
                } else {
                    break;
                }
            }
        }
        if (linkInfos.size() == 0) {
            return null;
        }
        return linkInfos;
    }

    private boolean fillCommonRequest(PAGID_RTECALC_REQUEST request) {
        if (request == null) {
            return false;
        }
        if (request.goalPoint == null) {
            request.goalPoint = new PAGID_RTECALC_POINT();
        }
        // goalPoint must already be set, because it is read without a null check.
        request.goalPoint.latitude = goalPoint.latitude;
        request.goalPoint.longitude = goalPoint.longitude;
        request.goalPoint.attitude = goalPoint.attitude;
        request.goalPoint.range = goalPoint.distance;
        request.useSmartIC = useSmartIc;
        request.jamEnable = jamEnable;
        request.routeJamSource = toJamSource(accuracyLevel);
        request.regEnable = regEnable;
        request.routeRegSource = toRegSource(accuracyLevel);
        request.linkEnable = combineStatus(regEnable, jamEnable);
        request.infoJam = 12;
        request.trfSource = trafficSource;
        request.trfReg = trafficRegulation;
        request.carType = carType;
        request.intervalSec = intervalSec;
        request.ADFEnable = 0;
        request.timeKind = 0;
        request.baseTime = 0;
        request.useMultipleRoute = useMultipleRoute;
        int i = 0;
        // Only the first condition slot carries conditionString. The rest are cleared to "".
        while (i < request.conditionStr.length) {
            request.conditionStr[i] = i == 0 ? conditionString : "";
            i++;
        }
        updatePassPoints();
        return true;
    }

    private void updateGuidancePhrase(PAGuidanceInfo guideInfo) {
        if (soundEngineType() == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return;
        }
        if (guideInfo == null) {
            return;
        }
        int index = guideInfo.nextPointIndex;
        // A phrase is chosen once per new next point. The notice is then re-checked on each update
        // until its distance condition fires and sets guidanceStarted.
        if (index != lastDirectionIndex || !guidanceStarted) {
            if (index != lastDirectionIndex) {
                lastDirectionIndex = index;
                currentPhrase = getNextPhrase(guideInfo);
                if (currentPhrase != null) {
                    guidanceStarted = false;
                } else {
                    guidanceStarted = true;
                }
            }
            if (!guidanceStarted) {
                handlePhraseNotice(guideInfo.nextPointDistance);
            }
        }
    }

    /**
     * Left-leaning directions map to the left junction phrase and right-leaning ones to the right.
     * Every other direction gives null.
     */
    private YNTYPE_PHRASE toJunctionPhrase(PAGID_GUIDANCE_DIRECTION_TYPE directionType) {
        YNTYPE_PHRASE phrase = null;
        switch (directionType) {
            case PAGID_GUIDANCE_DIR_DIAG_LEFT_BACKWARD:
            case PAGID_GUIDANCE_DIR_LEFT:
            case PAGID_GUIDANCE_DIR_DIAG_LEFT:
                phrase = YNTYPE_PHRASE.PHRASE_NOTIFY_JUNCTION_LEFT;
                break;
            case PAGID_GUIDANCE_DIR_DIAG_RIGHT:
            case PAGID_GUIDANCE_DIR_RIGHT:
            case PAGID_GUIDANCE_DIR_DIAG_RIGHT_BACKWARD:
                phrase = YNTYPE_PHRASE.PHRASE_NOTIFY_JUNCTION_RIGHT;
                break;
            default:
                phrase = null;
                break;
        }
        return phrase;
    }
}
