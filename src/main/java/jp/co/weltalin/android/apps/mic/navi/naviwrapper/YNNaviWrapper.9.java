package jp.co.weltalin.android.apps.mic.navi.naviwrapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledFuture;

import app.log.AppLog;
import route.etcgate.EtcOnlyGate;
import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.PARoutePoint;
import jp.co.garmeno.pagidctrl.PARteTrfConfig;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_REGINFO;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.paprobe.PAProbeConnection;
import jp.co.garmeno.paprobe.struct.PAPROBE_LOCATION_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_TRAFFICINFO;
import app.navi.bridge.GeoBox;
import app.navi.bridge.RerouteOption;
import app.navi.bridge.RoutePoint;
import navi.voice.SpeechListener;
import navi.voice.VoiceGuidanceInfo;

public final class YNNaviWrapper implements
        PAGuidanceEngine.PAGuidanceEngineListener, PAMapMatching.PAMapMatchingListener,
        PARouteCalcConnection.PARouteCalcConnectionListener, PATrafficConnectionListener,
        SpeechListener {

    private static final NaviEvent unknownEvent = new NaviEvent(YNNaviWrapperEventType.Unknown);

    private NaviWrapperListener callback = null;
    private PAGuidanceEngine guidanceEngine = null;
    private PARouteCalcConnection routeCalc = null;
    private PAProbeConnection probeConnection = null;
    private PATrafficConnection trafficConnection = null;
    private EtcOnlyGate highwayNameChecker = null;
    private YNGuidanceStatus guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    private int attitude = 0;

    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    private final GeoBox currentLocation2 = new GeoBox();
    private double matchingThreshold = 50.0;
    private YNMatchingStatus matchingStatus = YNMatchingStatus.OffRoad;
    private boolean matchingEnabled = false;
    private Timer timer = null;
    private boolean arrived = false;
    private boolean soundEnabled = false;
    private YN_SOUND_ENGINE_TYPE soundEngineType = YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE;
    private boolean guidanceEnabled = true;
    private boolean autoZoomEnabled = true;
    private boolean debugMode = false;
    private boolean arrived2 = false;
    private PARouteInfo routeInfo = null;
    private RouteData routeData = null;
    private PAGuidanceInfo guidanceInfo = null;
    private JamInfo jamInfo = null;
    private RoutePoint lastRerouteCheck = null;
    private PAPROBE_LOCATION_INFO probeLocation = null;
    private boolean probeReady = false;
    private int announceDistance = 300;

    private boolean trafficStarted = false;
    private boolean isAltMode = false;
    private boolean recalcFlag = false;
    private boolean hasGuidance = false;

    private int distanceThreshold = 2000;
    private int offRoadLimitMs = 600;
    private int countA = 0;
    private int countB = 0;
    private int countC = 0;
    private int countD = 0;
    private ArrayList<Coordinate2> candidateLinks = null;
    private ArrayList<Coordinate2> lastCandidateLinks = null;
    private Coordinate2 currentSection = null;
    private int defaultRoadType = 1;
    private int carType = 8389631;
    private double courseAngle = 0;
    private int accuracyLevel = 2;

    private List<RouteData> guidanceList = new ArrayList<>();

    private EventReceiver connectivityReceiver = null;
    private final HashMap<Long, NaviEvent> eventMap = new HashMap<>();
    private boolean logEnabled = false;
    private ScheduledFuture<?> scheduledTask = null;
    private GeoBox lastSimLocation = null;
    private int cacheCount = 0;
    private long lastEventTime = 0;

    public interface InitializedListener {
        void onInitialized();
    }

    /**
     * Coordinates start at 999999 and codes and times at -1 to mark them as not set. clone is
     * shallow, so startExtra and endExtra are shared with the copy.
     */
    public static class RegulationInfo implements Cloneable {
        public int kind;
        public int distance;
        public double startLatitude;
        public double startLongitude;
        public double endLatitude;
        public double endLongitude;
        public int regCode;
        public int regDetailCode;
        public int causeCode;
        public int startTime;
        public int endTime;
        public ExtraInfo startExtra;
        public ExtraInfo endExtra;

        public RegulationInfo() {
            kind = 0;
            distance = 0;
            startLatitude = 999999;
            startLongitude = 999999;
            endLatitude = 999999;
            endLongitude = 999999;
            regCode = -1;
            regDetailCode = -1;
            causeCode = -1;
            startTime = -1;
            endTime = -1;
            startExtra = null;
            endExtra = null;
        }

        @Override
        public Object clone() {
            try {
                // The class implements Cloneable, so this catch is not reached in practice.
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    public static class RouteTimeInfo {
        public int destinationTime;
        public int passNum;
        public int[] passTime;

        public RouteTimeInfo() {
            destinationTime = 0;
            passNum = 0;
            passTime = null;
        }
    }

    public static class RouteDistanceInfo {
        public int destinationDistance;
        public int passNum;
        public int[] passDistance;

        public RouteDistanceInfo() {
            destinationDistance = 0;
            passNum = 0;
            passDistance = null;
        }
    }

    /**
     * Coordinates use the same 999999 "not set" marker as RegulationInfo. length and time keep
     * Java's default of 0.
     */
    public static class JamInfo implements Cloneable {
        public int kind;
        public int distance;
        public double startLatitude;
        public double startLongitude;
        public double endLatitude;
        public double endLongitude;
        public int length;
        public int level;
        public int time;

        public JamInfo() {
            kind = 0;
            distance = 0;
            startLatitude = 999999;
            startLongitude = 999999;
            endLatitude = 999999;
            endLongitude = 999999;
            level = -1;
        }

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
     * 999999 marks a coordinate as not set.
     */
    public static class Coordinate2 {
        public double latitude;
        public double longitude;
        public int level;
        public int code;
        public double angle;

        public Coordinate2() {
            latitude = 999999;
            longitude = 999999;
            level = 0;
            code = 0;
            angle = 0;
        }
    }

    /**
     * clone is shallow: the start, goal and via-point objects and the via array are shared with
     * the copy.
     */
    public static class RouteConfig implements Cloneable {
        public Coordinate2 startPoint;
        public Coordinate2 goalPoint;
        public Coordinate2[] viaPoints;
        public boolean optionEnabled;
        public int roadMode;
        public int status;
        public int code;
        public int roadType;
        public int carType;
        public boolean enabled;
        public int version;
        public String name;
        public int count;
        public long time;
        public int accuracyLevel;
        public int option;
        public String errorMessage;

        public RouteConfig() {
            startPoint = null;
            goalPoint = null;
            viaPoints = null;
            optionEnabled = false;
            roadMode = 0;
            status = 0;
            code = 0;
            roadType = 1;
            carType = 8389631;
            enabled = true;
            version = 1;
            name = "";
            count = 0;
            time = 0;
            accuracyLevel = 2;
            option = 0;
            errorMessage = "";
        }

        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    public static class MatchingState {
        public int index;
        public double distance;
        public double altitude;
        public int order;
        public double latitude;
        public double longitude;
        public double speed;
        public double direction;
        public double accuracy;
        public int roadType;
        public int linkType;
        public int flags;

        public MatchingState() {
            YNMatchingStatus ynMatchingStatus = YNMatchingStatus.OffRoad;
            index = -1;
            distance = -1;
            altitude = 999999;
            order = -1;
            latitude = 999999;
            longitude = 999999;
            speed = -1;
            direction = -1;
            accuracy = -1;
            roadType = 0;
            linkType = 0;
            flags = 0;
        }
    }

    /**
     * The check runs only during route guidance, with both guidance info and a candidate route
     * present. A distance to the next pass point or destination below distanceThreshold is
     * reported as rejected, with that distance as the difference.
     */
    private boolean checkOptimumReroute(PAGuidanceInfo paGuidanceInfo, PARouteInfo route) {
        if (paGuidanceInfo == null || YNGuidanceStatus.RouteGuide != guidanceStatus)
            return false;

        if (route == null)
            return false;

        boolean isOptimum = false;

        RerouteOption rerouteOption = new RerouteOption();
        int threshold = 0;
        // A nonzero passNum means passDistance[0] must exist. The distance to the first pass point
        // then takes the place of the distance to the destination.
        if (paGuidanceInfo.travelDistance.passNum != 0) {
            threshold = paGuidanceInfo.travelDistance.passDistance[0];
            AppLog.printInfo("REROUTE_OPTIMUM", "passDistance:" + threshold);
            rerouteOption.cause = YNOptimumRerouteNG_Couse.Distance_UnderThreshold_PassPoint;
        } else {
            threshold = paGuidanceInfo.travelDistance.destinationDistance;
            AppLog.printInfo("REROUTE_OPTIMUM", "destinationDistance:" + threshold);
            rerouteOption.cause = YNOptimumRerouteNG_Couse.Distance_UnderThreshold_Destination;
        }
        if (threshold < distanceThreshold) {
            rerouteOption.accepted = false;
            rerouteOption.difference = threshold;
            callback.onRoute(rerouteOption);
            return false;
        }

        RouteTimeInfo newRouteTimeInfo = new RouteTimeInfo();
        RouteDistanceInfo newRouteDistanceInfo = new RouteDistanceInfo();

        // A failed time fill or a different number of pass points ends the check without any
        // callback.
        if (!fillRouteTimes(route, newRouteDistanceInfo, newRouteTimeInfo))
            return false;

        if (newRouteTimeInfo.passNum != paGuidanceInfo.travelTime.passNum)
            return false;

        if (paGuidanceInfo.travelTime.passNum == 0) {
            threshold = (paGuidanceInfo.travelTime.destinationTime) - newRouteTimeInfo.destinationTime;
            AppLog.printInfo("REROUTE_OPTIMUM", "目的地時間差:" + threshold);
            AppLog.printInfo("REROUTE_OPTIMUM", "paGuidanceInfo.travelTime.destinationTime:" + paGuidanceInfo.travelTime.destinationTime);
            AppLog.printInfo("REROUTE_OPTIMUM", "ynTravelTime.iDestinationTime:" + newRouteTimeInfo.destinationTime);
            rerouteOption.cause = YNOptimumRerouteNG_Couse.Time_UnderThreshold_Destination;
        } else {
            threshold = paGuidanceInfo.travelTime.passTime[0] - newRouteTimeInfo.passTime[0];
            AppLog.printInfo("REROUTE_OPTIMUM", "経由地時間差:" + threshold);
            rerouteOption.cause = YNOptimumRerouteNG_Couse.Time_UnderThreshold_PassPoint;
        }
        // The value compared here is the current route's time minus the new route's time, so a
        // positive value means the new route is faster. For example, 3000 − 2300 = 700 is at least
        // 600 and goes on to the safety check, while 3000 − 2500 = 500 is reported as rejected.
        if (threshold >= offRoadLimitMs) {
            rerouteOption.difference = 0;
            rerouteOption.cause = YNOptimumRerouteNG_Couse.NONE;
            isOptimum = checkRerouteNeeded(paGuidanceInfo, route, rerouteOption);
            AppLog.printInfo("REROUTE_OPTIMUM", "安全判定:" + isOptimum);
            rerouteOption.accepted = isOptimum;
            if (isOptimum) {
                rerouteOption.cause = YNOptimumRerouteNG_Couse.NONE;
                rerouteOption.difference = threshold;
            } else if (rerouteOption.cause == YNOptimumRerouteNG_Couse.NONE) {
                // nothing to report
                return isOptimum;
            }
        } else {
            rerouteOption.accepted = false;
            rerouteOption.difference = threshold;
        }

        callback.onRoute(rerouteOption);
        return isOptimum;
    }

    private boolean sendProbeLocation(MATCHING_INFO key, PAGuidanceInfo paGuidanceInfo) {
        if (probeConnection == null)
            return false;

        if (!probeReady) {
            return false;
        }

        // updateProbeLocation must fill probeLocation before it is sent. A failed fill sends
        // nothing.
        if (!updateProbeLocation(key, paGuidanceInfo))
            return false;

        return probeConnection.setLocationInfo(probeLocation);
    }

    private YNTYPE_TRAFFICINFO toTrafficInfo(int value) {
        YNTYPE_TRAFFICINFO newTrafficInfo;
        // 255 is handled the same way as 0. Any value outside the listed cases maps to UNKNOWN.
        if (value != 255) {
            switch (value) {
                case 0:
                    newTrafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_WEATHERDISATER;
                    break;
                case 1:
                case 2:
                case 3:
                case 8:
                case 10:
                case 12:
                case 13:
                case 14:
                    newTrafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_WEATHER;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 11:
                case 15:
                case 16:
                case 17:
                case 18:
                    newTrafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_DISATER;
                    break;
                default:
                    switch (value) {
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 60:
                        case 61:
                        case 62:
                        case 63:
                        case 64:
                        case 65:
                        case 66:
                        case 67:
                        case 68:
                        case 69:
                        case 70:
                        case 71:
                            newTrafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_WEATHER;
                            break;
                        default:
                            newTrafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_UNKNOWN;
                            break;
                    }
            }
        } else {
            newTrafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_WEATHERDISATER;
        }
        return newTrafficInfo;
    }

    /**
     * A reroute is proposed only for a new position with a known distance and a known speed of at
     * most 40 km/h, and only when attitude is not 1.
     */
    private boolean isRerouteNeeded(RoutePoint rerouteCheck) {
        // Validate input and status
        if (rerouteCheck == null)
            return false;

        if (rerouteCheck.distance == -1)
            return false;

        if (lastRerouteCheck != null && lastRerouteCheck.samePosition(rerouteCheck))
            return false;

        if (attitude == 1)
            return false;

        if (matchingInfo != null) {
            // A speed of -1 means it is unknown, and no reroute is proposed without it.
            if (matchingInfo.speed == -1)
                return false;

            // m/s -> km/h
            double speed = (matchingInfo.speed * 3600) / 1000;
            if (speed > 40.0)
                return false;
        }

        if (guidanceStatus == YNGuidanceStatus.RouteGuide && guidanceInfo != null) {
            // A check within 5 of the next guidance point's distance, or at its exact coordinate,
            // is stored as the last check. The same position is then rejected early on the next
            // call.
            int diff = Math.abs(guidanceInfo.nextPointDistance - rerouteCheck.distance);
            if ((guidanceInfo.nextPointLatitude == rerouteCheck.latitude
                    && guidanceInfo.nextPointLongitude == rerouteCheck.longitude)
                    || diff <= 5) {
                lastRerouteCheck = (RoutePoint) rerouteCheck.clone();
                return false;
            }
        }

        return true;
    }

    private void cancelPendingReroute(boolean notifyGuidance, boolean restoreLocation) {
        if (!logEnabled)
            return;

        if (guidanceEngine == null)
            return;

        if (routeCalc == null)
            return;

        if (scheduledTask == null)
            return;

        // The task is cancelled before any state is restored or reset, so the running task cannot
        // write over the restored location.
        scheduledTask.cancel(true);
        if (restoreLocation) {
            // lastSimLocation must be set whenever restoreLocation is true.
            currentLocation2.latitude = lastSimLocation.latitude;
            currentLocation2.longitude = lastSimLocation.longitude;
            currentLocation2.speed = lastSimLocation.speed;
            attitude = cacheCount;
            resetRegulation();
        }

        // The flag is cleared before the resets, so a repeated call returns at the first guard.
        logEnabled = false;
        resetGuidanceState();
        resetRoute();

        if (notifyGuidance)
            pushRouteToEngines();

        // The lane callback comes last, after the route has been reset and pushed, so the listener
        // sees the restored state.
        if (restoreLocation) {
            MatchingState state = buildMatchingState();
            callback.onLaneInfo(state);
        }
    }

    private void copyRoutePoints() {
        if (candidateLinks != null)
            lastCandidateLinks = (ArrayList<Coordinate2>) candidateLinks.clone();
    }

    /**
     * Scans forward from the point after the next guidance point for the first point that has a
     * phrase, and fills the regulation data only when one is found.
     */
    private YNTYPE_PHRASE findNextPhrase(PAGuidanceInfo paGuidanceInfo, VoiceGuidanceInfo voiceGuidanceInfo) {
        if (routeCalc == null)
            return null;

        if (paGuidanceInfo == null)
            return null;

        if (paGuidanceInfo.lastGuidanceFlag)
            return null;

        PARoutePoint startPoint = routeInfo.getPointAtIndex(paGuidanceInfo.nextPointIndex);
        int maxDistance = 350;
        // The lookahead window is 350 on ordinary roads and 1200 on a highway, unless the next
        // guidance point's cleared crossType is 11.
        if (paGuidanceInfo.hwyFlag && clearRerouteFlag(startPoint.crossType) != 11) {
            maxDistance = 1200;
        }

        int pointCount = routeInfo.getPointNum();
        int accumulated = 0;
        PARoutePoint foundPoint = null;
        boolean inHighway = false;
        YNTYPE_PHRASE result = null;
        for (int i = paGuidanceInfo.nextPointIndex + 1; i < pointCount; ++i) {
            PARoutePoint point = routeInfo.getPointAtIndex(i);
            // The candidate's own section counts toward the window. For example, sections of 200,
            // 100 and 80 reach 380 at the third point, which is past 350, so the loop stops before
            // checking it.
            accumulated += point.sectionDistance;
            if (accumulated > maxDistance)
                break;

            inHighway = isPointVisible(clearRerouteFlag(point.crossType), paGuidanceInfo.hwyFlag);
            YNTYPE_PHRASE phrase = toPhrase(point, inHighway);
            if (phrase != null) {
                result = phrase;
                foundPoint = point;
                break;
            }
        }

        if (result != null)
            fillRegulationPoint(foundPoint, accumulated, inHighway, voiceGuidanceInfo);

        return result;
    }

    private boolean isJamChanged(PAGID_GUIDEINFO_JAMINFO jaminfo) {
        if (jaminfo == null)
            return false;

        if (jamInfo == null)
            return true;

        // Only the jam's end coordinates are compared, so a change in length, level or time alone
        // is not reported. A null incoming jam means there is nothing to compare, and no stored
        // jam means any incoming jam counts as new.
        return (jaminfo.jamStartLatitude != jamInfo.startLatitude
                || jaminfo.jamStartLongitude != jamInfo.startLongitude
                || jaminfo.jamEndLatitude != jamInfo.endLatitude
                || jaminfo.jamEndLongitude != jamInfo.endLongitude);
    }

    private void applyRouteInfo(RouteConfig routeConfig) {

        if (routeConfig == null)
            return;

        // goalPoint must be non-null, and currentSection must already exist, because it is written
        // field by field.
        currentSection.latitude = routeConfig.goalPoint.latitude;
        currentSection.longitude = routeConfig.goalPoint.longitude;
        currentSection.level = sanitizeLevel012(routeConfig.goalPoint.level);
        currentSection.angle = routeConfig.goalPoint.angle;
        countA = routeConfig.optionEnabled ? 1 : 0;
        countB = sanitizeRoadMode(routeConfig.roadMode);
        countC = sanitizeStatus03(routeConfig.status);
        countD = sanitizeCode023(routeConfig.code);
        defaultRoadType = sanitizeToggle(routeConfig.roadType);
        accuracyLevel = sanitizeMatchSts(routeConfig.accuracyLevel);
        carType = sanitizeMaskBits(routeConfig.carType);

        if (routeConfig.startPoint != null) {
            courseAngle = routeConfig.startPoint.angle;
        }

        // The list is reused across calls and emptied first, so via points never build up from
        // earlier configs.
        if (candidateLinks == null) {
            candidateLinks = new ArrayList<>();
        } else if (candidateLinks.size() > 0) {
            candidateLinks.clear();
        }

        if (routeConfig.viaPoints != null) {
            for (int i = 0; i < routeConfig.viaPoints.length; i++) {
                if (routeConfig.viaPoints[i] != null) {
                    // The caller's via-point objects are stored as they are, and their level and
                    // code are sanitized in place, so the caller's array sees the changes. Null
                    // entries are skipped.
                    candidateLinks.add(routeConfig.viaPoints[i]);
                    candidateLinks.get(candidateLinks.size() - 1).level = sanitizeLevel012(routeConfig.viaPoints[i].level);
                    candidateLinks.get(candidateLinks.size() - 1).code = sanitizeViaCode(routeConfig.viaPoints[i].code);
                }
            }
        }
    }

    private boolean stopTraffic() {
        if (trafficConnection == null)
            return false;

        // Stopping a connection that was never started counts as success.
        if (!trafficStarted)
            return true;

        try {
            // The flag is cleared before stop(), so a stop that throws still leaves the connection
            // marked as not started.
            trafficStarted = false;
            trafficConnection.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.printInfo("交通情報", "例外発生：stopTrafficEngine");
            return false;
        }
    }

    /**
     * 2地点間の距離(m)を取得する
     *
     * @param startLongitude 経度(始点)
     * @param startLatitude  緯度(始点)
     * @param endLongitude   経度(終点)
     * @param endLatitude    緯度(終点)
     * @returns 距離(m)
     */
    private static double distanceMeters(double startLongitude, double startLatitude,
                                         double endLongitude, double endLatitude) {
        // Flat-earth approximation: the longitude gap is scaled by the cosine of the mean latitude
        // and the equatorial radius, the latitude gap by the second radius. The factor below
        // converts degrees to radians. For example, two points 0.01° apart in latitude on the same
        // meridian give 0.01 × 0.0174533 × 6334834 ≈ 1106 m.
        final double radiusMl = 6377397.0; // 赤道半径
        final double radiusNs = 6334834.0;
        final double ss = startLatitude * 0.017453292519943295;
        final double es = endLatitude * 0.017453292519943295;
        final double diffY = Math.abs(ss - es);

        final double distX = Math.abs(startLongitude * 0.017453292519943295 - endLongitude * 0.017453292519943295)
                * (Math.cos((ss + es) / 2.0) * radiusMl);
        final double distY = diffY * radiusNs;

        return Math.sqrt(distX * distX + distY * distY);
    }

    private YNTYPE_PHRASE toPhrase(PARoutePoint point, boolean inHighway) {
        if (point == null)
            return null;

        YNTYPE_PHRASE result = null;
        int crossType = clearRerouteFlag(point.crossType);

        // crossType 0 and 1 both map to the highway intersection phrase. Types 16, 26 and 9 return
        // at once, so they get no phrase even when the direction is a turn.
        if (crossType != 0 && crossType != 1) {
            if (crossType == 16)
                return null;
            if (crossType != 23) {
                if (crossType == 26)
                    return null;
                else if (crossType == 101)
                    result = YNTYPE_PHRASE.PHRASE_NOTIFY_GOAL;
                else
                    switch (crossType) {
                        case 7:
                            result = YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION;
                            break;
                        case 8:
                            result = YNTYPE_PHRASE.PHRASE_NOTIFY_TRANSITPOINT;
                            break;
                        case 9:
                            return null;
                        case 10:
                            // Type 10 needs highwayNameChecker to be set. A name found in its list
                            // selects the ETC-only entry phrase.
                            if (highwayNameChecker.containsName(point.crossName) == true) {
                                result = YNTYPE_PHRASE.PHRASE_NOTIFY_ENTER_HIGHWAY_ETC_ONLY;
                            } else
                                result = YNTYPE_PHRASE.PHRASE_NOTIFY_ENTER_HIGHWAY;
                            break;
                        case 11:
                            result = YNTYPE_PHRASE.PHRASE_NOTIFY_EXIT_HIGHWAY;
                            break;
                        default:
                            break;
                    }
            } else
                result = YNTYPE_PHRASE.PHRASE_NOTIFY_GATE_MAIN;
        } else {
            result = YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION_HIGHWAY;
        }

        // Only types without their own phrase fall back to a turn announcement here, and only when
        // the direction is not straight.
        if (result == null && point.directionType != PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_STRAIGHT)
            result = inHighway
                    ? YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION_HIGHWAY
                    : YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION;

        return result;
    }

    private PARteTrfConfig createTrafficConfig(PARouteInfo routeInfo) {
        if (routeInfo == null)
            return null;

        PARteTrfConfig cfg = new PARteTrfConfig();
        // Only accuracyLevel 1 selects the first request source. Every other level, including the
        // default 2, selects the second.
        if (accuracyLevel == 1) {
            cfg.requestSource = 3;
        } else {
            cfg.requestSource = 6;
        }
        cfg.infoJam = 12;
        // The request interval is taken from announceDistance.
        cfg.intervalSec = announceDistance;
        cfg.reqInfo = 7;
        cfg.holdSec = 1800;
        cfg.mapVer = routeInfo.routeVer;
        return cfg;
    }

    private boolean isRegChanged(RegulationInfo newRegulationInfo,
                                 PAGID_GUIDEINFO_REGINFO reginfo) {

        if (reginfo == null)
            return false;

        if (newRegulationInfo == null)
            return true;

        // Coordinates and both regulation codes are compared. The distance, cause and times are
        // ignored.
        return (reginfo.regStartLatitude != newRegulationInfo.startLatitude
                || reginfo.regStartLongitude != newRegulationInfo.startLongitude
                || reginfo.regEndLatitude != newRegulationInfo.endLatitude
                || reginfo.regEndLongitude != newRegulationInfo.endLongitude
                || reginfo.regCode != newRegulationInfo.regCode
                || reginfo.regDetailCode != newRegulationInfo.regDetailCode);
    }

    private void reportError(Exception exception) {
        try {
            // Exceptions thrown by the listener are swallowed, so error reporting never throws
            // back into the engine callbacks.
            callback.onError(exception);
        } catch (Exception e) {
            return;
        }
    }

    private boolean isLocationReliable() {
        if (currentLocation2 == null)
            return false;

        // A start point is enough on its own. Without one, the position needs set coordinates, a
        // known horizontal accuracy of at most 100, and at least one known speed.
        if (hasStartPoint())
            return true;

        // 999999.0 is the coordinate value the data classes use to mean "not set".
        return currentLocation2.latitude != 999999.0 && currentLocation2.longitude != 999999.0 && matchingInfo.haccuracy <= 100.0 && matchingInfo.haccuracy != -1.0 && (currentLocation2.speed != -1.0 || matchingInfo.speed != -1.0);
    }

    private boolean isRegDiffer(RegulationInfo regulationInfo, RegulationInfo newRegulationInfo) {
        // Same field set as isRegChanged, with the same null rules: a null new value means no
        // change, and a null stored value means a change.
        if (newRegulationInfo == null)
            return false;

        if (regulationInfo == null)
            return true;

        return (regulationInfo.startLatitude != newRegulationInfo.startLatitude
                || regulationInfo.startLongitude != newRegulationInfo.startLongitude
                || regulationInfo.endLatitude != newRegulationInfo.endLatitude
                || regulationInfo.endLongitude != newRegulationInfo.endLongitude
                || regulationInfo.regCode != newRegulationInfo.regCode
                || regulationInfo.regDetailCode != newRegulationInfo.regDetailCode);
    }

}
