package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import android.graphics.Bitmap;

import app.navi.bridge.DirectionFilter;
import app.navi.bridge.FlagState;
import app.navi.bridge.GeoBox;
import app.navi.bridge.Intersection;
import bridge.RouteDetail;
import app.navi.bridge.RouteHolder;
import app.navi.bridge.RouteHolderWrapper;
import app.navi.bridge.RoutePoint;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_LOCATION;
import jp.co.garmeno.pagidctrl.struct.PAGID_NOWEXTINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_POINT;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.paprobe.struct.PAPROBE_LOCATION_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_DIRECTION;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_ROAD;
import navi.voice.GuidanceSpeaker;
import navi.voice.SpeechListener;
import navi.voice.VoiceGuidanceInfo;

/**
 * One instance serves as the listener for guidance, map matching, route calculation, traffic
 * connection and speech events.
 */
public final class YNNaviWrapper implements PAGuidanceEngine.PAGuidanceEngineListener, PAMapMatching.PAMapMatchingListener, PARouteCalcConnection.PARouteCalcConnectionListener, PATrafficConnectionListener, SpeechListener {
    private NaviWrapperListener callback = null;

    private PARouteCalcConnection routeCalc = null;
    private GuidanceSpeaker       voiceEngine = null;

    private boolean initialized = false;

    private DirectionFilter currentLocation = new DirectionFilter(-1);
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    private final GeoBox currentLocation2 = new GeoBox();
    private boolean arrived = false;
    private boolean soundEnabled = false;
    private YN_SOUND_ENGINE_TYPE soundEngineType = YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE;
    private boolean guidanceEnabled = true;
    private boolean autoZoomEnabled = true;
    private boolean debugMode = false;
    private boolean arrived2 = false;
    private boolean bicycleModeEnabled = false;
    private boolean probeEnabled = false;

    private PARouteInfo routeInfo = null;
    private RouteData routeData = null;
    private PAPROBE_LOCATION_INFO probeLocation = null;
    private boolean hasGuidance = false;
    private String zone30Name = "";

    private ArrayList<Coordinate2> candidateLinks = null;
    private Coordinate2 currentSection = null;

    private boolean autoRoute = true;
    private int minLevel = 1;
    private int defaultRoadType = 1;
    private int carType = 8389631;
    private double courseAngle = 0.0;
    private boolean isBackground = false;
    private int lastIndex = 0;
    private List<RouteData> guidanceList = new ArrayList<>();

    private EventReceiver connectivityReceiver = null;

    public static interface InitializedListener {
        void onInitialized();
    }

    private static final NaviEvent unknownEvent = new NaviEvent(YNNaviWrapperEventType.Unknown);
    private final HashMap<Long, NaviEvent> eventMap = new HashMap<Long, NaviEvent>();
    private boolean dataLoaded = false;
    private PAMapMatching.MAP_MATCH_DEBUG_LOG mapMatchDebugLog = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF;
    private boolean logEnabled = false;
    private long lastEventTime = 0L;
    
    /**
     * A latitude or longitude of 999999.0 marks an unset coordinate, and createLocation rejects
     * it.
     */
    public static class Coordinate2 {
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public int attitude = 0;
        public int attitudeFlags = 0;
        public double distance = 0.0;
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
        public long timestamp = 0L;
        public int accuracy = 2;
        public int avoidFlags = 0;
        public String errorMessage = "";

        /**
         * Object.clone is shallow, so a clone shares its Coordinate2 objects and its jamPoints
         * array with the original. The null branch cannot be reached, because the class implements
         * Cloneable.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    public static class GuidanceSnapshot {
        public GuidePoint2 currentPoint = null;
        public GuidePoint2 endInfo = null;
        public HighwayGuideResult groups = null;
        public List<RegulationInfo> matchingInfos = null;
        public List<JamInfo> branchPoints = null;
        public List<RoutePoint> linkList = null;
        public RouteHolder matchState = null;
        public ArrayList<Intersection> adfBlocks = null;
        public FlagState condition = null;
        public RoutePoint firstSegment = null;
        public RoutePoint lastSegment = null;
        public RouteDetail detail = null;
        public RouteHolderWrapper guideInfo = null;
    }

    public static class JamInfo implements Cloneable {
        public int distance = 0;
        public int gpsStatus = 0;
        public double jamStartLatitude = 999999.0;
        public double jamStartLongitude = 999999.0;
        public double jamEndLatitude = 999999.0;
        public double jamEndLongitude = 999999.0;
        public int course = -1;

        public int fromIndex;
        public int endIndex;

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }
    
    public static class GuidePoint {
        public Coordinate coordinate = new Coordinate();
        public boolean hasTraffic = false;
        public boolean isClosed = false;
        public boolean hasHighBit = false;
    }

    public static class GuidePoint2 {
        public int count = 0;
        public int distance = 9999;
        public boolean flag = false;
        public int index = 0;
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public int pointIndex = -1;
        public int crossIndex = -1;
        public String crossName = "";
        public String crossKana = "";
        public boolean hasTunnel = false;
        public GuidanceInfo guidance = null;
        public Bitmap icon = null;
        public RouteTimeInfo roadInfo = null;
        public RouteDistanceInfo laneInfo = null;
    }

    public static class NamePair {
        public String url = "";
        public String query = "";
    }

    public static class LaneInfo {
        public boolean isEnabled = false;
        public int goDirection = 0;
    }
    
    public static class GuidanceInfo {
        public int id = 0;
        public int leftIncreaseCount = 0;
        public int count = 0;
        public int limitedLaneCount;
        public LaneInfo[] laneDetails = null;
    }
    
    /**
     * Only prLane equal to 1 counts as enabled. Every other value gives false.
     */
    private LaneInfo toLaneInfo(PAGuidanceInfo.PAGID_LANEINFO info) {
        if (info == null) {
            return null;
        }
        
        LaneInfo item = new LaneInfo();
        item.isEnabled = info.prLane == 1 ? true : false;
        item.goDirection = info.goDir;
        return item;
    }
    
    /**
     * Returns false and leaves the request unchanged when either argument or the destination is
     * missing. Otherwise every field listed is overwritten.
     */
    private boolean fillRouteRequest2(RouteConfig data, PAGID_RTECALC_REQUEST request) {
        if ((request == null) || (data == null)) {
            return false;
        }
        
        if (data.destination == null) {
            return false;
        }
        
        if (request.goalPoint == null) {
            request.goalPoint = new PAGID_RTECALC_POINT();
        }
        
        request.goalPoint.latitude = data.destination.latitude;
        request.goalPoint.longitude = data.destination.longitude;
        request.goalPoint.attitude = sanitizeLevel012(data.destination.attitude);
        request.goalPoint.range = data.destination.distance;
        request.useSmartIC = data.useSmartIc ? 1 : 0;
        request.jamEnable = sanitizeRoadMode(data.jamEnable);
        // accuracy feeds both routeJamSource and routeRegSource.
        request.routeJamSource = mapSpeedClass(data.accuracy);
        request.regEnable = sanitizeStatus03(data.priority);
        request.routeRegSource = toDriveMode(data.accuracy);
        // This must follow the two assignments above, because it combines the already sanitized
        // regEnable and jamEnable.
        request.linkEnable = combineStatus(request.regEnable, request.jamEnable);
        request.infoJam = 12;
        request.trfSource = sanitizeCode023(data.jamEnable2);
        request.trfReg = sanitizeToggle(data.calcType);
        request.carType = validCarType(data.carType);
        // intervalSec and ADFEnable are forced to 0 whatever the config holds.
        request.intervalSec = 0;
        request.useMultipleRoute = sanitizeToggleDefault(data.guidanceLevel);
        request.timeKind = data.timeKind;
        request.baseTime = data.timestamp;
        request.ADFEnable = 0;
        
        return true;
    }
    
    /**
     * Requires an initialized wrapper with a route calc connection and a non-empty URL. The query
     * is passed as given.
     */
    private boolean applyRouteRequestUrl(NamePair data) {
        if ((data == null) || (!initialized) || (routeCalc == null)) {
            return false;
        }
        
        if ((data.url == null) || data.url.equals("")) {
            return false;
        }
        
        return routeCalc.setRouteRequestUrl(data.url, data.query);
    }
    
    /**
     * Only the values 2, 3 and 4 have a phrase. Every other value gives null, which the phrase
     * lookups turn into id 0.
     */
    private YNTYPE_PHRASE lanePhrase(int value) {
        if (value == 2) {
            return YNTYPE_PHRASE.PHRASE_NOTIFY_EXCLSV_LANE_RIGHT;
        }
        if (value == 3) {
            return YNTYPE_PHRASE.PHRASE_NOTIFY_EXCLSV_LANE_LEFT;
        }
        if (value == 4) {
            return YNTYPE_PHRASE.PHRASE_NOTIFY_EXCLSV_LANE_BOTH;
        }
        return null;
    }
    
    /**
     * Both a null array and an empty array give null, never an empty array. Null entries stay null
     * in the result.
     */
    private LaneInfo[] toLaneInfos(PAGuidanceInfo.PAGID_LANEINFO[] data) {
        if (data == null) {
            return null;
        }
        
        final int length = data.length;
        if (length == 0) {
            return null;
        }

        LaneInfo[] items = new LaneInfo[length];
        for (int i = 0; i < length; i++) {
            items[i] = toLaneInfo(data[i]);
        }

        return items;
    }
    
    /**
     * routeCalc must be non-null. Every exit path calls it, so invalid input also clears any pass
     * points set before.
     */
    private boolean setPassPointsFromRoute(RouteConfig data, PAGID_RTECALC_REQUEST request) {
        if ((request == null) || (data == null)) {
            routeCalc.deletePassPoints();
            return false;
        }

        if (data.destination == null) {
            routeCalc.deletePassPoints();
            return false;
        }
        
        ArrayList<PAGID_RTECALC_POINT> items = new ArrayList<PAGID_RTECALC_POINT>();
        if (data.jamPoints != null) {
            for (int i = 0; i < data.jamPoints.length; i++) {
                // Null entries are skipped. If all are null the engine's pass points are deleted,
                // yet the method still returns true.
                if (data.jamPoints[i] != null) {
                    PAGID_RTECALC_POINT item = new PAGID_RTECALC_POINT();
                    item.latitude = data.jamPoints[i].latitude;
                    item.longitude = data.jamPoints[i].longitude;
                    item.range = data.jamPoints[i].distance;
                    item.attitude = sanitizeLevel012(data.jamPoints[i].attitude);
                    // The sanitized level and the sanitized flag bits share the attitude field,
                    // combined with OR.
                    item.attitude |= sanitizeMaskBits(data.jamPoints[i].attitudeFlags);
                    items.add(item);
                }
            }
        }

        if (items.size() == 0) {
            routeCalc.deletePassPoints();
        }
        else {
            routeCalc.setPassPoints(items);
        }
        
        return true;
    }
    
    // Decodes a value packed as degrees, minutes, seconds and 1/100 seconds; a non-zero direction makes it negative.
    private static void parseCoordinate(ByteBuffer reader, byte direction, GuidePoint result) {
        // Reads exactly four bytes and advances the buffer by four; fewer than four remaining
        // throws BufferUnderflowException. The bytes arrive smallest unit first: 1/100 seconds,
        // seconds, minutes, degrees.
        byte bLongitude1 = reader.get();
        // The top bit of the first byte is a flag, not part of the value. Only the low seven bits
        // count as 1/100 seconds.
        result.isClosed = (bLongitude1 & 0x80) != 0;
        int longitude1 = bLongitude1 & 0x7F;

        byte bLongitude2 = reader.get();
        // Bit 0x40 of the second byte is a flag, and only the low six bits (0 to 63) are seconds.
        // Bit 0x80 is dropped.
        result.hasHighBit = (bLongitude2 & 0x40) != 0;
        int longitude2 = (bLongitude2 & 0xFF) & 0x3F;

        byte bLongitude3 = reader.get();
        int longitude3 = bLongitude3 & 0xFF;

        byte bLongitude4 = reader.get();
        int longitude4 = bLongitude4 & 0xFF;

        // Example: bytes 50, 30, 15, 139 give 139 + 15/60 + 30/3600 + 50/360000 = 139.258472. The
        // result goes into coordinate.latitude.
        double longitude = (longitude4 + (longitude3 / 60.0) + (longitude2 / 3600.0)) + (longitude1 / 360000.0);
        result.coordinate.latitude = (direction != 0) ? (-1.0 * longitude) : (1.0 * longitude);
    }
    
    /**
     * Indices run from diagonal left backward (0) through right (5) to backward (7). Index 3,
     * between diagonal left and diagonal right, is also returned for null and for every direction
     * not listed.
     */
    private int toDirectionIndex(PAGID_GUIDANCE_DIRECTION_TYPE format) {
        if (format == null) {
            return 3;
        }
        
        int index = 3;
        switch (format) {
            case PAGID_GUIDANCE_DIR_DIAG_LEFT_BACKWARD: { index = 0; break; }
            case PAGID_GUIDANCE_DIR_LEFT: { index = 1; break; }
            case PAGID_GUIDANCE_DIR_DIAG_LEFT: { index = 2; break; }
            case PAGID_GUIDANCE_DIR_DIAG_RIGHT: { index = 4; break; }
            case PAGID_GUIDANCE_DIR_RIGHT: { index = 5; break; }
            case PAGID_GUIDANCE_DIR_DIAG_RIGHT_BACKWARD: { index = 6; break; }
            case PAGID_GUIDANCE_DIR_BACKWARD: { index = 7; break; }
        }
        
        return index;
    }
    
    /**
     * candidateLinks, routeInfo and routeCalc must all be non-null here.
     */
    private void updatePassPoints() {
        ArrayList<PAGID_RTECALC_POINT> items = new ArrayList<PAGID_RTECALC_POINT>();
        int length = candidateLinks.size();
        if (length > 0) {
            // When the route has no pass points yet, a zero-filled 3540-byte buffer is installed
            // as passInfo before points are sent.
            if (routeInfo.getPassPoints() == null) {
                ByteBuffer buffer = ByteBuffer.allocate(3540);
                routeInfo.passInfo = buffer.array();
            }

            for (int i = 0; i < length; i++) {
                if (candidateLinks.get(i) != null) {
                    PAGID_RTECALC_POINT item = new PAGID_RTECALC_POINT();
                    item.latitude = candidateLinks.get(i).latitude;
                    item.longitude = candidateLinks.get(i).longitude;
                    item.range = candidateLinks.get(i).distance;
                    // Attitude and flags are ORed as stored, with no sanitizing step in this path.
                    item.attitude = candidateLinks.get(i).attitude | candidateLinks.get(i).attitudeFlags;
                    items.add(item);
                }
            }
        }

        if (items.size() == 0) {
            routeCalc.deletePassPoints();
        }
        else {
            routeCalc.setPassPoints(items);
        }
    }
    
    /**
     * Id 0 means nothing was queued. Only the synthesis engine produces a real id.
     */
    private long getSynthesisPhraseId(YNTYPE_PHRASE phrase) {
        if (phrase == null) {
            return 0;
        }
        
        YN_SOUND_ENGINE_TYPE type = getSoundEngineType();
        if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return 0;
        }
        
        if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
            return this.voiceEngine.speakPhrase(phrase);
        }

        return 0;
    }
    
    /**
     * currentSection is reset to a fresh Coordinate2 holding the 999999.0 unset marker, not to
     * null.
     */
    private void clearPassPoints() {
        candidateLinks.clear();
        currentSection = new Coordinate2();
    }

    /**
     * count carries the next point distance and index carries its time. distance holds the cross
     * type with the reroute flag cleared.
     */
    private GuidePoint2 toGuidePoint(PAGuidanceInfo info) {
        if (info == null) {
            return null;
        }
        
        GuidePoint2 item = new GuidePoint2();
        item.pointIndex = info.nextPointIndex;
        item.hasTunnel = info.lastGuidanceFlag;
        item.roadInfo = toTravelTimeInfo(info.travelTime);
        item.laneInfo = toTravelDistanceInfo(info.travelDistance);
        item.count = info.nextPointDistance;
        item.index = info.nextPointTime;
        item.distance = clearRerouteFlag(info.nextPointCrossType);
        item.crossIndex = toDirectionIndex(info.nextPointDirectionType);
        item.latitude = info.nextPointLatitude;
        item.longitude = info.nextPointLongitude;
        item.crossName = info.nextPointCrossName;
        item.crossKana = info.nextPointCrossKana;
        item.guidance = toGuideLaneInfo(info.nextPointLaneInfo);
        item.guidance.limitedLaneCount = info.nextPointLimitedLaneInfo;
        item.icon = info.nextPointIllustrate;
        item.flag = info.hwyFlag;
        
        // These two calls are made for their side effects and come after the fields are copied.
        parseSapaDetail(info.nextPointSapaDetail);
        hasRerouteFlag(info.nextPointCrossType);
        return item;
    }

    private void speakDirection(PAGuidanceInfo info) {
        YNTYPE_DIRECTION direction = toDirection(info.nextPointDirectionType);
        callback.onDirectionChanged(direction);
    }
    
    /**
     * Nothing is updated without a sound engine or while matching reports tunnel 1.
     */
    private void updateZoneInfo(PAGuidanceInfo info, GuidanceSnapshot snapshot) {
        YN_SOUND_ENGINE_TYPE type = getSoundEngineType();
        if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return;
        }
        
        if ((info == null) || (snapshot == null)) {
            return;
        }
        
        if (matchingInfo.tunnel == 1) {
            return;
        }
        
        updateRailway(snapshot.firstSegment);
        updateStopPoint(snapshot.lastSegment);
        PAGID_NOWEXTINFO extInfo = info.nowPosExtInfo;
        if (extInfo != null) {
            updateZone30(extInfo.zone30Status);
            handleLinkChange(info.nowPosExtInfo.limitSpeed);
        }
    }
    
    private long getRequestPhraseId(YNTYPE_PHRASE phrase, VoiceGuidanceInfo guidanceInfo) {
        if (phrase == null) {
            return 0;
        }
        
        YN_SOUND_ENGINE_TYPE type = getSoundEngineType();
        if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return 0;
        }
        
        long refId = 0;
        if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
            refId = voiceEngine.speakGuidance(phrase, guidanceInfo);
        }
        
        return refId;
    }
    
    private PAGID_LOCATION toLocation(MATCHING_INFO info) {
        if (info == null) {
            return null;
        }
        
        PAGID_LOCATION result = new PAGID_LOCATION();
        // Position and direction come from currentLocation2, not from info. The direction field
        // takes currentLocation2.accuracy.
        result.latitude = currentLocation2.latitude;
        result.longitude = currentLocation2.longitude;
        result.direction = currentLocation2.accuracy;
        result.haccuracy = info.haccuracy;
        result.meshcode = info.meshcode;
        result.linkStartOffset = info.linkStartOffset;
        result.linkEndOffset = info.linkEndOffset;
        result.linkKind = info.link_kind;
        result.isToll = info.toll_way;
        result.roadKind = info.road_kind;
        result.matchingSts = info.match_sts;
        result.gps_sts = info.gps_sts;
        result.speed = info.speed;
        result.mapver = info.mapver;
        return result;
    }
    
    private JamInfo toJamInfo2(PAGID_GUIDEINFO_JAMINFO info) {
        if (info == null) {
            return null;
        }
        
        JamInfo item = new JamInfo();
        item.distance = info.distance;
        // gpsStatus receives jamLength and course receives jamSource. fromIndex and endIndex stay
        // 0.
        item.gpsStatus = info.jamLength;
        item.jamStartLatitude = info.jamStartLatitude;
        item.jamStartLongitude = info.jamStartLongitude;
        item.jamEndLatitude = info.jamEndLatitude;
        item.jamEndLongitude = info.jamEndLongitude;
        item.course = info.jamSource;
        return item;
    }
    
    private void updateGuidance(PAGuidanceInfo lastInfo, PAGuidanceInfo newInfo, GuidanceSnapshot snapshot) {
        YN_SOUND_ENGINE_TYPE type = getSoundEngineType();
        if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return;
        }

        if ((lastInfo == null) || (newInfo == null) || (snapshot == null)) {
            return;
        }
        
        // This runs before the tunnel and GPS checks, so it sees every update even while the rest
        // of the guidance is suppressed.
        onGuidanceUpdate(lastInfo, newInfo, snapshot);
        // While matching reports tunnel 1 or gps_sts 2, no phrase, distance event, pass-point or
        // zone update is produced for this cycle.
        if (matchingInfo.tunnel == 1) {
            return;
        }
        
        if (matchingInfo.gps_sts == 2) {
            return;
        }

        // The phrase changes only when the engine moves to a different next point. A next point
        // index of -1 never triggers it.
        if ((lastInfo.nextPointIndex != newInfo.nextPointIndex) && (newInfo.nextPointIndex != -1)) {
            updateGuidancePhrase(newInfo);
        }

        boolean isActive = false;
        // On the last guidance leg playGuidance is skipped, so isActive stays false.
        if (lastInfo.lastGuidanceFlag == false) {
            isActive = playGuidance(lastInfo);
        }

        // A distance event and a direction callback happen only when guidance played and the
        // stored filter accepts the direction. When nothing played, the synthesis queues are
        // emptied so no stale phrase is spoken.
        if (isActive) {
            YNTYPE_DIRECTION dir = toDirection(lastInfo.nextPointDirectionType);
            if (currentLocation.matchesDirection(dir)) {
                setDistanceEvent(lastInfo);
                speakDirection(lastInfo);
            }
        }
        else {
            if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
                voiceEngine.clearQueues();
            }
        }
        
        int roadType = clearRerouteFlag(lastInfo.nextPointCrossType);
        if (roadType == 8) {
            PAGuidanceInfo.PAGID_TRAVEL_DISTANCE distance = lastInfo.travelDistance;
            if (distance != null) {
                int[] passDistances = distance.passDistance;
                if (passDistances != null) {
                    // Only the first pass distance is reported, so the array must hold at least
                    // one entry when present.
                    notifyPassPointDistance(passDistances[0]);
                }
            }
        }

        if (lastInfo.lastGuidanceFlag) {
            if (!isActive) {
                // The destination distance is reported only on the last leg and only when nothing
                // was played. travelDistance must then be non-null.
                notifyDestinationDistance(lastInfo.travelDistance.destinationDistance);
            }
        }
        
        if (isTrafficOrJam()) {
            handleGuidanceRegulation(lastInfo);
        }
        
        // These run in the same order as in updateZoneInfo: railway, stop point, zone 30, then
        // speed limit.
        updateRailway(snapshot.firstSegment);
        updateStopPoint(snapshot.lastSegment);
        PAGID_NOWEXTINFO extInfo = lastInfo.nowPosExtInfo;
        if (extInfo != null) {
            updateZone30(extInfo.zone30Status);
            handleLinkChange(lastInfo.nowPosExtInfo.limitSpeed);
        }
    }
    
    /**
     * The argument order is longitude, then latitude. Either one equal to the 999999.0 unset
     * marker yields null.
     */
    private PAGID_LOCATION createLocation(double longitude, double latitude, double direction, int tollType) {
        double validDirection;
        if ((longitude == 999999.0) || (latitude == 999999.0)) {
            return null;
        }
        
        // The range 0 to 360 is inclusive at both ends. Anything outside it is passed on as -1.0.
        if ((direction < 0.0) || (direction > 360.0)) {
            validDirection = -1.0;
        }
        else {
            validDirection = direction;
        }
        
        PAGID_LOCATION location = new PAGID_LOCATION();
        location.latitude = latitude;
        location.longitude = longitude;
        location.direction = validDirection;
        location.isToll = convertDirection(tollType);
        return location;
    }
    
    private GuidanceInfo toGuideLaneInfo(PAGuidanceInfo.PAGID_GUIDEINFO_LANEINFO info) {
        if (info == null) {
            return null;
        }
        
        GuidanceInfo item = new GuidanceInfo();
        item.id = info.laneNum;
        item.leftIncreaseCount = info.leftIncreaseNum;
        item.count = info.rightIncreaseNum;
        item.laneDetails = toLaneInfos(info.laneDetail);
        return item;
    }
    
    /**
     * info.travelDistance must be non-null when nextPointIndex is -1, because the destination
     * distance is then used in place of the next point distance.
     */
    private void fillVoiceRequest(PAGuidanceInfo info, VoiceGuidanceInfo item) {
        int crossType = clearRerouteFlag(info.nextPointCrossType);
        item.road = isPointVisible(crossType, info.hwyFlag) ? YNTYPE_ROAD.ROAD_HIGHWAY : YNTYPE_ROAD.ROAD_COMMON;
        if (info.nextPointIndex != -1) {
            item.distance = info.nextPointDistance;
        }
        else {
            item.distance = info.travelDistance.destinationDistance;
        }
        item.direction = toDirection(info.nextPointDirectionType);
        item.name = info.nextPointCrossName;
        item.nextName = info.nextPointCrossKana;
        item.exitName = info.nextPointRouteName;
        item.landmark = info.nextPointRouteKana;
        item.extra = info.nextPointDestinationName;
        item.sound = info.nextPointDestinationKana;
    }
    
    /**
     * probeLocation must already exist. This method fills it in place and never allocates one.
     */
    private boolean updateProbeLocation(MATCHING_INFO latest, PAGuidanceInfo last) {
        if (latest == null) {
            return false;
        }
        
        if (probeLocation == null) {
            return false;
        }
        
        // gps_sts 0 leaves the probe record untouched and returns false. Any other status
        // overwrites every field below.
        if (latest.gps_sts == 0) {
            return false;
        }
        
        probeLocation.latitude = latest.latitude;
        probeLocation.longitude = latest.longitude;
        probeLocation.course = latest.course;
        probeLocation.timestamp = (long) latest.original_timestamp;
        // Scales by 3.6 (m/s to km/h) and truncates toward zero. For example, 13.9 becomes 50.04,
        // which becomes 50.
        probeLocation.speed = (int)(latest.speed * 3600.0 / 1000.0);
        probeLocation.accuracy = latest.haccuracy;
        probeLocation.mapmatch_status = toRouteStatus(latest.match_sts);
        probeLocation.link_kind = mapTypeCode(latest.link_kind);
        probeLocation.road_kind = validateSignal(latest.road_kind);
        probeLocation.gps_latitude = latest.gps_latitude;
        probeLocation.gps_longitude = latest.gps_longitude;
        probeLocation.gps_course = latest.gps_course;
        
        // A GPS speed of exactly -1.0 is stored as 255 rather than converted.
        if (latest.gps_speed == -1.0) {
            probeLocation.gps_speed = 255;
        }
        else {
            probeLocation.gps_speed = (int)(latest.gps_speed * 3600.0 / 1000.0);
        }
        
        // Without guidance info the mesh code and ADF nodes become -1 and map_version becomes
        // null, so no values carry over from the previous call.
        if (last != null) {
            probeLocation.mesh_code = last.nowMeshCode;
            probeLocation.ADFStartNode = last.startNode;
            probeLocation.ADFEndNode = last.endNode;
            probeLocation.map_version = last.getADFDataVersion();
        }
        else {
            probeLocation.mesh_code = -1;
            probeLocation.ADFStartNode = -1;
            probeLocation.ADFEndNode = -1;
            probeLocation.map_version = null;
        }
        
        return true;
    }

}
