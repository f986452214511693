/*
 * Connects the native engines for map matching (PAMapMatching), guidance (PAGuidanceEngine), route
 * search (PARouteCalcConnection), probe upload and traffic download to one app-facing listener,
 * NaviWrapperListener, and to a speech engine, GuidanceSpeaker. getInstance builds a single
 * instance; initialize loads the native libraries and registers this object as the engines'
 * listener. Each position fix arrives in updateMapMatchingInfo, is copied into matchingInfo and
 * currentLocation2, and is handed to the guidance engine. The engine's guidanceUpdate callback
 * then builds a GuidanceSnapshot for the listener and decides which phrases to speak. Route
 * searches start in startRoute or one of the reroute paths and return in didRecvRouteData, after
 * which startGuidance adopts one route. guidanceStatus, the simulation flag logEnabled (driven by
 * SimulationTask) and eventMap, which links each utterance id to the NaviEvent reported when
 * speech starts and ends, tie these paths together.
 */
package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import route.etcgate.EtcOnlyGate;
import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.struct.PAGID_ADF_LINK;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_REGINFO;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.paprobe.PAProbeConnection;
import jp.co.garmeno.paprobe.struct.PAPROBE_LOCATION_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnection;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_DIRECTION;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import navi.voice.SpeechListener;
import app.navi.bridge.FlagState;
import app.navi.bridge.RouteLink;
import app.navi.bridge.RouteSection;
import app.navi.bridge.GeoBox;
import app.navi.bridge.GuidanceBuffer;
import app.navi.bridge.Intersection;
import app.navi.bridge.RouteHolder;
import app.navi.bridge.RouteHolderWrapper;
import app.navi.bridge.RoutePoint;
import jp.co.garmeno.pagidctrl.PARoutePoint;
import jp.co.garmeno.pagidctrl.struct.PAGID_LOCATION;
import jp.co.garmeno.pagidctrl.struct.PAGID_POINTINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.pagidctrl.struct.PAGID_SECTIONINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_SPEEDINFO;
import jp.co.garmeno.patrfsrvr.struct.PATRF_REQUEST;
import navi.voice.GuidanceSpeaker;
import navi.voice.VoiceGuidanceInfo;
import android.text.TextUtils;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_POINT;
import android.graphics.Bitmap;
import app.navi.bridge.DirectionFilter;
import jp.co.garmeno.pagidctrl.struct.PAGID_NOWEXTINFO;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_ROAD;
import android.content.SharedPreferences;
import android.util.Base64;
import java.util.UUID;
import jp.co.garmeno.pagidctrl.struct.PAGID_POI_INFO;
import app.log.AppLog;
import navi.voice.TextInfo;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_TRAFFICINFO;
import jp.co.garmeno.pagidctrl.PARteTrfConfig;
import app.navi.bridge.RerouteOption;
import app.navi.bridge.TextSymbols;
import jp.co.weltalin.android.apps.mic.navi.voice.YN_AUDIO_MODE;
import app.navi.bridge.RouteResult;
import jp.co.garmeno.pagidctrl.PARouteRecvInfo;
import navi.voice.ResourceCopier;
import java.util.Date;
import jp.co.garmeno.pagidctrl.struct.PAGID_SIM_LOCATION;
import java.util.Arrays;
import java.util.concurrent.Executors;
import jp.co.weltalin.android.apps.navi.R;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Implements the five engine listener interfaces, so callbacks from map matching, guidance, route
 * search, traffic and speech all arrive at this object. The private constructor leaves creation to
 * getInstance. Fields are declared in several groups spread through the class, and the comments
 * where each field is used describe what it holds.
 */
public final class YNNaviWrapper implements PAGuidanceEngine.PAGuidanceEngineListener,
        PAMapMatching.PAMapMatchingListener, PARouteCalcConnection.PARouteCalcConnectionListener,
        PATrafficConnectionListener, SpeechListener {

    /**
     * Notified after initialize succeeds; setInitializedListener also calls it at once when the
     * wrapper is already initialized.
     */
    public interface InitializedListener {
        void onInitialized();
    }

    /**
     * Receives the "LocMapVerUpdate" broadcast registered in registerMapVerReceiver and starts
     * deleting cached map and guidance data on a separate thread. An exception goes to the
     * listener through reportError and is then rethrown to the caller.
     */
    private class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                YNNaviWrapper.this.deleteMapCacheAsync();
                return;
            } catch (Exception e) {
                YNNaviWrapper.this.reportError(e);
                throw e;
            }
        }
    }

    /**
     * Result of getRoadCategory. addTunnelPhrases uses it to choose how far past a tunnel exit a
     * point may lie and still be announced: 800 m on highways and 350 m on normal roads.
     */
    private enum RoadCategory {
        Highway,
        Normal,
        None
    }

    /**
     * Copy of a guidance-engine regulation record made by fillRegulationInfo. 999999.0 marks an
     * unset coordinate and -1 an unset code. endIndex holds the regulation length and lastDetail
     * its source, which matchesSoundMode checks. clone is Object.clone, so startPoint and endPoint
     * are shared with the copy.
     */
    public static class RegulationInfo implements Cloneable {
        public int distance = 0;
        public int endIndex = 0;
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

        @Override
        public Object clone() {
            try {
                return super.clone();
            }catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    /**
     * Copy of a jam record. updateJamInfo stores the jam level in fromIndex, the source in course
     * and the road type in endIndex. toJamInfo2 fills only distance, length, coordinates and
     * course. As with RegulationInfo, clone is shallow.
     */
    public static class JamInfo implements Cloneable
    {
        public int distance = 0;
        public int length = 0;
        public double startLatitude = 999999.0;
        public double startLongitude = 999999.0;
        public double endLatitude = 999999.0;
        public double endLongitude = 999999.0;
        public int course = -1;
        public int fromIndex;
        public int endIndex;

        @Override
        public Object clone()
        {
            try
            {
                return super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                return null;
            }
        }
    }

    public static class RoadNameInfo {
        public String name = "";
        public String reading = "";
    }

    /**
     * One route-shape point decoded by parseGuidePoints. parseCoordinate fills
     * coordinate.latitude, isClosed and hasHighBit from four bytes, and readGuideLongitude fills
     * coordinate.longitude and hasTraffic from the next four.
     */
    public static class GuidePoint {
        public boolean hasTraffic;
        public boolean hasHighBit;
        public YNNaviWrapper.Coordinate coordinate = new YNNaviWrapper.Coordinate();
        public boolean isClosed = false;
    }

    public static class NameEntry {}

    public static class NameList {
        public String name = "";
        public int count = 0;
        public NameEntry[] entries = null;
    }

    public static class RouteSummary {
        public List<RouteParams> notices;
        public int distance = 0;
        public int time = 0;
        public int toll = 0;
        public int routeType = 0;
        public int startIndex = -1;
        public int endIndex = -1;
        public boolean selected = false;
        public List<GuidePoint> guidePoints = null;
        public List<RouteParams> roads = null;
        public String routeId = "";
        public List<JamInfo2> extras = null;
    }

    /**
     * Default values for a route request. clone is shallow, so a request and its copy share start,
     * goal and the vias array.
     */
    public static class RouteRequest implements Cloneable {
        public RoutePosition start = null;
        public RoutePosition goal = null;
        public RoutePosition[] vias = null;
        public boolean reroute = false;
        public int routeMode = 0;
        public int tollType = 0;
        public int etcType = 0;
        public int routeCondition = 1;
        public int routeFlags = 8389631;
        public boolean useHighway = true;
        public int carType = 1;
        public String routeId = "";
        public int requestType = 0;
        public long requestTime = 0L;
        public int priority = 2;
        public int retryCount = 0;
        public String destinationName = "";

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
     * A route position. 999999.0 in latitude or longitude marks it unset, the same sentinel used
     * throughout this class.
     */
    public static class RoutePosition {
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public int pointType = 0;
        public int linkId = 0;
        public double heading = 0.0;
    }

    /**
     * Zone state tracked by updateZone30. It starts at Zone30_NONE. A phrase is spoken only on a
     * change from OUT to IN or from IN to OUT, so the first report after NONE only sets the state.
     */
    private enum Zone30State {
        Zone30_NONE,
        Zone30_IN,
        Zone30_OUT
    }

    /**
     * toSilentModeValue maps these to 0 and 1 for the synthesis engine.
     */
    public enum YNSoundEngineSilentMode {
        YN_SILENTMODE_NORMAL,
        YN_SILENTMODE_FORCE
    }

    /**
     * Reported to the listener. matchingStatusOf turns match_sts 0 into OnRoad and any other value
     * into OffRoad; guidanceChangeState sets OnRoute and OffRoute.
     */
    public enum YNMatchingStatus {
        OffRoad,
        OnRoad,
        OffRoute,
        OnRoute
    }
    private static final NaviEvent UNKNOWN_EVENT = new NaviEvent(YNNaviWrapperEventType.Unknown);
    /**
     * The singleton. getInstance sets it only when initialize succeeds, and destroy clears it.
     */
    private static YNNaviWrapper instance = null;
    private static int locationInterval = 500;
    private InitializedListener initListener;
    private Context context = null;
    private NaviWrapperListener callback = null;
    private PAMapMatching mapMatching = null;
    private PAGuidanceEngine guidanceEngine = null;
    private PARouteCalcConnection routeCalc = null;
    private GuidanceSpeaker voiceEngine = null;
    private PAProbeConnection probeConnection = null;
    private PATrafficConnection trafficConnection = null;
    private EtcOnlyGate highwayNameChecker = null;
    private boolean initialized = false;
    /**
     * Three-state switch read by most entry points: RouteGuide while a route is guided,
     * RoadGuide_ON for guidance without a route, RoadGuide_OFF otherwise.
     */
    private YNGuidanceStatus guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    private boolean guidancePaused = false;
    private int remainDistance = 0;
    private int remainTime = 0;
    private int totalDistance = 0;
    private int totalTime = 0;
    private DirectionFilter currentLinkId = new DirectionFilter(-1);
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    private final MATCHING_INFO previousMatchingInfo = new MATCHING_INFO();

    /**
     * Filter that updateGuidance asks whether a turn direction may be announced;
     * setPositionFilterSize replaces it with a filter of another size.
     */
    private DirectionFilter currentLocation = new DirectionFilter(-1);
    /**
     * Non-null means a fixed start point is in use. hasStartPoint tests it, and while it is set
     * updateMapMatchingInfo does not move currentLocation2.
     */
    private GeoBox lastLocation = null;
    private double matchingRadius = 50.0;
    private YNMatchingStatus matchingStatus = YNMatchingStatus.OffRoad;
    private boolean offRouteDetected = false;
    private Timer guidanceTimer = null;
    private boolean timerRunning = false;
    private boolean rerouting = false;
    private boolean routeRequested = false;
    private RouteRequest routeRequest = null;
    private String routeId = "";
    private boolean soundEnabled = false;
    private YN_SOUND_ENGINE_TYPE soundEngineType = YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE;
    private boolean voiceGuideEnabled = true;
    private boolean jamGuideEnabled = true;
    private boolean regulationGuideEnabled = true;
    private boolean cameraGuideEnabled = true;
    private boolean laneGuideEnabled = true;
    private boolean zoneGuideEnabled = true;
    private boolean mergeGuideEnabled = false;
    private boolean curveGuideEnabled = false;
    private boolean accidentGuideEnabled = false;
    private boolean schoolZoneGuideEnabled = false;
    private boolean restGuideEnabled = false;
    private PARouteInfo routeInfo = null;
    private PARouteInfo previousRouteInfo = null;
    private RouteSummary currentRoute = null;
    private PAGuidanceInfo guidanceInfo = null;
    private List<RouteParams> roads = null;
    private RouteParams currentRoad = null;
    private RouteParams nextRoad = null;
    private boolean firstGuidance = true;
    private boolean arrived = false;
    private boolean nearGoal = false;
    private boolean viaPassed = false;
    private int currentGuideIndex = -1;
    private int lastGuideIndex = -1;
    private YNTYPE_PHRASE lastPhrase = null;
    private JamInfo jamInfo = null;
    private RegulationInfo regulationInfo = null;
    private RegulationInfo previousRegulationInfo = null;
    private RouteParams previousNotice = null;
    private RouteParams currentNotice = null;
    private boolean noticeAnnounced = false;
    private boolean noticeUpdated = false;
    private RouteParams pendingNotice = null;
    private int noticeIndex = -1;
    private int noticeDistance = -1;
    private PAPROBE_LOCATION_INFO probeLocation = null;
    private boolean probeStarted = false;
    private String probeSessionId = null;
    private int probeStatus = -1;
    private int probeSendInterval = 300;
    private boolean demoMode = false;
    private boolean simulationMode = false;
    private boolean simulationPaused = false;
    private boolean autoReroute = false;
    private int simulationSpeed = 0;
    private int rerouteDistance = 2000;
    private int rerouteInterval = 600;
    private boolean zone30Notified = false;
    private String zone30Name = "";
    private Zone30State zone30State = Zone30State.Zone30_NONE;
    private FlagState speedLimitInfo = new FlagState();
    private RoadNameInfo roadNameInfo = new RoadNameInfo();
    private int speedLimit = 0;
    private double currentSpeed = 0.0;
    private int averageSpeed = 0;
    private int maxSpeed = 0;
    private int overSpeedCount = 0;
    private ArrayList<RoutePosition> viaPoints = null;
    private ArrayList<RoutePosition> passedViaPoints = null;
    private boolean useHighway = true;
    private int routeCondition = 1;
    private int carType = 8389631;
    private int routeFlags = 8389631;
    private double fuelCost = 0.0;
    private final String[] viaNames = {"", "", "", "", "", ""};
    private String goalName = "";
    private boolean autoRerouteEnabled = true;
    private boolean voiceEnabled = true;
    private boolean mute = false;
    private int volumeLevel = 2;
    private boolean backgroundMode = false;
    private int rerouteCount = 0;
    private List<RouteSummary> routeSummaries = new ArrayList<>();
    private EventReceiver connectivityReceiver = null;
    private IntentFilter intentFilter = null;
    private final HashMap<Long, NaviEvent> pendingEvents = new HashMap<>();
    private boolean debugLogEnabled = false;
    private PAMapMatching.MAP_MATCH_DEBUG_LOG mapMatchDebugLog = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF;
    private File logFile = null;
    private boolean logEnabled = false;
    private int zoomLevel = 14;
    private ScheduledFuture<?> matchingFuture = null;
    private ScheduledExecutorService matchingExecutor = null;
    private TimerTask matchingTask = null;
    private GeoBox lastSentLocation = null;
    private int locationCount = 0;
    private GeoBox simulationLocation = null;
    private long lastUpdateTime = 0L;
    private boolean released = false;

    private YNNaviWrapper() {}

    // Collects the words shared by every phrase (or all words when none is shared) into the target.
    private boolean mergeCommonNames(List<VoiceGuidanceInfo> list, VoiceGuidanceInfo target) {
        boolean merged = false;
        // Does nothing for a null or empty list or a null target, and returns false.
        if (list != null && list.size() != 0 && target != null) {
            LinkedHashMap prefixCounts = new LinkedHashMap<>();
            LinkedHashMap suffixCounts = new LinkedHashMap<>();
            // prefixTotal and suffixTotal start at the list size and drop by one for each phrase
            // without text. A word counts as shared when its count equals the number of phrases
            // that have text. Example: extras "A B", "B C" and "" give a total of 2 and counts
            // A=1, B=2, C=1, so only "B" is appended to the target.
            int prefixTotal = list.size();
            int suffixTotal = list.size();
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index).extra != null && !list.get(index).extra.equals("")) {
                    String[] words = list.get(index).extra.split(" ");
                    for (int wordIndex = 0; wordIndex < words.length; wordIndex++) {
                        Integer count = (Integer) prefixCounts.get(words[wordIndex]);
                        // Words are counted per occurrence. A word repeated inside one phrase is
                        // counted twice, so it can reach the total without appearing in every
                        // phrase.
                        Integer newCount = count == null ? new Integer(1) : Integer.valueOf(count.intValue() + 1);
                        prefixCounts.put(words[wordIndex], newCount);
                    }
                } else {
                    prefixTotal--;
                }
                if (list.get(index).sound != null && !list.get(index).sound.equals("")) {
                    String[] words = list.get(index).sound.split(" ");
                    for (int wordIndex = 0; wordIndex < words.length; wordIndex++) {
                        Integer count = (Integer) suffixCounts.get(words[wordIndex]);
                        Integer newCount = count == null ? new Integer(1) : Integer.valueOf(count.intValue() + 1);
                        suffixCounts.put(words[wordIndex], newCount);
                    }
                } else {
                    suffixTotal--;
                }
            }
            // containsValue compares the boxed total with the counts, so this branch is taken as
            // soon as any one word reaches the total.
            if (prefixCounts.containsValue(prefixTotal)) {
                for (Map.Entry entry : (Set<Map.Entry>) prefixCounts.entrySet()) {
                    if (((Integer) entry.getValue()).intValue() == prefixTotal) {
                        // New words are appended after whatever the target already holds,
                        // separated by one space. target.extra and target.sound must be
                        // non-null.
                        if (!target.extra.equals("")) {
                            target.extra = target.extra + " ";
                        }
                        target.extra = target.extra + (String) entry.getKey();
                    }
                }
            } else {
                // With no shared word, every distinct word is appended in the order first seen,
                // because LinkedHashMap keeps insertion order. For example, "A B" and "C" give "A
                // B C".
                for (Map.Entry entry : (Set<Map.Entry>) prefixCounts.entrySet()) {
                    if (!target.extra.equals("")) {
                        target.extra = target.extra + " ";
                    }
                    target.extra = target.extra + (String) entry.getKey();
                }
            }
            if (suffixCounts.containsValue(suffixTotal)) {
                for (Map.Entry entry : (Set<Map.Entry>) suffixCounts.entrySet()) {
                    if (((Integer) entry.getValue()).intValue() == suffixTotal) {
                        if (!target.sound.equals("")) {
                            target.sound = target.sound + " ";
                        }
                        target.sound = target.sound + (String) entry.getKey();
                    }
                }
            } else {
                for (Map.Entry entry : (Set<Map.Entry>) suffixCounts.entrySet()) {
                    if (!target.sound.equals("")) {
                        target.sound = target.sound + " ";
                    }
                    target.sound = target.sound + (String) entry.getKey();
                }
            }
            // Also true when the target already held text before the call, since nothing clears it
            // first.
            if (!target.extra.equals("") || !target.sound.equals("")) {
                merged = true;
            }
        }
        return merged;
    }

    // Parses "name,count,entry,entry,..."; returns null on malformed input.
    private LinkInfo parseNameList(String text) {
        // Example: "Gate,2,1A3x,2B4y" gives name "Gate", count 2 and two nodes from parseHexKey.
        // More entries than the declared count overflow the array, and a non-numeric count fails
        // to parse. Both exceptions are swallowed, and the result is null.
        LinkInfo result = null;
        if (text != null && !text.equals("")) {
            try {
                LinkInfo linkInfo = new LinkInfo();
                String[] parts = text.split(",");
                linkInfo.name = parts[0];
                // A lone name is valid and returns with count 0 and no nodes.
                if (parts.length == 1) {
                    return linkInfo;
                }
                int count = Integer.parseInt(parts[1]);
                linkInfo.count = count;
                if (count == 0) {
                    return linkInfo;
                }
                // Fewer entries than the count leave trailing nulls, and an entry that parseHexKey
                // rejects is stored as null.
                linkInfo.nodes = new Node2[count];
                for (int index = 2; index < parts.length; index++) {
                    linkInfo.nodes[index - 2] = parseHexKey(parts[index]);
                }
                result = linkInfo;
            } catch (Exception e) {}
        }
        return result;
    }

    private void updateJamInfo(PAGID_GUIDEINFO_JAMINFO jaminfo) {
        // A null record clears the kept jam, so isJamChanged treats the next non-null record as
        // new.
        if (jaminfo == null) {
            jamInfo = null;
            return;
        }
        // The kept JamInfo object is reused and overwritten, not replaced.
        if (jamInfo == null) {
            jamInfo = new JamInfo();
        }
        JamInfo info = jamInfo;
        info.distance = jaminfo.distance;
        info.length = jaminfo.jamLength;
        info.startLatitude = jaminfo.jamStartLatitude;
        info.startLongitude = jaminfo.jamStartLongitude;
        info.endLatitude = jaminfo.jamEndLatitude;
        info.endLongitude = jaminfo.jamEndLongitude;
        info.fromIndex = jaminfo.jamLevel;
        info.course = jaminfo.jamSource;
        info.endIndex = jaminfo.roadType;
    }

    private void updateNotice(RouteParams notice) {
        // Tracks the notice being shown. noticeAnnounced is reset when the notice disappears or is
        // replaced, unless noticeUpdated was set. noticeUpdated is cleared on every path except a
        // differing notice with priority 0 or less.
        RouteParams current = this.currentNotice;
        if (current == null && notice == null) {
            if (!noticeUpdated) {
                noticeAnnounced = false;
            }
            noticeUpdated = false;
            return;
        }
        if (current == null) {
            // The notice is cloned, so later changes to the caller's object do not alter the kept
            // one.
            this.currentNotice = (RouteParams) notice.clone();
            noticeUpdated = false;
            return;
        }
        if (notice == null) {
            this.currentNotice = null;
            if (!noticeUpdated) {
                noticeAnnounced = false;
            }
            noticeUpdated = false;
            return;
        }
        if (current.isSameAs(notice)) {
            noticeUpdated = false;
            return;
        }
        // A differing notice with priority 0 or less is ignored and leaves both flags as they
        // were.
        if (notice.priority > 0) {
            this.currentNotice = (RouteParams) notice.clone();
            if (!noticeUpdated) {
                noticeAnnounced = false;
            }
            noticeUpdated = false;
        }
    }

    private YNTYPE_DIRECTION toDirection(int code) {
        // Inverse of toDirectionIndex. Codes 0 to 6 run from back-left through straight (3) to
        // back-right, and 7 is DIRECTION_TURN; any other code gives straight. toGuideInfo applies
        // it to the passIndex that toCrossPoint stored.
        YNTYPE_DIRECTION direction;
        switch (code) {
            case 0:
                direction = YNTYPE_DIRECTION.DIRECTION_ANGLE_BACK_LEFT;
                break;
            case 1:
                direction = YNTYPE_DIRECTION.DIRECTION_LEFT;
                break;
            case 2:
                direction = YNTYPE_DIRECTION.DIRECTION_ANGLE_LEFT;
                break;
            case 3:
                direction = YNTYPE_DIRECTION.DIRECTION_STRAIGHT;
                break;
            case 4:
                direction = YNTYPE_DIRECTION.DIRECTION_ANGLE_RIGHT;
                break;
            case 5:
                direction = YNTYPE_DIRECTION.DIRECTION_RIGHT;
                break;
            case 6:
                direction = YNTYPE_DIRECTION.DIRECTION_ANGLE_BACK_RIGHT;
                break;
            case 7:
                direction = YNTYPE_DIRECTION.DIRECTION_TURN;
                break;
            default:
                direction = YNTYPE_DIRECTION.DIRECTION_STRAIGHT;
                break;
        }
        return direction;
    }

    // Little-endian record: 28-byte header, two format bytes, then a short count of points.
    private static List<GuidePoint> parseGuidePoints(byte[] data) {
        // Each point takes eight bytes, four for latitude and four for longitude, so the array
        // needs 32 + 8 × count bytes. A shorter one throws BufferUnderflowException, which is not
        // caught here. The count is a signed short, so a value above 32767 reads as negative and
        // yields an empty list. A null array gives null.
        if (data == null) {
            return null;
        }
        List<GuidePoint> list = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).position(28);
        // The first format byte goes to parseCoordinate as the latitude sign and the second to
        // readGuideLongitude as the longitude sign; non-zero means negative.
        byte pointFormat = buffer.get();
        byte flagFormat = buffer.get();
        short count = buffer.getShort();
        for (int index = 0; index < count; index++) {
            GuidePoint guidePoint = new GuidePoint();
            parseCoordinate(buffer, pointFormat, guidePoint);
            readGuideLongitude(buffer, flagFormat, guidePoint);
            list.add(guidePoint);
        }
        return list;
    }

    private boolean isDemoOrSimulation() {
        // True in demo mode or while simulating; logEnabled is the simulation flag set by
        // startSimulation.
        return demoMode || logEnabled;
    }

    private void updateRegulationInfo(PAGID_GUIDEINFO_REGINFO reginfo) {
        // Null clears the kept regulation; otherwise the kept object is reused and refilled.
        if (reginfo == null) {
            regulationInfo = null;
            return;
        }
        if (regulationInfo == null) {
            regulationInfo = new RegulationInfo();
        }
        fillRegulationInfo(regulationInfo, reginfo);
    }

    private boolean isValidLink(PAGID_ADF_LINK link) {
        // A link with -1 in mesh, start node or end node is invalid; getAdfLinks stops collecting
        // at the first such link.
        if (link == null) {
            return false;
        }
        return link.meshNo != -1 && link.startNode != -1 && link.endNode != -1;
    }

    private YNTYPE_DIRECTION convertDirection(PAGID_GUIDANCE_DIRECTION_TYPE type) {
        // Same mapping as toDirection, but from the engine enum; unlisted values give straight. A
        // null type throws NullPointerException, as any switch on a null enum does.
        YNTYPE_DIRECTION direction;
        switch (type) {
            case PAGID_GUIDANCE_DIR_DIAG_LEFT_BACKWARD:
                direction = YNTYPE_DIRECTION.DIRECTION_ANGLE_BACK_LEFT;
                break;
            case PAGID_GUIDANCE_DIR_LEFT:
                direction = YNTYPE_DIRECTION.DIRECTION_LEFT;
                break;
            case PAGID_GUIDANCE_DIR_DIAG_LEFT:
                direction = YNTYPE_DIRECTION.DIRECTION_ANGLE_LEFT;
                break;
            case PAGID_GUIDANCE_DIR_STRAIGHT:
                direction = YNTYPE_DIRECTION.DIRECTION_STRAIGHT;
                break;
            case PAGID_GUIDANCE_DIR_DIAG_RIGHT:
                direction = YNTYPE_DIRECTION.DIRECTION_ANGLE_RIGHT;
                break;
            case PAGID_GUIDANCE_DIR_RIGHT:
                direction = YNTYPE_DIRECTION.DIRECTION_RIGHT;
                break;
            case PAGID_GUIDANCE_DIR_DIAG_RIGHT_BACKWARD:
                direction = YNTYPE_DIRECTION.DIRECTION_ANGLE_BACK_RIGHT;
                break;
            case PAGID_GUIDANCE_DIR_BACKWARD:
                direction = YNTYPE_DIRECTION.DIRECTION_TURN;
                break;
            default:
                direction = YNTYPE_DIRECTION.DIRECTION_STRAIGHT;
                break;
        }
        return direction;
    }

    // Only the synthesis engine supports a silent mode; -1 otherwise.
    private int toSilentModeValue(YNSoundEngineSilentMode mode) {
        // Also returns -1 for a null mode; setAudioMode treats -1 as failure.
        YN_SOUND_ENGINE_TYPE type = getSoundEngineType();
        YN_SOUND_ENGINE_TYPE synthesisType = YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS;
        int value = -1;
        if (type == synthesisType && mode != null) {
            switch (mode) {
                case YN_SILENTMODE_NORMAL:
                    value = 0;
                    break;
                case YN_SILENTMODE_FORCE:
                    value = 1;
                    break;
                default:
                    break;
            }
        }
        return value;
    }

    // Classifies a road by its kind code.
    private RoadCategory getRoadCategory(RouteParams road) {
        // road.limit holds the cross type that toCrossPoint stored with the 0x10000 flag cleared.
        // Types 0, 1 and 11 are Highway; 8, 9, 10, 20, 23, 26, 100, 101 and 9999 are None. Types
        // 17 to 19 are Highway unless passIndex is 3, the straight index from toDirectionIndex,
        // which makes them None. Every other type is Normal. Example: type 18 with passIndex 5 is
        // Highway; with passIndex 3 it is None.
        RoadCategory category = RoadCategory.None;
        if (road == null) {
            return category;
        }
        int kind = road.limit;
        if (kind != 0 && kind != 1) {
            if (kind == 23 || kind == 26 || kind == 9999 || kind == 100 || kind == 101) {
                return category;
            }
            switch (kind) {
                case 8:
                case 9:
                case 10:
                    return category;
                case 11:
                    break;
                default:
                    switch (kind) {
                        case 17:
                        case 18:
                        case 19:
                            if (road.passIndex != 3) {
                                category = RoadCategory.Highway;
                            }
                            return category;
                        case 20:
                            return category;
                        default:
                            return RoadCategory.Normal;
                    }
            }
        }
        category = RoadCategory.Highway;
        return category;
    }

    private static final NaviEvent unknownEvent = new NaviEvent(YNNaviWrapperEventType.Unknown);
    /**
     * 1 while the guidance engine reports a highway (hwyFlag) and 2 otherwise. It is sent as the
     * start-point attitude of route requests and reported as MatchingState.status.
     */
    private int attitude = 0;
    /**
     * Via-point count seen at the last update. When the engine's passNum drops below it, a via
     * point has been passed.
     */
    private int passCount = 0;
    /**
     * Current position. Its accuracy field holds the heading, which is how fillRouteRequest,
     * toLocation and createLocation read it.
     */
    private final GeoBox currentLocation2 = new GeoBox();
    /**
     * Position at the last route request or route-matched update; guidanceChangeState measures the
     * off-route distance from it. Created by initialize.
     */
    private GeoBox endPoint = null;
    /**
     * Set false by stopTimer and resetPaused. The reroute paths start a search only while this and
     * guidanceFlagB are both false.
     */
    private boolean matchingEnabled = false;
    private boolean guidanceFlagB = false;
    private boolean laneNoticeEnabled = true;
    private boolean guidanceEnabled = true;
    private boolean jamEnabled = true;
    private boolean branchNoticeEnabled = true;
    private PARouteInfo routeInfo2 = null;
    /**
     * One-shot latch for the around-goal phrase.
     */
    private boolean announced = false;
    /**
     * Latch for the around-via-point phrase; checkAroundViaPoint re-arms it when the distance
     * leaves its window.
     */
    private boolean hasJam = false;
    /**
     * True once the lane or junction notice for the current next point has been spoken, or when
     * that point has none.
     */
    private boolean guidanceStarted = false;
    /**
     * Next-point index whose crossing phrase was spoken; announceNextPoint does not speak again
     * for this index.
     */
    private int cachedIndex = -1;
    /**
     * Lane or junction phrase chosen by getNextPhrase for the current next point.
     */
    private YNTYPE_PHRASE currentPhrase = null;
    /**
     * Regulation that last triggered checkRegulations.
     */
    private RegulationInfo nextRegulation = null;
    /**
     * Used as the traffic request interval in buildTrafficRequest and createTrafficConfig; 0
     * switches traffic off in every mode check.
     */
    private int announceDistance = 300;
    private boolean trafficStarted = false;
    private boolean hasGuidance = false;
    /**
     * Minimum saving, in the engine's travel-time units, that checkOptimumReroute requires before
     * accepting a new route.
     */
    private int offRoadLimitMs = 600;
    private GuidanceBuffer guidanceBuffer = new GuidanceBuffer();
    private int countA = 0;
    private int countB = 0;
    private int countC = 0;
    private int countD = 0;
    private ArrayList<Coordinate2> candidateLinks = null;
    private ArrayList<Coordinate2> lastCandidateLinks = null;
    private boolean regulationFilterOn = true;
    /**
     * 1 or 2, kept in range by filterOneOrTwo. It decides which jam and regulation sources are
     * used (isJamSourceEnabled, matchesSoundMode) and which source codes requests carry.
     */
    private int accuracyLevel = 2;
    /**
     * True while a route session opened by startWithRequest is running.
     */
    private boolean routeCalcStarted = false;

    private List<RouteData> guidanceList = new ArrayList<>();

    /**
     * Maps each utterance id returned by the speaker to the event reported to the listener when
     * that utterance starts and finishes.
     */
    private final HashMap<Long, NaviEvent> eventMap = new HashMap<>();
    private boolean dataLoaded = false;
    /**
     * Single-thread executor that runs SimulationTask; created by initScheduler.
     */
    private ScheduledExecutorService scheduler = null;
    /**
     * Time the vehicle first moved 5 m off route; 0 when no off-route period is being timed.
     */
    private long lastEventTime = 0L;
    /**
     * Chooses how the speaker loads its data: from files (initialize) when true, from byte arrays
     * when false. initSoundEngine also uses it to pick which resource files must exist.
     */
    private boolean initialized2 = false;

    public static class RouteDistanceInfo {
        public int destinationDistance = 0;
        public int passNum = 0;
        public int[] passDistance = null;
    }

    public static class RouteTimeInfo {
        public int destinationTime = 0;
        public int passNum = 0;
        public int[] passTime = null;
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
        public app.navi.bridge.RouteData detail = null;
        public RouteHolderWrapper guideInfo = null;
    }
    
    public static class Coordinate2 {
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public int attitude = 0;
        public int attitudeFlags = 0;
        public double distance = 0.0;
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

    private YNTYPE_PHRASE toCrossPhrase(int crossCode, PAGuidanceInfo info) {
        // The 0x10000 flag is cleared first, so flagged and unflagged codes behave alike. 23 gives
        // the main-gate phrase, and 8, 9, 26 and 101 give null. 10 is highway entry, with the
        // _ETC_ONLY variant when the crossing name is on the highwayNameChecker list; 11 is
        // highway exit. Every other code gives the intersection phrase, using the highway variant
        // when isPointVisible accepts it with hwyFlag. info must be non-null for these cases.
        int cross = clearExtendedFlag(crossCode);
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

    private boolean setTrafficLocation(double latitude, double longitude) {
        // Returns false until startTrafficEngine has run; after that the location goes to the live
        // traffic connection.
        if (!trafficStarted) {
            return false;
        }
        if (trafficConnection == null) {
            return false;
        }
        trafficConnection.setLocation(latitude, longitude);
        return true;
    }

    private YN_SOUND_ENGINE_TYPE activeSoundEngine() {
        // Returns the synthesis type only when it is configured, a speaker exists and isSpeaking
        // reports true. Callers treat NONE from here as a reason to skip all speech work.
        if (soundEngineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS
                && voiceEngine != null
                && voiceEngine.isSpeaking()) {
            return soundEngineType;
        }
        return YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE;
    }

    private YNTYPE_PHRASE tunnelPhrase(List<VoiceGuidanceInfo> list, VoiceGuidanceInfo out) {
        // Picks the phrase for guidance points gathered inside a tunnel and fills out. No turning
        // point gives the straight phrase. A single point gives that point. Several points give
        // the names shared by all of them (mergeCommonNames), direction UNKNOWN and the distance
        // of the last turning point. Null is returned for an empty list or when merging yields no
        // names.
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
            // nonStraightCount is at least 1 here, so in a one-element list that element is the
            // turning point copied to out.
            if (size == 1) {
                lastNonStraight.copyTo(out);
                return YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION;
            }
            // mergeCommonNames reads every item in the list, straight ones included.
            if (mergeCommonNames(list, out)) {
                out.direction = YNTYPE_DIRECTION.DIRECTION_UNKNOWN;
                out.distance = lastNonStraight.distance;
                return YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION;
            }
            return null;
        }
        return null;
    }

    private RouteHolderWrapper toSpeedInfo(PAGID_SPEEDINFO speedinfo) {
        // Only a valid coordinate is checked; the returned wrapper carries an empty RouteData and
        // none of the speed record's values.
        if (speedinfo == null) {
            return null;
        }
        if (speedinfo.latitude == 999999.0d || speedinfo.longitude == 999999.0d) {
            return null;
        }
        RouteHolderWrapper wrapper = new RouteHolderWrapper();
        wrapper.holder = new app.navi.bridge.RouteData();
        return wrapper;
    }

    private boolean isJamSourceEnabled(int source) {
        // Source 1 is always used. Source 2 is used only with accuracyLevel 2, and source 0 only
        // with accuracyLevel 1. Example: with accuracyLevel 2, sources 1 and 2 pass and source 0
        // is filtered out.
        if (source == 1) {
            return true;
        }
        if (accuracyLevel == 2 && source == 2) {
            return true;
        }
        return accuracyLevel == 1 && source == 0;
    }

    private void applyTunnelState(PAGuidanceInfo info, MatchingState state) {
        // Writes the tunnel state into the MatchingState sent to the listener and into the shared
        // matchingInfo.tunnel, which later checks in the same update read. A state of -1 leaves
        // both unchanged.
        if (info == null || state == null) {
            return;
        }
        int tunnelState = getTunnelState(info);
        if (tunnelState == 1) {
            state.index = 1;
            matchingInfo.tunnel = 1;
        } else if (tunnelState == 0) {
            state.index = 0;
            matchingInfo.tunnel = 0;
        }
    }

    private void checkAroundGoal(int distance) {
        // Speaks the around-goal phrase when the distance to the goal is within 60 to 150 m; once
        // announced is set, further calls return at once.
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
        // passDistance and passTime are cumulative from the route start to each via point (cross
        // type 8); at most four via points fit, and the slot after the last via point is zeroed.
        // Example: sections 0, 100 (a via point) and 200 give passNum 1 and passDistance {100, 0,
        // ...}. The destination values come from info.totalDistance and totalTime. A fifth via
        // point returns false.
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
            if (clearExtendedFlag(point.crossType) == 8) {
                if (idx + 1 >= distTotals.length) {
                    return false;
                }
                segment = idx + 1;
                // The next segment starts from the running total, which is why the values are
                // cumulative rather than per leg.
                distTotals[segment] = distTotals[idx];
                timeTotals[segment] = timeTotals[idx];
            } else {
                segment = idx;
            }
        }
        distTotals[segment] = 0;
        timeTotals[segment] = 0;
        RouteDistanceInfo distOut = distInfo;
        distOut.passNum = segment;
        timeInfo.passNum = segment;
        distOut.destinationDistance = info.totalDistance;
        distOut.passDistance = distTotals;
        timeInfo.destinationTime = info.totalTime;
        timeInfo.passTime = timeTotals;
        return true;
    }

    private boolean matchesSoundMode(int mode) {
        // For regulation sources, accuracyLevel 2 accepts only source 1 and accuracyLevel 1
        // accepts only source 0.
        if (accuracyLevel == 2 && mode == 1) {
            return true;
        }
        return accuracyLevel == 1 && mode == 0;
    }

    private void checkAroundViaPoint(int distance) {
        // Within 60 to 150 m the phrase is spoken once, with hasJam as the latch; outside the
        // window the latch is cleared so the next via point can be announced.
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

    private boolean checkRegulations(List<RegulationInfo> list) {
        // Walks the list in order and acts on the first regulation that passes
        // matchesGuidanceRule, then stops. It returns false at a null entry or once entries reach
        // 30 km. If that regulation differs from nextRegulation: under 50 m it is only remembered;
        // with an unreliable fix outside simulation nothing happens; otherwise, unless a reroute
        // is blocked, a search starts with hasGuidance set. True means a search was started.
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
                if (reg.distance < 50) {
                    nextRegulation = (RegulationInfo) reg.clone();
                    return false;
                } else if (!isLocationReliable() && !logEnabled) {
                    return false;
                } else if (!matchingEnabled && !guidanceFlagB) {
                    // hasGuidance makes startRouteCalc send trfReg 0 and trfSource 2 and use
                    // routing type 8 in the request URL.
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

    private app.navi.bridge.RouteData toRouteData(PAGID_POINTINFO pointinfo) {
        // Like toSpeedInfo: only the coordinates are checked, and an empty RouteData is returned.
        if (pointinfo == null) {
            return null;
        }
        if (pointinfo.latitude == 999999.0d || pointinfo.longitude == 999999.0d) {
            return null;
        }
        return new app.navi.bridge.RouteData();
    }

    private PATRF_REQUEST buildTrafficRequest() {
        // The request type depends only on accuracyLevel. The interval comes from
        // announceDistance, and holdSec is fixed at 1800.
        PATRF_REQUEST request = new PATRF_REQUEST();
        int requestType = accuracyLevel == 1 ? 4099 : 4144;
        request.requestType = requestType;
        request.infoJam = 12;
        request.requestArea = 9;
        request.intervalSec = announceDistance;
        request.holdSec = 1800;
        return request;
    }

    private boolean handleJamInfo(PAGID_GUIDEINFO_JAMINFO jaminfo) {
        // A jam under 500 m away, or one from a source not in use, is recorded without speaking
        // and returns true. Recording matters because isJamChanged compares against the kept jam,
        // so a recorded jam is not handled again.
        if (jaminfo != null && (jaminfo.distance < 500 || !isJamSourceEnabled(jaminfo.jamSource))) {
            updateJamInfo(jaminfo);
            return true;
        }
        // Beyond 5000 m, or with branch notices off, nothing is recorded and false is returned, so
        // the same jam is offered again on later updates.
        if (jaminfo == null || jaminfo.distance > 5000 || !branchNoticeEnabled) {
            return false;
        }
        // Between 500 and 5000 m the distance phrase is spoken if the jam is at least 100 m long
        // (toJamInfo). Example: a 300 m jam 2000 m ahead from source 1 is spoken and recorded.
        VoiceGuidanceInfo vgi = toJamInfo(jaminfo);
        if (vgi != null) {
            long id = getRequestPhraseId(YNTYPE_PHRASE.PHRASE_TRAFFICINFO_JAM_DISTANCE, vgi);
            eventMap.put(Long.valueOf(id), new NaviEvent(YNNaviWrapperEventType.Jam));
        }
        updateJamInfo(jaminfo);
        return true;
    }

    private RoutePoint toSectionPoint(PAGID_SECTIONINFO sectioninfo) {
        // Returns null only when neither end has a valid coordinate. linkIndex is the distance to
        // the start, shapeIndex the distance to the end, and vertexIndex the length, or -1 when
        // either distance is -1. Example: start 400 m and end 1300 m give vertexIndex 900.
        if (sectioninfo == null) {
            return null;
        }
        if ((sectioninfo.startLatitude == 999999.0d || sectioninfo.startLongitude == 999999.0d)
                && (sectioninfo.endLatitude == 999999.0d || sectioninfo.endLongitude == 999999.0d)) {
            return null;
        }
        RoutePoint out = new RoutePoint();
        out.section = sectioninfo.index;
        out.linkIndex = sectioninfo.startDistance;
        out.minLatitude = sectioninfo.startLatitude;
        out.minLongitude = sectioninfo.startLongitude;
        out.shapeIndex = sectioninfo.endDistance;
        out.latitude = sectioninfo.endLatitude;
        out.longitude = sectioninfo.endLongitude;
        out.vertexIndex = difference(out.linkIndex, out.shapeIndex);
        return out;
    }

    private List<RoutePoint> tunnelPoints(PARouteInfo info, PAGuidanceInfo guidance) {
        // The first entry is the next tunnel from the guidance record, with distances from the
        // current position; its length comes from the route's copy of the same tunnel. Later
        // tunnels come from the route and are shifted by the distance already travelled.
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
        // Without the route, or with an index beyond the route's tunnels, only the next tunnel is
        // returned.
        if (info == null || point.section >= info.getTunnelInfoNum()) {
            list.add(point);
            return list;
        }
        PAGID_SECTIONINFO routeTunnel = info.getTunnelInfoAtIndex(point.section);
        point.vertexIndex = difference(routeTunnel.startDistance, routeTunnel.endDistance);
        list.add(point);
        // getRemainingDistance returns route length minus distance left, which is the distance
        // travelled. Example: a length of 10000 m with 7000 m left gives 3000, so a route tunnel
        // starting at 5000 m is reported 2000 m ahead.
        int remaining = getRemainingDistance(info, guidance);
        if (remaining == -1) {
            return list;
        }
        for (int i = guidance.nextTunnelInfo.index + 1; i < info.getTunnelInfoNum(); i++) {
            PAGID_SECTIONINFO tunnel = info.getTunnelInfoAtIndex(i);
            RoutePoint section = toSectionPoint(tunnel);
            if (section == null) {
                break;
            }
            if (section.linkIndex != -1) {
                section.linkIndex -= remaining;
            }
            if (section.shapeIndex != -1) {
                section.shapeIndex -= remaining;
            }
            list.add(section);
        }
        return list;
    }

    private void checkJuncture(int distance) {
        // Under 310 m the junction phrase is spoken, and guidanceStarted stops
        // updateGuidancePhrase from calling again for this next point. setHighlightEnabled(false)
        // turns it off.
        if (distance < 310 && guidanceEnabled) {
            long id = getSynthesisPhraseId(currentPhrase);
            eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.Juncture));
            guidanceStarted = true;
        }
    }

    private String normalizeRoadType(String type) {
        // Returns one of eight known condition names; null or any other string becomes FREEROAD.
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

    private List<RoutePoint> tunnelPointList(PARouteInfo info) {
        // Stops at the first tunnel without a valid coordinate; null means no tunnels.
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
        // Route-guidance update, run only in RouteGuide. It refreshes position and highway state,
        // handles a passed via point, reports a MatchingState and a GuidanceSnapshot to the
        // listener, runs speech through updateGuidance and the regulation check, and sends the
        // probe location.
        if (engine == null) {
            return;
        }
        if (guidanceStatus != YNGuidanceStatus.RouteGuide) {
            return;
        }
        // The main record describes the next guidance point. The sub record is a second record
        // from the engine, reported as endInfo when its next point differs.
        guidanceInfo = engine.getGuidanceInfo();
        PAGuidanceInfo subGuidanceInfo = engine.getSubGuidanceInfo();
        PAGID_LOCATION routeMatchingLocation = engine.getRouteMatchingLocation();
        if (routeMatchingLocation != null
                && guidanceInfo != null
                && subGuidanceInfo != null) {
            currentLocation2.longitude = routeMatchingLocation.longitude;
            currentLocation2.latitude = routeMatchingLocation.latitude;
            currentLocation2.accuracy = routeMatchingLocation.direction;
            // Outside simulation, endPoint follows the route-matched position, which makes it the
            // reference for the off-route distance in guidanceChangeState.
            if (!logEnabled) {
                endPoint.longitude = routeMatchingLocation.longitude;
                endPoint.latitude = routeMatchingLocation.latitude;
                endPoint.accuracy = routeMatchingLocation.direction;
            }
            // attitude records whether the vehicle is on a highway. setTollKind is called only
            // when that state changes, and not during simulation or with a fixed start point.
            if (true == guidanceInfo.hwyFlag) {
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
            // passCount above the engine's passNum means a via point was passed. The pass-point
            // list is trimmed from the front down to the number left, with onArrival for each
            // removed point; for example, two listed points and passNum 1 drop one. Then a new
            // route request is sent, and updatePassPoints takes its pass points from the trimmed
            // list.
            if (passCount > guidanceInfo.travelDistance.passNum) {
                if (candidateLinks == null || candidateLinks.size() <= 0) {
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
                // The transit-point phrase is skipped inside a tunnel and when gps_sts is 2.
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
                int crossCode = clearExtendedFlag(guidanceInfo.nextPointCrossType);
                // Cross type 8 is the via point, which toPhrase announces as a transit point.
                // While it is the next point, queued speech is cleared on each update.
                if (8 == crossCode) {
                    if (voiceEngine != null && voiceEngine.isSpeaking()) {
                        voiceEngine.clearQueues();
                    }
                }
            }
            // The route engine receives the current start position and the distance left to the
            // destination.
            updateStartLocation(false);
            routeCalc.setRteTrfStartPos(guidanceInfo.travelDistance.destinationDistance);
            matchingStatus = YNMatchingStatus.OnRoute;
            // applyTunnelState then updates both this state and matchingInfo.tunnel, which
            // updateGuidance and the cachedIndex check later in this update read.
            MatchingState info = buildMatchingState();
            applyTunnelState(guidanceInfo, info);
            callback.onLaneInfo(info);
            GuidanceSnapshot snapshot = new GuidanceSnapshot();
            // endInfo is filled only when the sub record points at a different next point.
            if (guidanceInfo.nextPointIndex != subGuidanceInfo.nextPointIndex) {
                snapshot.endInfo = toGuidePoint(subGuidanceInfo);
            }
            snapshot.currentPoint = toGuidePoint(guidanceInfo);
            snapshot.groups = getHighwayGuide(guidanceInfo, subGuidanceInfo);
            // Fills cachedSection for the current next point; the returned section is not used
            // here.
            findNextSection(guidanceInfo);
            snapshot.matchingInfos = buildRegulationList(routeInfo2, guidanceInfo);
            snapshot.branchPoints = buildJamList(routeInfo2, guidanceInfo);
            snapshot.linkList = tunnelPoints(routeInfo, guidanceInfo);
            // The return value is discarded.
            getRemainingDistance(routeInfo, guidanceInfo);
            snapshot.condition = buildNowPositionInfo(guidanceInfo);
            snapshot.firstSegment = toSectionPoint(guidanceInfo.nextRailwayInfo);
            snapshot.lastSegment = toSectionPoint(guidanceInfo.nextStopInfo);
            updateStopPoint(snapshot.lastSegment);
            snapshot.detail = toRouteData(guidanceInfo.nextZone30Info);
            snapshot.guideInfo = toSpeedInfo(guidanceInfo.nextSpeedInfo);
            // The listener receives the snapshot before any phrase is spoken for this update.
            callback.onNaviStatus(snapshot);
            boolean wasLoaded = dataLoaded;
            updateGuidance(guidanceInfo, subGuidanceInfo, snapshot);
            // Regulation checks require both the current and the previous link kind to be 1 or 2
            // (isMatchedOnRoad).
            if (isMatchedOnRoad() && regulationFilterOn) {
                checkRegulations(snapshot.matchingInfos);
            }
            // cachedIndex does not advance inside a tunnel or with gps_sts 2, so announceNextPoint
            // can still speak this point afterwards.
            if (cachedIndex != guidanceInfo.nextPointIndex) {
                if (matchingInfo.tunnel != 1 && matchingInfo.gps_sts != 2) {
                    cachedIndex = guidanceInfo.nextPointIndex;
                }
            }
        }
        // The probe location is sent even when the engine returned incomplete data.
        if (!logEnabled) {
            sendProbeLocation(matchingInfo, guidanceInfo);
        }
    }
    /**
     * Enables the main-junction phrase in handleMainJuncture.
     */
    private boolean mainJunctureNoticeEnabled = true;
    /**
     * Gates regulation announcements in handleRegulation.
     */
    private boolean exitNoticeEnabled = true;
    /**
     * onGuidanceUpdate's tunnel phrases need this flag as well as active synthesis; set by
     * setAutoZoomEnabled.
     */
    private boolean autoZoomEnabled = true;

    /**
     * Enables the spoken speed-limit change in handleSpeedLimit.
     */
    private boolean limitSpeedNoticeEnabled = false;

    /**
     * Summary of the guided route from buildRouteSummary; its points list drives the highway,
     * section and tunnel look-aheads.
     */
    private RouteData routeData = null;
    /**
     * Upcoming highway facilities and exits, cached between updates by getHighwayGuide.
     */
    private List<RouteParams> highwayPoints = null;
    /**
     * Last highway point passed, stored with distance and time -1.
     */
    private RouteParams cachedRoute = null;
    /**
     * Next-point index for which getNextPhrase last ran.
     */
    private int lastDirectionIndex = -1;
    /**
     * Last speed limit seen; -1 before the first.
     */
    private int currentSpeedLimit = -1;
    /**
     * Link kind at the last speed-limit update; isMatchedOnRoad compares it with the current one.
     */
    private int currentLinkKind = -1;
    /**
     * 1 uses the live traffic connection, 2 the route-traffic download, 0 neither.
     */
    private int guidanceMode = 0;
    /**
     * Minimum distance to the next via point or goal before checkOptimumReroute considers a new
     * route; set by setRecalcInterval.
     */
    private int distanceThreshold = 2000;
    private boolean guidanceActive = false;

    /**
     * Search options copied into requests by fillCommonRequest.
     */
    private int useSmartIc = 0;
    private int jamEnable = 0;
    private int regEnable = 0;
    private int trafficSource = 0;
    private int intervalSec = 0;
    private int useMultipleRoute = 1;
    private int trafficRegulation = 1;
    private double startRange = 0.0d;
    /**
     * Current condition name, such as RECOMMEND, placed in slot 0 of a request's condition
     * strings.
     */
    private String conditionString = "";
    private int lastIndex = 0;

    /**
     * Classification from classifyHighwayPoint. getHighwayGuide lists facilities and exits, steps
     * over pass points and stops at any other type.
     */
    private enum HighwayNodeType { HwyFacility, HwyPassPoint, HwyIn, HwyExit, HwyStart, HwyNone }

    /**
     * Input to startRoute and restoreGuidance. jamPoints are the pass points, at most 15, and
     * 999999.0 marks an unset coordinate. clone is shallow, so a copy shares origin, destination
     * and jamPoints, and applyRouteInfo writes filtered attitude values into those shared
     * Coordinate2 objects.
     */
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

    /**
     * Route summary from buildRouteSummary. distance holds info.tollFull, jamDistance the total
     * distance and endIndex the fuel consumption. isHighway tells whether any point has a type
     * listed by isSpecialCross. points are the route points from getCrossPoints, each with its
     * section distance in mode and its time in priority.
     */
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
        public List<RouteParams> points = null;
        public String routeName = "";
        public List<JamInfo2> jamList = null;
    }

    /**
     * Result of getHighwayGuide: points are the upcoming facilities and exits, and current is the
     * last one passed.
     */
    public static class HighwayGuideResult {
        public List<RouteParams> points = null;
        public RouteParams current = null;
    }

    private static String joinSegments(String[] segments) {
        // Always yields three slots joined by "/". Null or empty entries become empty slots, and
        // entries past the third are dropped. Example: {"A", null, "C", "D"} gives "A//C".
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
        // Unlike the junction checks, this also fires at exactly 310 m.
        if (distance <= 310 && laneNoticeEnabled) {
            long id = getSynthesisPhraseId(currentPhrase);
            eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.Lane));
            guidanceStarted = true;
        }
    }

    private boolean hasSpecialCrossing(PARouteInfo routeInfo) {
        // True when any point has a type accepted by isSpecialCross.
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
        // Distances and times are written into each point's mode and priority. The first listed
        // point holds distance and time from the current position. Each later point holds only the
        // leg from the point before it, because the running sums restart at zero after every added
        // point.
        RouteData route = routeData;
        HighwayGuideResult result = null;
        if (route == null) {
            return null;
        }
        // Off the highway, or with no next point, the cached list is dropped.
        if (!guideInfo.hwyFlag) {
            List<RouteParams> list = highwayPoints;
            if (list != null) {
                list.clear();
                highwayPoints = null;
                cachedRoute = null;
            }
            return null;
        }
        if (pointInfo.nextPointIndex == -1) {
            List<RouteParams> list = highwayPoints;
            if (list != null) {
                list.clear();
                highwayPoints = null;
                cachedRoute = null;
            }
            return null;
        }
        List<RouteParams> list = highwayPoints;
        int i = 0;
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                List<RouteParams> points = highwayPoints;
                // When the next point lies beyond the last cached point, the cache is rebuilt.
                int lastPointIndex = points.get(points.size() - 1).linkIndex;
                if (pointInfo.nextPointIndex <= lastPointIndex) {
                    while (highwayPoints.size() > 0) {
                        // Cached points behind the next point are removed. The last one removed
                        // becomes cachedRoute, with distance and time -1 to mark it as passed.
                        if (highwayPoints.get(0).linkIndex < pointInfo.nextPointIndex) {
                            RouteParams passed = (RouteParams) highwayPoints.get(0).clone();
                            cachedRoute = passed;
                            passed.mode = -1;
                            passed.priority = -1;
                            highwayPoints.remove(0);
                            continue;
                        }
                        int firstIndex = highwayPoints.get(0).linkIndex;
                        int nextPointIndex = pointInfo.nextPointIndex;
                        // When the first cached point is the next point, it takes the engine's
                        // distance and time unchanged.
                        if (firstIndex == nextPointIndex) {
                            highwayPoints.get(0).mode = pointInfo.nextPointDistance;
                            highwayPoints.get(0).priority = pointInfo.nextPointTime;
                            break;
                        }
                        int nextPointDistance = pointInfo.nextPointDistance;
                        int nextPointTime = pointInfo.nextPointTime;
                        // Otherwise the sections from the point after the next one through the
                        // first cached point are added to the engine's values. Example: next point
                        // 5 at 300 m, sections 6 = 400 and 7 = 200, first cached point 7, giving
                        // 900 m.
                        for (int j = nextPointIndex + 1; j <= highwayPoints.get(0).linkIndex; j++) {
                            RouteParams section = routeData.points.get(j);
                            nextPointDistance += section.mode;
                            nextPointTime += section.priority;
                        }
                        highwayPoints.get(0).mode = nextPointDistance;
                        highwayPoints.get(0).priority = nextPointTime;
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
            // Rebuild: walking forward from the next point, facilities and exits are added and
            // pass points skipped. The walk stops at the goal (101), at any other type or at the
            // end of the route.
            while (true) {
                if (nextPointIndex < size) {
                    RouteParams section = (RouteParams) routeData.points.get(nextPointIndex).clone();
                    if (clearExtendedFlag(section.limit) != 101) {
                        // The next point's own section is not added, because the engine's distance
                        // already reaches it.
                        if (nextPointIndex > pointInfo.nextPointIndex) {
                            nextPointDistance += section.mode;
                            nextPointTime += section.priority;
                        }
                        HighwayNodeType nodeType = classifyHighwayPoint(section);
                        if (nodeType == HighwayNodeType.HwyFacility || nodeType == HighwayNodeType.HwyExit) {
                            section.mode = nextPointDistance;
                            section.priority = nextPointTime;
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
                // A single listed point of type 8, the via type, is not reported.
                if (highwayPoints.size() == 1 && clearExtendedFlag(highwayPoints.get(0).limit) == 8) {
                    highwayPoints.clear();
                }
                if (highwayPoints.size() > 0) {
                    int firstIndex = highwayPoints.get(0).linkIndex;
                    if (firstIndex > 0) {
                        // Searches backwards for the last non-pass highway point before the first
                        // listed one and keeps it as cachedRoute with distance and time -1.
                        // cachedRoute is reassigned at each step, so when none is found it holds a
                        // copy of point 0 with that point's own values.
                        for (int j = firstIndex - 1; j >= 0; j--) {
                            HighwayNodeType nodeType = classifyHighwayPoint(cachedRoute = (RouteParams) routeData.points.get(j).clone());
                            if (nodeType != HighwayNodeType.HwyPassPoint && nodeType != HighwayNodeType.HwyNone) {
                                RouteParams previous = cachedRoute;
                                previous.mode = -1;
                                previous.priority = -1;
                                break;
                            }
                        }
                    }
                    if (firstIndex != 0 && cachedRoute != null) {
                        break;
                    }
                    // When the first listed point is point 0, point 0 itself becomes the passed
                    // point.
                    RouteParams first = (RouteParams) routeData.points.get(0).clone();
                    cachedRoute = first;
                    first.mode = -1;
                    first.priority = -1;
                }
                break;
            }
        }
        // The listener receives clones, so it cannot change the cache.
        if (highwayPoints.size() != 0) {
            result = new HighwayGuideResult();
            result.points = new ArrayList<>();
            for (; i < highwayPoints.size(); i++) {
                result.points.add((RouteParams) highwayPoints.get(i).clone());
            }
            RouteParams previous = cachedRoute;
            if (previous != null) {
                result.current = (RouteParams) previous.clone();
            }
        }
        return result;
    }

    // field: 0 latitude, 1 longitude, 2 attitude, 3 range
    private static String joinPointField(ArrayList<PAGID_RTECALC_POINT> points, int field) {
        // Only the leading run of points with non-zero latitude and longitude is used, up to the
        // first null or zero point; " " stands for none. Example: two points at latitudes 35.1 and
        // 35.2 with field 0 give "35.1 35.2".
        if (points == null) {
            return " ";
        }
        int i = 0;
        int count = 0;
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
        // Negative limits and 254 are stored without speaking. The first valid limit is stored
        // silently, an unchanged limit only refreshes currentLinkKind, and a change is spoken when
        // synthesis is active and limitSpeedNoticeEnabled is set. Example: a limit of 40 followed
        // by 60 speaks 60 once.
        if (speedLimit >= 0 && speedLimit != 254) {
            int lastLimit = this.currentSpeedLimit;
            if (lastLimit != -1 && lastLimit != -1) {
                if (lastLimit == speedLimit) {
                    currentLinkKind = matchingInfo.link_kind;
                    return;
                }
                // If synthesis is inactive, or the speaker returns id 0, the method returns before
                // storing the new limit, so the change is offered again on the next update.
                if (activeSoundEngine() != YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
                    return;
                }
                if (limitSpeedNoticeEnabled && voiceEngine.isSpeaking()) {
                    VoiceGuidanceInfo guideInfo = new VoiceGuidanceInfo();
                    guideInfo.speed = speedLimit;
                    long id = voiceEngine.speakGuidance(YNTYPE_PHRASE.PHRASE_NOTIFY_LIMIT_SPEED, guideInfo);
                    if (id == 0L) {
                        return;
                    }
                    eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.LimitSpeed));
                }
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
        // True for types 0, 1, 9, 10, 11, 17 to 21, 23 and 26 once the flag is cleared; false for
        // all others, such as 8 or 101.
        int crossKind = clearExtendedFlag(point.crossType);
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
        // The first call builds and initializes an instance. If initialize fails, instance stays
        // null and the next call tries again with a new object. Once an instance exists, later
        // context and listener arguments are ignored.
        if (instance == null) {
            YNNaviWrapper local = new YNNaviWrapper();
            instance = null;
            if (local.initialize(context, listener)) {
                instance = local;
            }
        }
        return instance;
    }

    private VoiceGuidanceInfo toGuideInfo(RouteParams section, boolean emitAllPhrases) {
        // Copies the route point's names: the cross name into name, its reading into nextName, the
        // route name into exitName and the route reading into landmark, with null turned into "".
        // With emitAllPhrases, the destination names go through buildRoadNames into extra and
        // sound.
        if (section == null) {
            return null;
        }
        VoiceGuidanceInfo guideInfo = new VoiceGuidanceInfo();
        guideInfo.direction = toDirection(section.passIndex);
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
        // Builds the start of a request from currentLocation2. The heading is sent only while
        // matched (match_sts 0) and is -1 otherwise. fillCommonRequest adds goal and options; jam
        // and regulation use are then switched off again, and any ext_reg the route engine already
        // holds is carried over. routeCalc and currentSection must be set.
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
        if (matchingInfo.match_sts == 0) {
            request.direction = currentLocation2.accuracy;
        } else {
            request.direction = -1.0d;
        }
        fillCommonRequest(request);
        request.jamEnable = 0;
        request.regEnable = 0;
        PAGID_RTECALC_REQUEST existing = new PAGID_RTECALC_REQUEST();
        routeCalc.getRouteRequest(existing);
        if (!TextUtils.isEmpty(existing.ext_reg)) {
            request.ext_reg = existing.ext_reg;
        }
    }

    private void handleMainJuncture(int distance) {
        // Under 310 m the main-junction phrase is spoken, once per next point.
        if (distance < 310 && mainJunctureNoticeEnabled) {
            long id = getSynthesisPhraseId(currentPhrase);
            eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.MainJuncture));
            guidanceStarted = true;
        }
    }

    private int validCarType(int carType) {
        // An unsupported code falls back to 8389631, the same value the fields default to.
        if (isSupportedCarType(carType)) {
            return carType;
        }
        return 8389631;
    }

    // Reads hundredths of seconds, seconds, minutes and degrees, one byte each, as degrees.
    private static double readCoordinate(ByteBuffer bb) {
        // Example: bytes 50, 30, 10, 35 give 35 + 10/60 + 30/3600 + 50/360000, about 35.17514
        // degrees.
        int hundredths = bb.get() & 0xff;
        int seconds = bb.get() & 0xff;
        int minutes = bb.get() & 0xff;
        return (bb.get() & 0xff) + minutes / 60.0d + seconds / 3600.0d + hundredths / 360000.0d;
    }

    private Intersection toLinkInfo(PAGID_ADF_LINK nativeLink) {
        // The mesh number is converted with toHexCode; buildPoiInfo reverses this with
        // fromHexCode.
        if (nativeLink == null) {
            return null;
        }
        Intersection linkInfo = new Intersection();
        linkInfo.meshId = toHexCode(nativeLink.meshNo);
        linkInfo.startNode = nativeLink.startNode;
        linkInfo.endNode = nativeLink.endNode;
        linkInfo.length = nativeLink.length;
        return linkInfo;
    }

    private boolean fillRouteRequest(RouteConfig config, PAGID_RTECALC_REQUEST request) {
        // Start point: with no origin, the current position (filled from map matching if still
        // unset) with heading -1; with a valid origin, its coordinates and heading -1; with an
        // origin whose coordinates are unset, the current position and its heading. Pass points go
        // to the route engine before the goal is checked, and a false result from
        // fillRouteRequest2 fails the whole fill.
        if (request == null || config == null) {
            return false;
        }
        if (request.startPoint == null) {
            request.startPoint = new PAGID_RTECALC_POINT();
        }
        Coordinate2 origin = config.origin;
        if (origin == null) {
            if (currentLocation2.latitude == 999999.0d || currentLocation2.longitude == 999999.0d) {
                if (mapMatching != null) {
                    MATCHING_INFO info = mapMatching.getMapMatchingInfo();
                    if (info != null) {
                        currentLocation2.latitude = info.latitude;
                        currentLocation2.longitude = info.longitude;
                        currentLocation2.accuracy = normalizeCourse(info.course);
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
                request.startPoint.attitude = filterZeroToTwo(origin.attitude);
                request.startPoint.range = config.origin.distance;
                request.direction = -1.0d;
            } else {
                request.startPoint.latitude = currentLocation2.latitude;
                request.startPoint.longitude = currentLocation2.longitude;
                request.direction = currentLocation2.accuracy;
                request.startPoint.attitude = filterZeroToTwo(origin.attitude);
                request.startPoint.range = startRange;
            }
        }
        setPassPointsFromRoute(config, request);
        if (!TextUtils.isEmpty(config.extReg)) {
            request.ext_reg = config.extReg;
        }
        return fillRouteRequest2(config, request);
    }

    private void handlePhraseNotice(int distance) {
        // Reached only with a non-null phrase, because updateGuidancePhrase marks a point with no
        // phrase as done.
        switch (currentPhrase) {
            case PHRASE_NOTIFY_EXCLSV_LANE_LEFT:
            case PHRASE_NOTIFY_EXCLSV_LANE_RIGHT:
            case PHRASE_NOTIFY_EXCLSV_LANE_BOTH:
            case PHRASE_NOTIFY_NOT_STRAIGHT:
                handleLaneNotice(distance);
                break;
            case PHRASE_NOTIFY_JUNCTION_LEFT:
            case PHRASE_NOTIFY_JUNCTION_RIGHT:
                checkJuncture(distance);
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
        // Jams shorter than 100 m get no phrase; count carries the length.
        if (jamInfo == null || jamInfo.jamLength < 100) {
            return null;
        }
        VoiceGuidanceInfo info = new VoiceGuidanceInfo();
        info.distance = jamInfo.distance;
        info.count = jamInfo.jamLength;
        return info;
    }

    private ArrayList<Intersection> toLinkInfos(ArrayList<PAGID_ADF_LINK> nativeLinks) {
        // Stops at the first null link. Each entry is tagged with zone30Name, the five-character
        // data-version prefix set in updateGuidance.
        if (nativeLinks == null) {
            return null;
        }
        int count = nativeLinks.size();
        if (count == 0) {
            return null;
        }
        ArrayList<Intersection> linkInfos = new ArrayList<>();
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

    /**
     * Fills a request's goal and options from the wrapper's fields as kept by applyRouteInfo. The
     * jam and regulation sources are 3 or 6 and 1 or 4, depending on accuracyLevel. linkEnable is
     * 2 when jam or regulation use is 3. Slot 0 of conditionStr gets conditionString and the
     * others get "". updatePassPoints sets the pass points on the route engine directly, not on
     * the request.
     */
    private boolean fillCommonRequest(PAGID_RTECALC_REQUEST request) {
        if (request == null) {
            return false;
        }
        if (request.goalPoint == null) {
            request.goalPoint = new PAGID_RTECALC_POINT();
        }
        // The goal of the guided route (currentSection) must already be set, because it is read
        // without a null check.
        request.goalPoint.latitude = currentSection.latitude;
        request.goalPoint.longitude = currentSection.longitude;
        request.goalPoint.attitude = currentSection.attitude;
        request.goalPoint.range = currentSection.distance;
        request.useSmartIC = useSmartIc;
        request.jamEnable = jamEnable;
        request.routeJamSource = toThreeOrSix(accuracyLevel);
        request.regEnable = regEnable;
        request.routeRegSource = toOneOrFour(accuracyLevel);
        request.linkEnable = twoIfEitherThree(regEnable, jamEnable);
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
        while (i < request.conditionStr.length) {
            request.conditionStr[i] = i == 0 ? conditionString : "";
            i++;
        }
        updatePassPoints();
        return true;
    }

    private void updateGuidancePhrase(PAGuidanceInfo guideInfo) {
        // Recomputes the lane or junction phrase when the next point changes, then keeps checking
        // its distance until handlePhraseNotice marks it as spoken.
        if (activeSoundEngine() == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return;
        }
        if (guideInfo == null) {
            return;
        }
        int index = guideInfo.nextPointIndex;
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

    private YNTYPE_PHRASE toJunctionPhrase(PAGID_GUIDANCE_DIRECTION_TYPE directionType) {
        // Left-side directions give the left junction phrase and right-side ones the right;
        // straight, backward and other values give null.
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
    private boolean debugMode = false;
    private boolean arrived2 = false;
    /**
     * When set, updateStopPoint speaks the stop-point phrase.
     */
    private boolean bicycleModeEnabled = false;
    /**
     * When set, updateRailway speaks the railway phrase.
     */
    private boolean probeEnabled = false;
    /**
     * Goal of the guided route. initialize creates it and applyRouteInfo fills it;
     * fillCommonRequest and buildGuideSnapshot read it.
     */
    private Coordinate2 currentSection = null;

    /**
     * Copied from RouteConfig.enabled.
     */
    private boolean autoRoute = true;
    /**
     * useMultipleRoute of the last search; 1 makes didRecvRouteData collect one route per default
     * condition.
     */
    private int minLevel = 1;
    /**
     * calcType of the guided route, kept to 0 or 1.
     */
    private int defaultRoadType = 1;
    /**
     * Start range taken from the route's origin.
     */
    private double courseAngle = 0.0;
    private boolean isBackground = false;

    /**
     * Next-point data from toGuidePoint. count is the distance to the point, index the time,
     * distance the cross type and crossIndex the direction index. roadInfo holds travel times and
     * laneInfo travel distances.
     */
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

    /**
     * A URL and its query string, passed to the engines as given.
     */
    public static class NamePair {
        public String url = "";
        public String query = "";

        {
            url = "";
            query = "";
        }
    }

    public static class LaneInfo {
        public boolean isEnabled = false;
        public int goDirection = 0;
    }
    
    /**
     * Lane data from toGuideLaneInfo: id is the lane count, and leftIncreaseCount and count are
     * the lanes added on the left and right.
     */
    public static class GuidanceInfo {
        public int id = 0;
        public int leftIncreaseCount = 0;
        public int count = 0;
        public int limitedLaneCount;
        public LaneInfo[] laneDetails = null;
    }
    
    private LaneInfo toLaneInfo(PAGuidanceInfo.PAGID_LANEINFO info) {
        // prLane 1 marks the lane as enabled.
        if (info == null) {
            return null;
        }
        
        LaneInfo item = new LaneInfo();
        item.isEnabled = info.prLane == 1 ? true : false;
        item.goDirection = info.goDir;
        return item;
    }
    
    private boolean fillRouteRequest2(RouteConfig data, PAGID_RTECALC_REQUEST request) {
        // Copies a RouteConfig's goal and options into a request, clamping each option to its
        // allowed values and using a default otherwise. Example: jamEnable 5 becomes 0, and
        // carType 12345 becomes 8389631. timeKind and baseTime are copied unchecked.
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
        request.goalPoint.attitude = filterZeroToTwo(data.destination.attitude);
        request.goalPoint.range = data.destination.distance;
        request.useSmartIC = data.useSmartIc ? 1 : 0;
        request.jamEnable = sanitizeZeroOrThree(data.jamEnable);
        request.routeJamSource = toThreeOrSix(data.accuracy);
        request.regEnable = filterZeroOrThree(data.priority);
        request.routeRegSource = toOneOrFour(data.accuracy);
        request.linkEnable = twoIfEitherThree(request.regEnable, request.jamEnable);
        request.infoJam = 12;
        request.trfSource = filterZeroTwoOrThree(data.jamEnable2);
        request.trfReg = filterZeroOrOne(data.calcType);
        request.carType = validCarType(data.carType);
        request.intervalSec = 0;
        request.useMultipleRoute = filterBinaryDefaultOne(data.guidanceLevel);
        request.timeKind = data.timeKind;
        request.baseTime = data.timestamp;
        request.ADFEnable = 0;
        
        return true;
    }
    
    private boolean applyRouteRequestUrl(NamePair data) {
        // Also false when buildRequestUrl returned null because no route URL was set.
        if ((data == null) || (!initialized) || (routeCalc == null)) {
            return false;
        }
        
        if ((data.url == null) || data.url.equals("")) {
            return false;
        }
        
        return routeCalc.setRouteRequestUrl(data.url, data.query);
    }
    
    private YNTYPE_PHRASE lanePhrase(int value) {
        // Maps limited-lane codes 2, 3 and 4 to the right, left and both exclusive-lane phrases;
        // other codes give null.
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
    
    private LaneInfo[] toLaneInfos(PAGuidanceInfo.PAGID_LANEINFO[] data) {
        // An empty array gives null rather than an empty array.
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
    
    private boolean setPassPointsFromRoute(RouteConfig data, PAGID_RTECALC_REQUEST request) {
        // Sets the pass points from RouteConfig.jamPoints on the route engine. A null config or
        // destination, or no non-null point, clears them instead. Each attitude is filtered to
        // 0..2 and combined by OR with a 16 or 32 flag; attitude 1 with flags 32 gives 33.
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
                if (data.jamPoints[i] != null) {
                    PAGID_RTECALC_POINT item = new PAGID_RTECALC_POINT();
                    item.latitude = data.jamPoints[i].latitude;
                    item.longitude = data.jamPoints[i].longitude;
                    item.range = data.jamPoints[i].distance;
                    item.attitude = filterZeroToTwo(data.jamPoints[i].attitude);
                    item.attitude |= filterSixteenOrThirtyTwo(data.jamPoints[i].attitudeFlags);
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
        // Bit 7 of the first byte sets isClosed and its low seven bits are hundredths of a second.
        // Bit 6 of the second byte sets hasHighBit and its low six bits are seconds. The third
        // byte is minutes and the fourth degrees. The result is stored as latitude.
        byte bLongitude1 = reader.get();
        result.isClosed = (bLongitude1 & 0x80) != 0;
        int longitude1 = bLongitude1 & 0x7F;

        byte bLongitude2 = reader.get();
        result.hasHighBit = (bLongitude2 & 0x40) != 0;
        int longitude2 = (bLongitude2 & 0xFF) & 0x3F;

        byte bLongitude3 = reader.get();
        int longitude3 = bLongitude3 & 0xFF;

        byte bLongitude4 = reader.get();
        int longitude4 = bLongitude4 & 0xFF;

        double longitude = (longitude4 + (longitude3 / 60.0) + (longitude2 / 3600.0)) + (longitude1 / 360000.0);
        result.coordinate.latitude = (direction != 0) ? (-1.0 * longitude) : (1.0 * longitude);
    }
    
    private int toDirectionIndex(PAGID_GUIDANCE_DIRECTION_TYPE format) {
        // Inverse of toDirection; straight, null and unlisted values give 3.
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
    
    private void updatePassPoints() {
        // Rebuilds the engine's pass points from candidateLinks, which must be non-null; attitude
        // and flags are merged by OR. When the route has no pass points, routeInfo gets a zeroed
        // passInfo buffer.
        ArrayList<PAGID_RTECALC_POINT> items = new ArrayList<PAGID_RTECALC_POINT>();
        int length = candidateLinks.size();
        if (length > 0) {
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
    
    private long getSynthesisPhraseId(YNTYPE_PHRASE phrase) {
        // 0 means nothing was spoken. Callers put the result into eventMap unchanged, so a 0 id is
        // stored under key 0.
        if (phrase == null) {
            return 0;
        }
        
        YN_SOUND_ENGINE_TYPE type = getSoundEngineType();
        if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return 0;
        }
        
        // A speaker that failed to start was dropped (initVoiceEngine): nothing is spoken.
        if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS && this.voiceEngine != null) {
            return this.voiceEngine.speakPhrase(phrase);
        }

        return 0;
    }
    
    private void clearPassPoints() {
        // candidateLinks must be non-null. The goal is replaced by a fresh, unset Coordinate2.
        candidateLinks.clear();
        currentSection = new Coordinate2();
    }

    private GuidePoint2 toGuidePoint(PAGuidanceInfo info) {
        // The lane-info result is dereferenced, so the record must carry lane info. The results of
        // parseSapaDetail and hasExtendedFlag are discarded.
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
        item.distance = clearExtendedFlag(info.nextPointCrossType);
        item.crossIndex = toDirectionIndex(info.nextPointDirectionType);
        item.latitude = info.nextPointLatitude;
        item.longitude = info.nextPointLongitude;
        item.crossName = info.nextPointCrossName;
        item.crossKana = info.nextPointCrossKana;
        item.guidance = toGuideLaneInfo(info.nextPointLaneInfo);
        item.guidance.limitedLaneCount = info.nextPointLimitedLaneInfo;
        item.icon = info.nextPointIllustrate;
        item.flag = info.hwyFlag;
        
        parseSapaDetail(info.nextPointSapaDetail);
        hasExtendedFlag(info.nextPointCrossType);
        return item;
    }

    private void speakDirection(PAGuidanceInfo info) {
        // Only reports the converted direction to the listener; nothing is spoken here.
        YNTYPE_DIRECTION direction = convertDirection(info.nextPointDirectionType);
        callback.onDirectionChanged(direction);
    }
    
    private void updateZoneInfo(PAGuidanceInfo info, GuidanceSnapshot snapshot) {
        // Road-guidance counterpart of the end of updateGuidance: railway, stop point, zone and
        // speed-limit handling. Skipped with no sound engine, without data or inside a tunnel.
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
            handleSpeedLimit(info.nowPosExtInfo.limitSpeed);
        }
    }
    
    private long getRequestPhraseId(YNTYPE_PHRASE phrase, VoiceGuidanceInfo guidanceInfo) {
        // Speaks a phrase with details. Unlike getSynthesisPhraseId, it does not check voiceEngine
        // for null.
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
        // Position and heading come from currentLocation2; the rest comes from the matching
        // record.
        if (info == null) {
            return null;
        }
        
        PAGID_LOCATION result = new PAGID_LOCATION();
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
        // Leaves fromIndex and endIndex at 0.
        if (info == null) {
            return null;
        }
        
        JamInfo item = new JamInfo();
        item.distance = info.distance;
        item.length = info.jamLength;
        item.startLatitude = info.jamStartLatitude;
        item.startLongitude = info.jamStartLongitude;
        item.endLatitude = info.jamEndLatitude;
        item.endLongitude = info.jamEndLongitude;
        item.course = info.jamSource;
        return item;
    }
    
    private void updateGuidance(PAGuidanceInfo lastInfo, PAGuidanceInfo newInfo, GuidanceSnapshot snapshot) {
        // lastInfo is the engine's main record and newInfo its sub record (see
        // handleEngineUpdate). onGuidanceUpdate runs first so its tunnel check sees the new tunnel
        // state; everything after it is skipped inside a tunnel or with gps_sts 2.
        YN_SOUND_ENGINE_TYPE type = getSoundEngineType();
        if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return;
        }

        if ((lastInfo == null) || (newInfo == null) || (snapshot == null)) {
            return;
        }
        
        onGuidanceUpdate(lastInfo, newInfo, snapshot);
        if (matchingInfo.tunnel == 1) {
            return;
        }
        
        if (matchingInfo.gps_sts == 2) {
            return;
        }

        // When the two records point at different next points, the lane or junction phrase follows
        // the sub record's next point.
        if ((lastInfo.nextPointIndex != newInfo.nextPointIndex) && (newInfo.nextPointIndex != -1)) {
            updateGuidancePhrase(newInfo);
        }

        boolean isActive = false;
        // Crossing guidance runs until the last guidance point. When a crossing is active, the
        // distance phrase is spoken and the direction reported, provided currentLocation accepts
        // the direction.
        if (lastInfo.lastGuidanceFlag == false) {
            isActive = announceNextPoint(lastInfo);
        }

        if (isActive) {
            YNTYPE_DIRECTION dir = convertDirection(lastInfo.nextPointDirectionType);
            if (currentLocation.matchesDirection(dir)) {
                setDistanceEvent(lastInfo);
                speakDirection(lastInfo);
            }
        }
        else {
            // With nothing to announce, queued synthesis is cleared.
            if (type == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
                voiceEngine.clearQueues();
            }
        }
        
        // When a via point is next, passDistance[0] is the distance to it.
        int roadType = clearExtendedFlag(lastInfo.nextPointCrossType);
        if (roadType == 8) {
            PAGuidanceInfo.PAGID_TRAVEL_DISTANCE distance = lastInfo.travelDistance;
            if (distance != null) {
                int[] passDistances = distance.passDistance;
                if (passDistances != null) {
                    checkAroundViaPoint(passDistances[0]);
                }
            }
        }

        if (lastInfo.lastGuidanceFlag) {
            if (!isActive) {
                // At the last guidance point, the around-goal check uses the distance to the
                // destination.
                checkAroundGoal(lastInfo.travelDistance.destinationDistance);
            }
        }
        
        if (isMatchedOnRoad()) {
            handleGuidanceRegulation(lastInfo);
        }
        
        updateRailway(snapshot.firstSegment);
        updateStopPoint(snapshot.lastSegment);
        PAGID_NOWEXTINFO extInfo = lastInfo.nowPosExtInfo;
        if (extInfo != null) {
            updateZone30(extInfo.zone30Status);
            handleSpeedLimit(lastInfo.nowPosExtInfo.limitSpeed);
        }
    }
    
    private PAGID_LOCATION createLocation(double longitude, double latitude, double direction, int tollType) {
        // Takes longitude before latitude. An unset coordinate gives null, a heading outside
        // 0..360 becomes -1, and tollType is mapped by toTollWayType.
        double validDirection;
        if ((longitude == 999999.0) || (latitude == 999999.0)) {
            return null;
        }
        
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
        location.isToll = toTollWayType(tollType);
        return location;
    }
    
    private GuidanceInfo toGuideLaneInfo(PAGuidanceInfo.PAGID_GUIDEINFO_LANEINFO info) {
        // id takes the lane count and count the right-side increase.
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
    
    private void fillVoiceRequest(PAGuidanceInfo info, VoiceGuidanceInfo item) {
        // The road type comes from isPointVisible with hwyFlag. distance is to the next point, or
        // to the destination when there is no next point (-1). Names, readings, route names and
        // destination names go into the matching fields.
        int crossType = clearExtendedFlag(info.nextPointCrossType);
        item.road = isPointVisible(crossType, info.hwyFlag) ? YNTYPE_ROAD.ROAD_HIGHWAY : YNTYPE_ROAD.ROAD_COMMON;
        if (info.nextPointIndex != -1) {
            item.distance = info.nextPointDistance;
        }
        else {
            item.distance = info.travelDistance.destinationDistance;
        }
        item.direction = convertDirection(info.nextPointDirectionType);
        item.name = info.nextPointCrossName;
        item.nextName = info.nextPointCrossKana;
        item.exitName = info.nextPointRouteName;
        item.landmark = info.nextPointRouteKana;
        item.extra = info.nextPointDestinationName;
        item.sound = info.nextPointDestinationKana;
    }
    
    private boolean updateProbeLocation(MATCHING_INFO latest, PAGuidanceInfo last) {
        // Copies the latest fix into probeLocation; returning false, as for gps_sts 0, leaves it
        // unchanged. Speeds are converted from m/s to km/h, so 10 m/s becomes 36, and an unknown
        // GPS speed (-1) becomes 255.
        if (latest == null) {
            return false;
        }
        
        if (probeLocation == null) {
            return false;
        }
        
        if (latest.gps_sts == 0) {
            return false;
        }
        
        probeLocation.latitude = latest.latitude;
        probeLocation.longitude = latest.longitude;
        probeLocation.course = latest.course;
        probeLocation.timestamp = (long) latest.original_timestamp;
        probeLocation.speed = (int)(latest.speed * 3600.0 / 1000.0);
        probeLocation.accuracy = latest.haccuracy;
        // Status, link kind and road kind are reduced to the values the probe accepts: a non-zero
        // status becomes 2 and unknown kinds become -1.
        probeLocation.mapmatch_status = zeroOrTwo(latest.match_sts);
        probeLocation.link_kind = filterZeroToNineOrFifteen(latest.link_kind);
        probeLocation.road_kind = filterKnownType(latest.road_kind);
        probeLocation.gps_latitude = latest.gps_latitude;
        probeLocation.gps_longitude = latest.gps_longitude;
        probeLocation.gps_course = latest.gps_course;
        
        if (latest.gps_speed == -1.0) {
            probeLocation.gps_speed = 255;
        }
        else {
            probeLocation.gps_speed = (int)(latest.gps_speed * 3600.0 / 1000.0);
        }
        
        // Mesh, nodes and version come from the guidance record when one is given; otherwise they
        // are -1 and null.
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
    private String stateText = "";
    private boolean zone30InNoticeEnabled = false;
    private boolean zone30OutNoticeEnabled = false;
    private RouteParams cachedSection = null;
    private boolean firstFix = true;
    private RegulationInfo currentRegulation = null;
    private RoutePoint lastRerouteCheck = null;
    private boolean linkChanged = false;
    private RoutePoint nodeFix = null;
    private int currentLinkNo = -1;

    public enum YNMapMatchDebugLog {
        ynMapMatchDebugOff,
        ynMapMatchDebugSave,
        ynMapMatchDebugLoad,
        ynMapMatchDebugUnknown
    }

    public static class ExtraInfo {
    }

    /**
     * Jam shape from parseJamInfo: level is bits 0-1 and category bits 4-5 of the record's flag
     * word.
     */
    public static class JamInfo2 {
        public List<Coordinate> points = null;
        public int level = 3;
        public int category = -1;
    }

    public static class Coordinate {
        public double latitude = 999999.0;
        public double longitude = 999999.0;

        {
            latitude = 999999;
            longitude = 999999;

        }
    }

    private YNMapMatchDebugLog convertMapMatchDebugLog(PAMapMatching.MAP_MATCH_DEBUG_LOG debug_LOG) {
        // Null also gives Unknown.
        YNMapMatchDebugLog ynMapMatchDebugLog = YNMapMatchDebugLog.ynMapMatchDebugUnknown;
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
        // Speaks the railway phrase (when probeEnabled is set) once the railway is 200 m or less
        // ahead, except on highways (attitude 1), and once per railway position, tracked in
        // nodeFix. A null point clears nodeFix, and an unknown distance (-1) is ignored.
        if (routePoint == null) {
            this.nodeFix = null;
            return;
        }
        if (routePoint.linkIndex == -1)
            return;
        // Skip a point already announced
        if (this.nodeFix != null && this.nodeFix.samePosition(routePoint))
            return;
        if (this.attitude == 1)
            return;
        if (routePoint.linkIndex <= 200) {
            if (this.probeEnabled) {
                long l = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_RAILWAY);
                this.eventMap.put(l, new NaviEvent(YNNaviWrapperEventType.Railway));
            }
            this.nodeFix = ((RoutePoint) routePoint.clone());
        }
    }

    private void setRouteTypeNames(String[] strings) {
        // Writes the six multi-route condition names into the given array when it has six slots. A
        // null array or one of another length is replaced by a local array, so the caller's array
        // is left unchanged.
        String[] types = strings;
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

        // Byte order: hundredths (low seven bits; bit 7 sets hasTraffic), seconds (low seven
        // bits), minutes, degrees.
        byte m = byteBuffer.get();
        guidePoint.hasTraffic = ((m & 0x80) != 0);
        int ss = byteBuffer.get() & 0x7f;
        int mm = byteBuffer.get() & 0xff;
        int dd = byteBuffer.get() & 0xff;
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
        ms.count = filterZeroOrOne(this.matchingInfo.parallel_status);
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
        // regulationInfo is left unchanged. Every other regulation is recorded without being
        // announced.
        if(regInfo.distance >= 100 && matchesSoundMode(regInfo.regSource) != false) {
            if(regInfo.distance <= 5000 && this.exitNoticeEnabled != false) {
                VoiceGuidanceInfo regulationInfo = toRegulationInfo(regInfo);
                if(regulationInfo != null) {
                    long l = getRequestPhraseId(YNTYPE_PHRASE.PHRASE_TRAFFICINFO_RESTRICTION, regulationInfo);
                    this.eventMap.put(l, new NaviEvent(YNNaviWrapperEventType.Restriction));
                }
                updateRegulationInfo(regInfo);
                return true;
            }
            return false;
        }
        updateRegulationInfo(regInfo);
        return true;
    }

    private String getProbeUserId(){
        if(this.context == null)
            return null;
        try {
            SharedPreferences p = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
            String userId = p.getString("ProbeUserID", null);
            if(userId == null) {
                UUID uuid = UUID.randomUUID();
                long l = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
                // The 8-byte value becomes an 11-character string with no padding or line break.
                userId = Base64.encodeToString(ByteBuffer.allocate(8).putLong(l).array(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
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

        if(routePoint.linkIndex <= 60 && this.linkChanged != false) {
            if(this.bicycleModeEnabled != false) {
                long l = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_STOP_POINT);
                this.eventMap.put(l, new NaviEvent(YNNaviWrapperEventType.StopPoint));
            }
            this.lastRerouteCheck = ((RoutePoint)routePoint.clone());
        }
    }

    private String truncateToFive(String string) {
        String ret = "";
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
        if (guidanceInfo.nextPOIDistance == -1)
            return null;
        final RouteHolder rd = new RouteHolder();
        final PAGID_POI_INFO nextPOIInfo = guidanceInfo.nextPOIInfo;
        final int poiId = nextPOIInfo.POI_ID;
        final double latitude = nextPOIInfo.latitude;
        final double logitude = nextPOIInfo.longitude;
        rd.route = new Intersection();
        rd.route.meshId = toHexCode(guidanceInfo.nextPOIInfo.meshCode);
        rd.route.startNode = guidanceInfo.nextPOIInfo.startNode;
        rd.route.endNode = guidanceInfo.nextPOIInfo.endNode;
        return rd;
    }

    private void registerMapVerReceiver() {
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
        if(text != null && !text.equals("")) {
            if(activeSoundEngine() != YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS)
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
        if(this.highwayPoints != null) {
            this.highwayPoints.clear();
            this.highwayPoints = null;
        }
        this.cachedRoute = null;
        this.cachedSection = null;
        this.guidanceInfo = null;
    }

    private boolean initVoiceEngine(String phraseDir, String modelName, byte[] phraseXml,
                                    byte[] guideText, byte[] dictText, byte[][] accentText, boolean isBicycle) {
        if (this.voiceEngine == null)
            this.voiceEngine = new GuidanceSpeaker();
        try {
            if(this.voiceEngine.isSpeaking())
            {
                this.voiceEngine.shutdown();
                this.voiceEngine = null;
                this.voiceEngine = new GuidanceSpeaker();
            }

            String voiceName = (modelName == null || modelName.equals("")) ? "female" : modelName;
            TextInfo info = new TextInfo();
            String phraseXmlName = isBicycle ? "/phrase_bicycle.xml" : "/phrase.xml";
            this.voiceEngine.setAudioEnabled(!isBicycle);
            info.label = phraseDir + phraseXmlName;
            info.reading = voiceName;
            info.pronunciation = phraseDir;
            if (this.initialized2)
                this.voiceEngine.initialize(info, this.context, this);
            else
                this.voiceEngine.initializeFromBytes(info, this.context, this, phraseXml, guideText, dictText, accentText);
        } catch (Exception e) {
            this.voiceEngine = null;
            AppLog.printInfo("ERROR", "音声エンジン初期化エラー");
            return false;
        }
        this.guidanceEngine.disableVoiceGuidance();
        this.voiceEngine.setAudioEnabled(true);
        if (!this.firstFix)
            this.voiceEngine.setSpeakerMuted(true);
        return true;
    }

    private void handleGuidanceRegulation(PAGuidanceInfo guidanceInfo) {
        if (activeSoundEngine() == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE)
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
            if (isRegChanged(regulationInfo, guidanceInfo.nextRegInfo))
                handleRegulation(guidanceInfo.nextRegInfo);
            return;
        } else {
            if (guidanceInfo.nextRegInfo.distance <= guidanceInfo.nextJamInfo.distance) {
                if (isRegChanged(regulationInfo, guidanceInfo.nextRegInfo)) {
                    handleRegulation(guidanceInfo.nextRegInfo);
                } else if (isJamChanged(guidanceInfo.nextJamInfo)) {
                    handleJamInfo(guidanceInfo.nextJamInfo);
                }
                return;
            } else {
                if (isJamChanged(guidanceInfo.nextJamInfo)) {
                    handleJamInfo(guidanceInfo.nextJamInfo);
                } else if (isRegChanged(regulationInfo, guidanceInfo.nextRegInfo)) {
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
        routeData.    etcToll = info.tollEtc;
        routeData.distance = info.tollFull;
        routeData.    jamDistance = info.totalDistance;
        routeData.    totalTime = info.totalTime;
        routeData.    carbonDioxide = info.getCarbonDioxide();
        routeData.    endIndex = info.getFuelConsumption();
        routeData.    guidePoints = parseGuidePoints(info.routeData);
        routeData.     points = getCrossPoints(info);
        routeData.    segments = tunnelPointList(info);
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
            if (this.zone30State == Zone30State.Zone30_OUT && this.zone30InNoticeEnabled) {
                long l = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_ZONE30_IN);
                if (l == 0L)
                    return;
                this.eventMap.put(l, new NaviEvent(YNNaviWrapperEventType.Zone30IN));
            }
            this.zone30State = Zone30State.Zone30_IN;
        } else {
            if (this.zone30State == Zone30State.Zone30_IN && this.zone30OutNoticeEnabled) {
                long l = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_ZONE30_OUT);
                this.eventMap.put(l, new NaviEvent(YNNaviWrapperEventType.Zone30OUT));
            }
            this.zone30State = Zone30State.Zone30_OUT;
        }
    }

    private FlagState buildNowPositionInfo(PAGuidanceInfo info) {
        if (info != null && info.nowPosExtInfo != null) {
            FlagState nowPositionInfo = new FlagState();
            PAGID_NOWEXTINFO nowPosExtInfo = info.nowPosExtInfo;
            if (nowPosExtInfo.zone30Status != 0) {
                nowPositionInfo.flag = true;
            } else {
                nowPositionInfo.flag = false;
            }
            nowPositionInfo.code = nowPosExtInfo.limitSpeed;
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
            if(!isJamSourceEnabled(jam.category))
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

        return (jamList.size() != 0) ? jamList : null;
    }

    private void resetPaused() {
        this.matchingEnabled = false;
    }
	private int currentCount = 0;
	private final MATCHING_INFO currentMatch = new MATCHING_INFO();
	private Timer timer = null;
	private RouteConfig routeCache = null;
	private boolean isAltMode = false;
	private int countE = 0;
	private ArrayList<Coordinate2> candidateLinks2 = null;
	private boolean isPaused = false;

	public interface OnInitializedListener {
		void onInitialized();
	}

	private enum RoadType {
		Highway,
		Normal,
		None
	}

	public static class LinkInfo {
		public String name = "";
		public int count = 0;
        public Node2[] nodes = null;
	}

	public static class LinkList {
		public int id = 0;
		public int itemCount = 0;
		public LinkInfo[] items = null;
	}

	private void onGuidanceUpdate(PAGuidanceInfo prevGuide, PAGuidanceInfo newGuide, GuidanceSnapshot snapshot) {
		if (activeSoundEngine() != YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
			return;
		}
		if (!this.autoZoomEnabled) {
			return;
		}
		// Announce on leaving a tunnel
		if (this.matchingInfo.tunnel == 1 && this.currentMatch.tunnel == 0) {
			addTunnelPhrases(snapshot, this.routeData);
		}
		this.matchingInfo.copy(this.currentMatch);
	}

	private boolean needsGuidance(RouteParams point) {
		boolean result = false;
		if (point == null) {
			return false;
		}
		int crossType = clearExtendedFlag(point.limit);
		if (crossType != 0 && crossType != 1) {
			if (crossType != 16 && crossType != 26) {
				if (crossType == 101) {
					return true;
				}
				switch (crossType) {
					case 7:
					case 8:
					case 10:
					case 11:
						return true;
					case 9:
						break;
					default:
						if (point.passIndex != 3) {
							result = true;
						}
						break;
				}
			}
			return result;
		}
		return true;
	}

	private ArrayList<PAGID_ADF_LINK> getAdfLinks(PAGuidanceInfo guideInfo) {
		if (guideInfo == null) {
			return null;
		}
		int d = guideInfo.getADFInfoNum();
		if (d == 0) {
			return null;
		}
		ArrayList<PAGID_ADF_LINK> adfLinks = new ArrayList<>();
		for (int i = 0; i < d; i++) {
			PAGID_ADF_LINK adfLink = guideInfo.getADFInfoAtIndex(i);
			if (adfLink == null || !isValidLink(adfLink)) {
				break;
			}
			adfLinks.add(adfLink);
		}
		if (adfLinks.size() == 0) {
			return null;
		}
		return adfLinks;
	}

	private RouteParams toCrossPoint(PARoutePoint point, int index) {
		if (point == null) {
			return null;
		}
		RouteParams item = new RouteParams();
		item.linkIndex = index;
		item.limit = clearExtendedFlag(point.crossType);
		item.passIndex = toDirectionIndex(point.directionType);
		item.distance = point.latitude;
		item.time = point.longitude;
		item.from = point.crossName;
		item.to = point.crossKana;
		item.via = point.routeName;
		item.name = point.routeKana;
		item.address = point.destinationName;
		item.category = point.destinationKana;
		item.mode = point.sectionDistance;
		item.priority = point.sectionTime;
		item.option = parseSapaDetail(point.sapaDetail);
		item.label = point.illustrationName;
		item.enabled = hasExtendedFlag(point.crossType);
		return item;
	}

	private void stopTimer() {
		this.matchingEnabled = false;
		Timer timer = this.timer;
		if (timer != null) {
			timer.cancel();
			this.timer = null;
		}
	}

	private void addTunnelPhrases(GuidanceSnapshot snapshot, RouteData route) {
		if (snapshot == null || route == null || snapshot.currentPoint == null || snapshot.linkList == null || snapshot.linkList.size() < 1) {
			return;
		}
		GuidePoint2 roadPt = snapshot.currentPoint;
		int startIndex = roadPt.pointIndex;
		int offset = roadPt.count;
		RoutePoint start = snapshot.linkList.get(0);
		List<VoiceGuidanceInfo> guideList = new ArrayList<>();
		int i = startIndex;
		VoiceGuidanceInfo info = null;
		VoiceGuidanceInfo exitInfo;
		VoiceGuidanceInfo guide2;
		YNTYPE_PHRASE phrase2;
		// Walk the route points ahead to find the guidance inside and just after the tunnel
		while (true) {
			if (i < route.points.size()) {
				RouteParams point = (RouteParams) route.points.get(i).clone();
				if (point != null) {
					if (i > startIndex) {
						offset += point.mode;
					}
					RoadCategory roadType = getRoadCategory(point);
					if (offset > start.shapeIndex) {
						if (!point.enabled && (snapshot.linkList.size() <= 1 || offset <= snapshot.linkList.get(1).linkIndex)) {
							int remaining = offset - start.shapeIndex;
							if (roadType == RoadCategory.Highway) {
								if (remaining <= 800) {
									phrase2 = point.limit == 11 ? YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_EXIT_NEAR_TUNNELEXIT : YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION_NEAR_TUNNELEXIT;
									guide2 = toGuideInfo(point, true);
									guide2.road = YNTYPE_ROAD.ROAD_HIGHWAY;
									exitInfo = null;
									break;
								}
							} else if (roadType != RoadCategory.Normal) {
								if (remaining <= 800) {
									i++;
									continue;
								}
							} else if (remaining <= 350) {
								phrase2 = YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION_NEAR_TUNNELEXIT;
								guide2 = toGuideInfo(point, false);
								guide2.road = YNTYPE_ROAD.ROAD_COMMON;
								exitInfo = null;
								break;
							}
						}
						exitInfo = null;
					} else {
						if (!point.enabled || roadType == RoadCategory.None) {
							i++;
							continue;
						}
						if (point.limit != 11) {
							info = toGuideInfo(point, true);
							if (info != null) {
								if (roadType == RoadCategory.Highway) {
									info.road = YNTYPE_ROAD.ROAD_HIGHWAY;
								} else {
									info.road = YNTYPE_ROAD.ROAD_COMMON;
								}
								info.distance = offset;
								guideList.add(info);
							}
							i++;
							continue;
						}
						exitInfo = toGuideInfo(point, true);
						exitInfo.distance = offset;
					}
				} else {
					exitInfo = null;
				}
			} else {
				exitInfo = null;
			}
			guide2 = null;
			phrase2 = null;
			break;
		}
		int threshold = 200;
		if (exitInfo != null) {
			int d = exitInfo.distance;
			int remaining = start.linkIndex;
			if ((remaining != -1 ? remaining - (start.shapeIndex - d) : d) <= 200) {
				exitInfo = null;
			}
		}
		YNTYPE_PHRASE phrase;
		if (info != null) {
			int limit = info.road != YNTYPE_ROAD.ROAD_HIGHWAY ? 100 : threshold;
			int d = info.distance;
			int remaining = start.linkIndex;
			if ((remaining != -1 ? remaining - (start.shapeIndex - d) : d) > limit) {
				// info is replaced here, so from now on it holds whatever tunnelPhrase() fills in from
				// guideList, not the last collected point.
				info = new VoiceGuidanceInfo();
				phrase = tunnelPhrase(guideList, info);
				if (exitInfo != null && phrase == YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION_STRAIGHT) {
					phrase = null;
				}
			} else {
				phrase = null;
			}
		} else {
			phrase = null;
		}
		if (phrase2 != null && phrase2 != YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_EXIT_NEAR_TUNNELEXIT && (exitInfo != null || (phrase == YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION && info.road != guide2.road))) {
			phrase2 = null;
		}
		if (phrase == null) {
			if (exitInfo == null) {
				if (phrase2 == null) {
					this.callback.onStateChanged(false);
					return;
				}
				long max = this.voiceEngine.speakGuidance(phrase2, guide2);
				this.eventMap.put(Long.valueOf(max), new NaviEvent(YNNaviWrapperEventType.TunnelIn));
			} else if (phrase2 == null) {
				long max2 = this.voiceEngine.speakGuidance(YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_EXIT, exitInfo);
				this.eventMap.put(Long.valueOf(max2), new NaviEvent(YNNaviWrapperEventType.TunnelIn));
			} else {
				List<YNTYPE_PHRASE> phraseList = new ArrayList<>();
				List<VoiceGuidanceInfo> guideList2 = new ArrayList<>();
				phraseList.add(phrase2);
				guideList2.add(guide2);
				long max3 = this.voiceEngine.speakContinuous(YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_EXIT, exitInfo, phraseList, guideList2);
				this.eventMap.put(Long.valueOf(max3), new NaviEvent(YNNaviWrapperEventType.TunnelIn));
			}
		} else {
			List<YNTYPE_PHRASE> phraseList2 = new ArrayList<>();
			List<VoiceGuidanceInfo> guideList3 = new ArrayList<>();
			if (exitInfo != null) {
				phraseList2.add(YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_EXIT);
				guideList3.add(exitInfo);
			}
			if (phrase2 != null) {
				phraseList2.add(phrase2);
				guideList3.add(guide2);
			}
			if (phraseList2.size() == 0) {
				long max4 = this.voiceEngine.speakGuidance(phrase, info);
				this.eventMap.put(Long.valueOf(max4), new NaviEvent(YNNaviWrapperEventType.TunnelIn));
			} else {
				long max5 = this.voiceEngine.speakContinuous(phrase, info, phraseList2, guideList3);
				this.eventMap.put(Long.valueOf(max5), new NaviEvent(YNNaviWrapperEventType.TunnelIn));
			}
		}
		this.callback.onStateChanged(true);
	}

	private PAGID_POI_INFO buildPoiInfo(RouteSection section, RouteLink link, boolean forward) {
		if (section == null || link == null || link.route == null) {
			return null;
		}
		PAGID_POI_INFO poiInfo = new PAGID_POI_INFO();
		poiInfo.POI_ID = section.sectionId;
		poiInfo.meshCode = fromHexCode(link.route.meshId);
		poiInfo.latitude = section.startLatitude;
		poiInfo.longitude = section.startLongitude;
		if (forward) {
			Intersection route = link.route;
			poiInfo.startNode = route.startNode;
			poiInfo.endNode = route.endNode;
			poiInfo.distance = link.index;
		} else {
			Intersection route = link.route;
			poiInfo.startNode = route.endNode;
			poiInfo.endNode = route.startNode;
			poiInfo.distance = route.length - link.index;
		}
		return poiInfo;
	}

	private List<RouteParams> getCrossPoints(PARouteInfo routeInfo) {
		if (routeInfo == null) {
			return null;
		}
		List<RouteParams> list = new ArrayList<>();
		new PARoutePoint();
		int d = routeInfo.getPointNum();
		for (int i = 0; i < d; i++) {
			RouteParams item = toCrossPoint(routeInfo.getPointAtIndex(i), i);
			if (item == null) {
				break;
			}
			list.add(item);
		}
		return list;
	}

	private void startTimer() {
		Timer timer = this.timer;
		if (timer != null) {
			timer.cancel();
			this.timer = null;
		}
		try {
			if (this.timer == null) {
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						YNNaviWrapper.this.stopTimer();
					}
				};
				this.timer = new Timer(true);
				this.timer.scheduleAtFixedRate(task, 10000L, 10000L);
			}
		} catch (Exception e) {
			AppLog.printInfo("error", "リルートタイマ起動失敗。");
		}
	}

	private void logMapMatching(MATCHING_INFO info) {
		File file = this.logFile;
		if (file == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("3");
		sb.append(",").append(String.format("%.3f", Double.valueOf(System.currentTimeMillis() / 1000.0d)));
		sb.append(",").append(info.latitude);
		sb.append(",").append(info.longitude);
		sb.append(",").append(info.course);
		sb.append(",").append(info.altitude);
		sb.append(",").append(String.format("%.3f", Double.valueOf(info.original_timestamp)));
		sb.append(",").append(info.speed);
		sb.append(",").append(info.haccuracy);
		sb.append(",").append(info.vaccuracy);
		sb.append(",").append(info.match_sts);
		sb.append(",").append(info.gps_sts);
		sb.append(",").append(info.road_kind);
		sb.append(",").append(info.link_kind);
		sb.append(",").append(info.toll_way);
		sb.append(",").append(info.distance);
		sb.append(",").append(info.parallel_status);
		sb.append(",").append(info.mapver);
		sb.append(",").append(info.meshcode);
		sb.append(",").append(info.linkStartOffset);
		sb.append(",").append(info.linkEndOffset);
		sb.append(",").append(info.gps_enabled);
		sb.append(",").append(info.tunnel);
		sb.append(",").append(info.frontLatitude);
		sb.append(",").append(info.frontLongitude);
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file, true));
			writer.println(sb.toString());
			writer.close();
		} catch (IOException e) {
			AppLog.logWarning("writeMapMatchingInfo:", e);
		}
	}

	private void requestRoute() {
		if (this.routeCalc == null) {
			return;
		}
		PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
		fillStartPoint(request);
		request.intervalSec = 0;
		this.routeCalc.setRouteRequest(request);
	}

	private YNTYPE_PHRASE getNextPhrase(PAGuidanceInfo guideInfo) {
		YNTYPE_PHRASE phrase;
		int type = clearExtendedFlag(guideInfo.nextPointCrossType);
		if (type == 9) {
			phrase = toJunctionPhrase(guideInfo.nextPointDirectionType);
		} else if (type == 26) {
			phrase = directionToPhrase(guideInfo.nextPointDirectionType);
		} else {
			phrase = lanePhrase(guideInfo.nextPointLimitedLaneInfo);
		}
		return phrase;
	}

	// Format: "<hex id>:<entry count>:<entry>:<entry>..."
	private LinkList parseSapaDetail(String detail) {
		LinkList result = null;
		if (detail != null && !detail.equals("")) {
			if (detail.length() < 8) {
				return null;
			}
			try {
				LinkList list = new LinkList();
				String[] parts = detail.split(":");
				list.id = Integer.parseInt(parts[0], 16);
				if (parts.length == 1) {
					return list;
				}
				int count = Integer.parseInt(parts[1]);
				list.itemCount = count;
				if (count == 0) {
					return list;
				}
				list.items = new LinkInfo[count];
				for (int i = 2; i < parts.length; i++) {
					list.items[i - 2] = parseNameList(parts[i]);
				}
				result = list;
			} catch (Exception e) {
				AppLog.printInfo("SapaDetailInfo", "元情報取得失敗：" + e);
			}
		}
		return result;
	}

	private void resetRouteRequest() {
		ArrayList<Coordinate2> arr = this.candidateLinks2;
		if (arr != null) {
			this.candidateLinks = (ArrayList) arr.clone();
			AppLog.printInfo("REROUTE_OPTIMUM", "resetTransitPoint" + this.candidateLinks);
			this.candidateLinks2 = null;
		}
		PAGID_RTECALC_REQUEST routeRequest = new PAGID_RTECALC_REQUEST();
		fillStartPoint(routeRequest);
		PARouteCalcConnection routeCalc = this.routeCalc;
		if (routeCalc == null) {
			return;
		}
		routeCalc.setRouteRequest(routeRequest);
	}

	private boolean startRouteCalc(boolean reroute) {
		try {
			if (this.routeCalc == null) {
				return false;
			}
			PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
			fillStartPoint(request);
			request.useMultipleRoute = 0;
			if (this.hasGuidance) {
				request.trfReg = 0;
				request.trfSource = 2;
			}
			this.minLevel = 0;
			logRouteRequest(request);
			this.routeCalc.setRouteRequest(request);
			GeoBox endPoint = this.endPoint;
			PAGID_RTECALC_POINT startPoint = request.startPoint;
			endPoint.latitude = startPoint.latitude;
			endPoint.longitude = startPoint.longitude;
			endPoint.accuracy = request.direction;
		} catch (Exception e) {
			return false;
		}
		updateStartLocation(reroute);
		if (reroute) {
			this.currentCount = 0;
		} else {
			this.currentCount = this.attitude;
		}
		NaviWrapperListener callback = this.callback;
		if (callback != null) {
			callback.onNaviStopped();
		}
		if (this.hasGuidance) {
			applyRouteRequestUrl(buildRequestUrl(8));
		} else if (this.rerouteRequested) {
			applyRouteRequestUrl(buildRequestUrl(1));
		}
		this.routeCalc.requestRouteCalc(false);
		if (this.countE > 0) {
			applyRouteRequestUrl(buildRequestUrl(7));
		}
		resetPaused();
		return true;
	}

	private void logRouteRequest(PAGID_RTECALC_REQUEST request) {
		File file = this.logFile;
		if (file == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("4");
		sb.append(",").append(String.format("%.3f", Double.valueOf(System.currentTimeMillis() / 1000.0d)));
		sb.append(",").append(request.startPoint.latitude);
		sb.append(",").append(request.startPoint.longitude);
		sb.append(",").append(request.startPoint.attitude);
		sb.append(",").append(request.goalPoint.latitude);
		sb.append(",").append(request.goalPoint.longitude);
		sb.append(",").append(request.goalPoint.attitude);
		for (int i = 0; i < 4; i++) {
			sb.append(",").append(joinPointField(this.routeCalc.getPassPoints(), i));
		}
		sb.append(",").append(request.useSmartIC);
		sb.append(",").append(request.direction);
		sb.append(",").append(request.jamEnable);
		sb.append(",").append(request.trfSource);
		sb.append(",").append(request.intervalSec);
		sb.append(",").append(request.useMultipleRoute);
		sb.append(",").append(joinSegments(request.conditionStr));
		sb.append(",").append(request.trfReg);
		sb.append(",").append(request.carType);
		sb.append(",").append(request.routeJamSource);
		sb.append(",").append(request.regEnable);
		sb.append(",").append(request.linkEnable);
		sb.append(",").append(request.infoJam);
		sb.append(",").append(request.timeKind);
		sb.append(",").append(request.baseTime);
		sb.append(",").append(request.ADFEnable);
		sb.append(",").append(request.condition);
		sb.append(",").append(request.routeRegSource);
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file, true));
			writer.println(sb.toString());
			writer.close();
		} catch (IOException e) {
			AppLog.logWarning("writeRteCalcRequest", e);
		}
	}

	private boolean requestTrafficDownload() {
		if (!this.isAltMode) {
			return false;
		}
		PARouteCalcConnection pARouteCalcConnection = this.routeCalc;
		if (pARouteCalcConnection == null) {
			return false;
		}
		return pARouteCalcConnection.requestTrfDownload();
	}

    public static class GuidanceSettings
    {
        public String name = "";
        public boolean enabled = true;
        public String name2 = "";
        public int type = 0;
        public int announceDistance = 300;
        public boolean isAvoidToll = false;
        public boolean isAvoidHighway = false;
        public int sortOrder = 0;
    }

    public static class Node2
    {
    }
    private static int defaultDelayMs = 500;
    private double matchingThreshold = 50.0;
    private boolean probeReady = false;
    private String cachedUserId = null;
    private int lastGpsEnabled = -1;

    private ArrayList<Coordinate2> passPoints = null;

    private int simulationMoveLength = 14;

    private ScheduledFuture<?> scheduledTask = null;
    private SimulationTask guideTimerTask = null;

    private GeoBox lastSimLocation = null;
    private int cacheCount = 0;

    ///////////////////////////////////////////////////////////////////
    // Misc functions

    private boolean startSimulation(boolean keepRegulation)
    {
        if (logEnabled)
            return false;
        if (guidanceStatus != YNGuidanceStatus.RouteGuide)
            return false;
        try
        {
            // seed the simulated position from the current location while it is still unset
            if (lastSimLocation.latitude == 999999.0 || lastSimLocation.longitude == 999999.0)
            {
                lastSimLocation.latitude = currentLocation2.latitude;
                lastSimLocation.longitude = currentLocation2.longitude;
                lastSimLocation.accuracy = currentLocation2.accuracy;
                cacheCount = attitude;
            }
            guidanceEngine.resetSimulationLocation();
            guidanceEngine.setSimulationMoveLength(simulationMoveLength);
            logEnabled = true;

            resetGuidanceState();
            this.resetRoute();
            if (!keepRegulation)
                this.clearNextRegulation();
            matchingInfo.match_sts = 0;

            if (this.scheduledTask == null || this.scheduler == null || this.simulationTask == null)
                initScheduler();
            scheduledTask = scheduler.scheduleAtFixedRate(simulationTask, 1000L, defaultDelayMs, TimeUnit.MILLISECONDS);
            return true;
        }
        catch (Exception e)
        {
            logEnabled = false;
            return false;
        }

    }



    private YNTYPE_TRAFFICINFO trafficInfoFromCode(int trafficCode)
    {
        YNTYPE_TRAFFICINFO info;
        switch (trafficCode)
        {
        case 1:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_STOP;
            break;
        case 2:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_TURN;
            break;
        case 3:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_SPEED;
            break;
        case 4:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LANE;
            break;
        case 5:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_ONESIDE;
            break;
        case 6:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_CHAIN;
            break;
        case 7:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LAMP_ON;
            break;
        case 8:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_STOP_LARGE;
            break;
        case 9:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_PACECAR;
            break;
        case 10:
            info = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LAMP_OFF;
            break;
        default:
            info = null;
            break;
        }

        return regulationFilterOn && isTrafficCodeIgnored(trafficCode) ? null : info;
    }

    private boolean isTrafficCodeIgnored(int code)
    {
        if (code == 1 || code == 10 || code == 7 || code == 8 && (carType == 536871935 || carType == 1073742847))
        {
            return true;
        }
        return false;
    }

    private boolean isRoadKindAllowed(int major, int num)
    {
        switch (major)
        {
            case 1:
                return true;
            case 2:
                if (num == 1 || num == 2 || num == 11)
                {
                    return carType == 536871935 || carType == 1073742847;
                }
                else
                {
                    return false;
                }
            case 3:
                return num == 1 || num == 2;
        }

        return false;
    }

    private boolean announceNextPoint(PAGuidanceInfo info)
    {
        YN_SOUND_ENGINE_TYPE engineType = activeSoundEngine();
        if (engineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE)
            return false;
        if (info.nextPointIndex == cachedIndex)
            return true;
        YNTYPE_PHRASE phrase = toCrossPhrase(clearExtendedFlag(info.nextPointCrossType), info);
        if (phrase == null)
            return false;
        VoiceGuidanceInfo voiceInfo = new VoiceGuidanceInfo();
        fillVoiceRequest(info, voiceInfo);
        VoiceGuidanceInfo nextVoiceInfo = new VoiceGuidanceInfo();
        YNTYPE_PHRASE nextPhrase = findNextPhrase(info, nextVoiceInfo);
        if (nextPhrase == null)
        {
            if (engineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS)
                voiceEngine.speakGuidance(phrase, voiceInfo);
        }
        else if (engineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS)
        {
            // the following phrase is spoken together with this one
            voiceEngine.appendContinuous(phrase, voiceInfo, nextPhrase, nextVoiceInfo);
        }
        return true;
    }

    private boolean startTrafficEngine()
    {
        if (trafficConnection == null)
            return false;
        if (trafficStarted)
            return true;
        try
        {
            PATRF_REQUEST request = buildTrafficRequest();
            trafficConnection.setLocation(currentLocation2.latitude, currentLocation2.longitude);
            trafficConnection.start(request);
            trafficStarted = true;
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppLog.printWarning("\u4ea4\u901a\u60c5\u5831", "\u4f8b\u5916\u767a\u751f\uff1astartTrafficEngine");
            return false;
        }
    }

    private RouteConfig buildGuideSnapshot()
    {
        if (currentSection == null || currentLocation2 == null)
        {
            return null;
        }

        RouteConfig conf = new RouteConfig();
        conf.origin = new Coordinate2();
        conf.origin.latitude = currentLocation2.latitude;
        conf.origin.longitude = currentLocation2.longitude;
        conf.origin.attitude = attitude;
        conf.origin.distance = courseAngle;

        conf.destination = new Coordinate2();
        conf.destination.latitude = currentSection.latitude;
        conf.destination.longitude = currentSection.longitude;
        conf.destination.attitude = currentSection.attitude;
        conf.destination.distance = currentSection.distance;

        if (candidateLinks.size() > 0 && candidateLinks.size() <= 15)
        {
            conf.jamPoints = new Coordinate2[candidateLinks.size()];
            for (int i = 0; i < candidateLinks.size(); ++i)
            {
                // Each point is copied, so later changes to candidateLinks do not reach the snapshot.
                conf.jamPoints[i] = new Coordinate2();
                conf.jamPoints[i].latitude = candidateLinks.get(i).latitude;
                conf.jamPoints[i].longitude = candidateLinks.get(i).longitude;
                conf.jamPoints[i].attitude = candidateLinks.get(i).attitude;
                conf.jamPoints[i].attitudeFlags = candidateLinks.get(i).attitudeFlags;
                conf.jamPoints[i].distance = candidateLinks.get(i).distance;
            }
        }
        else
        {
            conf.jamPoints = null;
        }

        conf.useSmartIc = countA == 1;
        conf.jamEnable = countB;
        conf.priority = countC;
        conf.jamEnable2 = countD;
        conf.calcType = defaultRoadType;
        conf.carType = carType;
        conf.enabled = autoRoute;
        conf.guidanceLevel = 0;
        conf.conditionString = conditionString;
        conf.accuracy = accuracyLevel;
        return conf;
    }

    private HighwayNodeType classifyHighwayPoint(RouteParams section)
    {
        switch(clearExtendedFlag(section.limit))
        {
        case 0:
            if (section.name != null && !section.name.equals(""))
            {
                return HighwayNodeType.HwyFacility;
            }
            return HighwayNodeType.HwyPassPoint;
        case 1:
            return HighwayNodeType.HwyPassPoint;
        case 23:
            if (section.name != null && !section.name.equals(""))
            {
                return HighwayNodeType.HwyFacility;
            }
            return HighwayNodeType.HwyPassPoint;
        case 26:
            return HighwayNodeType.HwyPassPoint;
        case 100:
            return HighwayNodeType.HwyStart;
        case 8:
            return HighwayNodeType.HwyFacility;
        case 10:
            return HighwayNodeType.HwyIn;
        case 11:
            return HighwayNodeType.HwyExit;
        case 17:
        case 18:
        case 19:
        case 20:
            if (section.name != null && !section.name.equals(""))
            {
                return HighwayNodeType.HwyFacility;
            }
            return HighwayNodeType.HwyPassPoint;
        case 21:
            return HighwayNodeType.HwyPassPoint;
        case 9:
            return HighwayNodeType.HwyPassPoint;
        default:
            return HighwayNodeType.HwyNone;
        }
    }

    private RouteConfig getGuideSnapshot()
    {
        if (guidanceStatus != YNGuidanceStatus.RouteGuide)
        {
            return null;
        }
        return buildGuideSnapshot();
    }

    private boolean isPointVisible(int type, boolean has3Points)
    {
        int rawType = clearExtendedFlag(type);
        switch(rawType)
        {
        case 0:
        case 1:
            return true;
        case 100:
        case 101:
            return has3Points;
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
            return true;
        case 8:
        case 10:
            return has3Points;
        case 9:
        case 11:
            return true;
        case 23:
            return has3Points;
        case 26:
            return true;
        default:
            return false;
        }


    }

    private GuidanceSettings getGuidanceSettings()
    {
        if (guidanceStatus != YNGuidanceStatus.RouteGuide)
        {
            return null;
        }
        GuidanceSettings result = new GuidanceSettings();
        result.name = conditionString;
        result.type = guidanceMode;
        // isAvoidToll carries autoRerouteEnabled and isAvoidHighway whether a route count is set,
        // the sense in which startGuidance and restoreGuidance read these fields.
        result.isAvoidHighway = routeCountEnabled;
        result.isAvoidToll = autoRerouteEnabled;
        result.sortOrder = routeCount;
        result.announceDistance = announceDistance;
        return result;
    }

    private int getTunnelState(PAGuidanceInfo info)
    {
        if (info == null)
            return -1;
        PAGID_SECTIONINFO tunnelInfo = info.nextTunnelInfo;
        if (tunnelInfo == null)
        {
            return logEnabled ? 0 : -1;
        }
        if (tunnelInfo.startDistance == -1)
        {
            if (tunnelInfo.endDistance >= 0)
                return 1;
            else
                return -1;
        }
        else if (tunnelInfo.startDistance >= 0)
            return 0;

        return -1;
    }

    private void stopRoadGuide()
    {
        if (guidanceStatus != YNGuidanceStatus.RoadGuide_ON || guidanceEngine == null)
            return;
        guidanceEngine.stop();
        guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    }



    private void requestRoute2()
    {
        if (routeCalc == null)
            return;
        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        fillStartPoint(request);
        routeCalc.setRouteRequest(request);
    }

    private List<JamInfo> buildJamList(PARouteInfo routeInfo, PAGuidanceInfo guidance)
    {
        if (guidance == null)
            return null;
        PAGID_GUIDEINFO_JAMINFO nextJam = guidance.nextJamInfo;
        if (nextJam == null)
            return null;

        JamInfo firstJam = toJamInfo2(nextJam);
        if (firstJam == null)
            return null;
        List<JamInfo> result = null;
        if (isJamSourceEnabled(firstJam.course))
        {
            result = new ArrayList<>();
            result.add(firstJam);
        }
        if (routeInfo == null || routeInfo.getJamInfoNum() == 0)
            return result;
        int remainingDist = getRemainingDistance(routeInfo, guidance);
        if (remainingDist == -1)
        {
            return result;
        }
        int startIdx = guidance.nextJamInfo.index + 1;
        for (int i = startIdx; i < routeInfo.getJamInfoNum(); ++i)
        {
            JamInfo jam = this.toJamInfo2(routeInfo.getJamInfoAtIndex(i));
            if (jam == null)
                return result;
            if (isJamSourceEnabled(jam.course))
            {
                if (result == null)
                {
                    result = new ArrayList<>();
                }
                jam.distance -= remainingDist;
                result.add(jam);
            }
        }
        return result;
    }

    private void updateTollKind(int userTollKind)
    {
        if (mapMatching == null)
            return;

        switch (userTollKind)
        {
        case 1:
            mapMatching.setTollKind(true);
            break;
        case 2:
            mapMatching.setTollKind(false);
            break;
        }
    }

    public void stopGuidance()
    {
        if (guidanceStatus != YNGuidanceStatus.RouteGuide)
        {
            return;
        }
        if (routeCalc == null || guidanceEngine == null)
            return;
        if (logEnabled)
        {
            this.cancelPendingReroute(false, true);
        }
        this.stopTimer();
        this.stopTraffic();
        this.stopTrafficDownload();
        guidanceEngine.stop();
        guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
        matchingStatus = YNMatchingStatus.OnRoad;
        matchingThreshold = 50.0;
        routeInfo = null;
        routeInfo2 = null;
        routeData = null;
        this.resetRoute();
        this.clearPassPoints();
    }

    private void restoreTollKind(int userTollKind)
    {
        if (mapMatching == null)
            return;

        switch (userTollKind)
        {
        case 1:
            mapMatching.setTollKind(false);
            break;
        case 2:
            mapMatching.setTollKind(true);
            break;
        }
    }

    private List<RegulationInfo> buildRegulationList(PARouteInfo routeInfo, PAGuidanceInfo guidance)
    {
        if (guidance == null)
            return null;
        PAGID_GUIDEINFO_REGINFO nextReg = guidance.nextRegInfo;
        if (nextReg == null)
            return null;

        RegulationInfo firstReg = this.buildRegulationInfo(nextReg);
        if (firstReg == null)
            return null;
        List<RegulationInfo> result = null;
        if (matchesSoundMode(firstReg.lastDetail))
        {
            result = new ArrayList<>();
            result.add(firstReg);
        }
        if (routeInfo == null || routeInfo.getRegInfoNum() == 0)
            return result;
        int remainingDist = this.getRemainingDistance(routeInfo, guidance);
        if (remainingDist == -1)
        {
            return result;
        }
        int startIdx = guidance.nextRegInfo.index + 1;
        for (int i = startIdx; i < routeInfo.getRegInfoNum(); ++i)
        {
            RegulationInfo reg = buildRegulationInfo(routeInfo.getRegInfoAtIndex(i));
            if (reg == null)
                return result;
            if (matchesSoundMode(reg.lastDetail))
            {
                if (result == null)
                {
                    result = new ArrayList<>();
                }
                reg.distance -= remainingDist;
                result.add(reg);
            }
        }
        return result;
    }

    private boolean isMatchedOnRoad()
    {
        if (matchingInfo == null)
            return false;
        return (matchingInfo.link_kind == 1 || matchingInfo.link_kind == 2) && (currentLinkKind == 1 || currentLinkKind == 2);
    }

    private void stopTrafficDownload()
    {
        if (!isAltMode || routeCalc == null)
            return;
        routeCalc.stopTrfDownload();
        isAltMode = false;
    }

    private Node2 parseHexKey(String key)
    {
        if (key == null || key.equals(""))
            return null;
        try
        {
            Node2 node = new Node2();
            // rejects keys that are too short or do not start with three hex digits
            Integer.parseInt(key.substring(0, 3), 16);
            key.substring(3);
            return node;
        }
        catch (Exception e)
        {
        }
        return null;
    }

    private boolean checkOptimumReroute(PAGuidanceInfo paGuidanceInfo, PARouteInfo route) {
        if (paGuidanceInfo == null || YNGuidanceStatus.RouteGuide != guidanceStatus)
            return false;

        if (route == null)
            return false;

        boolean isOptimum = false;

        RerouteOption rerouteOption = new RerouteOption();
        int threshold = 0;
        if (paGuidanceInfo.travelDistance.passNum != 0) {
            threshold = paGuidanceInfo.travelDistance.passDistance[0];
            AppLog.printInfo("REROUTE_OPTIMUM", "passDistance:" + threshold);
            rerouteOption.course = YNOptimumRerouteNG_Couse.Distance_UnderThreshold_PassPoint;
        } else {
            threshold = paGuidanceInfo.travelDistance.destinationDistance;
            AppLog.printInfo("REROUTE_OPTIMUM", "destinationDistance:" + threshold);
            rerouteOption.course = YNOptimumRerouteNG_Couse.Distance_UnderThreshold_Destination;
        }
        if (threshold < distanceThreshold) {
            rerouteOption.enabled = false;
            rerouteOption.startIndex = threshold;
            callback.onRoute(rerouteOption);
            return false;
        }

        RouteTimeInfo newRouteTimeInfo = new RouteTimeInfo();
        RouteDistanceInfo newRouteDistanceInfo = new RouteDistanceInfo();

        if (!fillRouteTotals(route, newRouteDistanceInfo, newRouteTimeInfo))
            return false;

        if (newRouteTimeInfo.passNum != paGuidanceInfo.travelTime.passNum)
            return false;

        if (paGuidanceInfo.travelTime.passNum == 0) {
            threshold = (paGuidanceInfo.travelTime.destinationTime) - newRouteTimeInfo.destinationTime;
            AppLog.printInfo("REROUTE_OPTIMUM", "目的地時間差:" + threshold);
            AppLog.printInfo("REROUTE_OPTIMUM", "paGuidanceInfo.travelTime.destinationTime:" + paGuidanceInfo.travelTime.destinationTime);
            AppLog.printInfo("REROUTE_OPTIMUM", "ynTravelTime.iDestinationTime:" + newRouteTimeInfo.destinationTime);
            rerouteOption.course = YNOptimumRerouteNG_Couse.Time_UnderThreshold_Destination;
        } else {
            threshold = paGuidanceInfo.travelTime.passTime[0] - newRouteTimeInfo.passTime[0];
            AppLog.printInfo("REROUTE_OPTIMUM", "経由地時間差:" + threshold);
            rerouteOption.course = YNOptimumRerouteNG_Couse.Time_UnderThreshold_PassPoint;
        }
        if (threshold >= offRoadLimitMs) {
            rerouteOption.startIndex = 0;
            rerouteOption.course = YNOptimumRerouteNG_Couse.NONE;
            isOptimum = checkRerouteNeeded(paGuidanceInfo, route, rerouteOption);
            AppLog.printInfo("REROUTE_OPTIMUM", "安全判定:" + isOptimum);
            rerouteOption.enabled = isOptimum;
            if (isOptimum) {
                rerouteOption.course = YNOptimumRerouteNG_Couse.NONE;
                rerouteOption.startIndex = threshold;
            } else if (rerouteOption.course == YNOptimumRerouteNG_Couse.NONE) {
                // nothing to report
                return isOptimum;
            }
        } else {
            rerouteOption.enabled = false;
            rerouteOption.startIndex = threshold;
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

        if (!updateProbeLocation(key, paGuidanceInfo))
            return false;

        return probeConnection.setLocationInfo(probeLocation);
    }

    private YNTYPE_TRAFFICINFO toTrafficInfo(int value) {
        YNTYPE_TRAFFICINFO newTrafficInfo;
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

    private boolean isRerouteNeeded(RoutePoint rerouteCheck) {
        // Validate input and status
        if (rerouteCheck == null)
            return false;

        if (rerouteCheck.linkIndex == -1)
            return false;

        if (lastRerouteCheck != null && lastRerouteCheck.samePosition(rerouteCheck))
            return false;

        if (attitude == 1)
            return false;

        if (matchingInfo != null) {
            if (matchingInfo.speed == -1)
                return false;

            // m/s -> km/h
            double speed = (matchingInfo.speed * 3600) / 1000;
            if (speed > 40.0)
                return false;
        }

        if (guidanceStatus == YNGuidanceStatus.RouteGuide && guidanceInfo != null) {
            int diff = Math.abs(guidanceInfo.nextPointDistance - rerouteCheck.linkIndex);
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

        scheduledTask.cancel(true);
        if (restoreLocation) {
            currentLocation2.latitude = lastSimLocation.latitude;
            currentLocation2.longitude = lastSimLocation.longitude;
            currentLocation2.speed = lastSimLocation.speed;
            attitude = cacheCount;
            clearNextRegulation();
        }

        logEnabled = false;
        resetGuidanceState();
        resetRoute();

        if (notifyGuidance)
            pushRouteToEngines();

        if (restoreLocation) {
            MatchingState state = buildMatchingState();
            callback.onLaneInfo(state);
        }
    }

    private void copyRoutePoints() {
        if (candidateLinks != null)
            lastCandidateLinks = (ArrayList<Coordinate2>) candidateLinks.clone();
    }

    private YNTYPE_PHRASE findNextPhrase(PAGuidanceInfo paGuidanceInfo, VoiceGuidanceInfo voiceGuidanceInfo) {
        if (routeCalc == null)
            return null;

        if (paGuidanceInfo == null)
            return null;

        if (paGuidanceInfo.lastGuidanceFlag)
            return null;

        PARoutePoint startPoint = routeInfo.getPointAtIndex(paGuidanceInfo.nextPointIndex);
        int maxDistance = 350;
        if (paGuidanceInfo.hwyFlag && clearExtendedFlag(startPoint.crossType) != 11) {
            maxDistance = 1200;
        }

        int pointCount = routeInfo.getPointNum();
        int accumulated = 0;
        PARoutePoint foundPoint = null;
        boolean inHighway = false;
        YNTYPE_PHRASE result = null;
        for (int i = paGuidanceInfo.nextPointIndex + 1; i < pointCount; ++i) {
            PARoutePoint point = routeInfo.getPointAtIndex(i);
            accumulated += point.sectionDistance;
            if (accumulated > maxDistance)
                break;

            inHighway = isPointVisible(clearExtendedFlag(point.crossType), paGuidanceInfo.hwyFlag);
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

        return (jaminfo.jamStartLatitude != jamInfo.startLatitude
                || jaminfo.jamStartLongitude != jamInfo.startLongitude
                || jaminfo.jamEndLatitude != jamInfo.endLatitude
                || jaminfo.jamEndLongitude != jamInfo.endLongitude);
    }

    private void applyRouteInfo(RouteConfig routeConfig) {

        if (routeConfig == null)
            return;

        // currentSection must already exist, because it is written field by field.
        currentSection.latitude = routeConfig.destination.latitude;
        currentSection.longitude = routeConfig.destination.longitude;
        currentSection.attitude = filterZeroToTwo(routeConfig.destination.attitude);
        currentSection.distance = routeConfig.destination.distance;
        countA = routeConfig.useSmartIc ? 1 : 0;
        countB = sanitizeZeroOrThree(routeConfig.jamEnable);
        countC = filterZeroOrThree(routeConfig.priority);
        countD = filterZeroTwoOrThree(routeConfig.jamEnable2);
        defaultRoadType = filterZeroOrOne(routeConfig.calcType);
        accuracyLevel = filterOneOrTwo(routeConfig.accuracy);
        carType = validCarType(routeConfig.carType);

        if (routeConfig.origin != null) {
            courseAngle = routeConfig.origin.distance;
        }

        if (candidateLinks == null) {
            candidateLinks = new ArrayList<>();
        } else if (candidateLinks.size() > 0) {
            candidateLinks.clear();
        }

        if (routeConfig.jamPoints != null) {
            for (int i = 0; i < routeConfig.jamPoints.length; i++) {
                if (routeConfig.jamPoints[i] != null) {
                    candidateLinks.add(routeConfig.jamPoints[i]);
                    candidateLinks.get(candidateLinks.size() - 1).attitude = filterZeroToTwo(routeConfig.jamPoints[i].attitude);
                    candidateLinks.get(candidateLinks.size() - 1).attitudeFlags = filterSixteenOrThirtyTwo(routeConfig.jamPoints[i].attitudeFlags);
                }
            }
        }
    }

    private boolean stopTraffic() {
        if (trafficConnection == null)
            return false;

        if (!trafficStarted)
            return true;

        try {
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
        int crossType = clearExtendedFlag(point.crossType);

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
        if (accuracyLevel == 1) {
            cfg.requestSource = 3;
        } else {
            cfg.requestSource = 6;
        }
        cfg.infoJam = 12;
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

        return (reginfo.regStartLatitude != newRegulationInfo.regStartLatitude
                || reginfo.regStartLongitude != newRegulationInfo.regStartLongitude
                || reginfo.regEndLatitude != newRegulationInfo.regEndLatitude
                || reginfo.regEndLongitude != newRegulationInfo.regEndLongitude
                || reginfo.regCode != newRegulationInfo.regCode
                || reginfo.regDetailCode != newRegulationInfo.regDetailCode);
    }

    private void reportError(Exception exception) {
        try {
            callback.onError(exception);
        } catch (Exception e) {
            return;
        }
    }

    private boolean isLocationReliable() {
        if (currentLocation2 == null)
            return false;

        if (hasStartPoint())
            return true;

        return currentLocation2.latitude != 999999.0 && currentLocation2.longitude != 999999.0 && matchingInfo.haccuracy <= 100.0 && matchingInfo.haccuracy != -1.0 && (currentLocation2.speed != -1.0 || matchingInfo.speed != -1.0);
    }

    private boolean isRegDiffer(RegulationInfo regulationInfo, RegulationInfo newRegulationInfo) {
        if (newRegulationInfo == null)
            return false;

        if (regulationInfo == null)
            return true;

        return (regulationInfo.regStartLatitude != newRegulationInfo.regStartLatitude
                || regulationInfo.regStartLongitude != newRegulationInfo.regStartLongitude
                || regulationInfo.regEndLatitude != newRegulationInfo.regEndLatitude
                || regulationInfo.regEndLongitude != newRegulationInfo.regEndLongitude
                || regulationInfo.regCode != newRegulationInfo.regCode
                || regulationInfo.regDetailCode != newRegulationInfo.regDetailCode);
    }
    private boolean requestPending = false;
    private String currentRouteId = "";
    private PAGuidanceInfo lastGuidanceInfo = null;
    private List<RouteParams> sectionList = null;
    private int routeStatus = -1;
    private int requestInterval = 2000;
    private NamePair nameData = new NamePair();
    private int retryCount = 0;
    private int errorCount = 0;
    private final String[] defaultConditions = {"", "", "", "", "", ""};
    private boolean rerouteChecked = false;
    private int linkCount = 0;

    private boolean applyConditions(String conditions,
                                    PAGID_RTECALC_REQUEST request) {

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

                setRouteTypeNames(request.conditionStr);
                setRouteTypeNames(defaultConditions);
                return true;

            }
            // シングルルート
            else {

                if (request.conditionStr == null)
                    request.conditionStr = new String[6];

                for (int loop = 1; loop < request.conditionStr.length; loop++)
                    request.conditionStr[loop] = "";

                if (conditions != null)
                    request.conditionStr[0] = normalizeRoadType(conditions);
                else
                    request.conditionStr[0] = normalizeRoadType("");

                currentRouteId = request.conditionStr[0];

                return true;

            }

        }

    }

    /**
     * TTS関連ファイル削除
     */
    private void deleteTtsFiles() {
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
        if (this.matchingInfo.match_sts == 2) {
            currError = -1.0;
        }

        int currDirection = isDrive ? 0 : this.attitude;

        Coordinate front = new Coordinate();

        if (!this.logEnabled && !hasStartPoint() && matchingInfo != null) {
            front.latitude = matchingInfo.frontLatitude;
            front.longitude = matchingInfo.frontLongitude;
        } else {
            front.latitude = 999999d;
            front.longitude = 999999d;
        }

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
        if (roadName != null && roadName.equals("") == false && regulationNames.size() == 0) {
            return vgi;
        }
        if (routeName != null && routeName.equals("") == false && jamNames.size() == 0) {
            return vgi;
        }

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
    private RouteParams findNextSection(PAGuidanceInfo info) {

        RouteData data = this.routeData;
        if (data == null) {
            return null;
        }

        if (info == null) {
            return null;
        }

        if (info.lastGuidanceFlag == true) {
            this.cachedSection = null;
            return null;
        }

        if (info.nextPointIndex == this.cachedIndex && this.cachedSection != null) {
            return (RouteParams) this.cachedSection.clone();
        }

        int length = data.points.size();
        RouteParams result = null;
        int distance = 0;
        int time = 0;

        for (int ii = info.nextPointIndex + 1; ii < length; ii++) {
            result = (RouteParams) this.routeData.points.get(ii).clone();
            distance += result.mode;
            time += result.priority;

            if (needsGuidance(result)) {
                result.mode = distance;
                result.priority = time;
                break;
            }
        }

        if (result == null) {
            this.cachedSection = null;
        } else {
            this.cachedSection = (RouteParams) result.clone();
        }

        return result;

    }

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
        if (guidanceInfo.lastGuidanceFlag == true) {
            distance = guidanceInfo.travelDistance.destinationDistance;
            point1 = this.routeInfo.getPointAtIndex(routeNo2 - 1);
        } else {

            distance = guidanceInfo.nextPointDistance;

            // 直進なら以降の直進をスキップする
            if (guidanceInfo.nextPointDirectionType == PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_STRAIGHT) {
                point1 = null;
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
        for (int ii = 1; ii < routeNo; ii++) {
            point2 = routeInfo.getPointAtIndex(ii);
            length += point2.sectionDistance;
            if (length > 500 || point2.directionType != PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_STRAIGHT)
                break;
        }

        if (point1 == null || point2 == null) {
            return false;
        }

        boolean guidedBeyond500m = distance > 500;
        boolean candidateBeyond500m = length > 500;

        boolean result = false;

        if (guidedBeyond500m) {

            if (candidateBeyond500m) {

                result = true;

            } else {

                if (request != null) {
                    request.course = YNOptimumRerouteNG_Couse.Safety_RecommendRoute_GP_UnderSafetyDistance;
                    request.startIndex = length;
                }

            }
        } else {

            if (candidateBeyond500m) {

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

        if (guidanceStatus != YNGuidanceStatus.RoadGuide_ON) {
            return;
        }

        PAGuidanceInfo guidanceInfo = engine.getGuidanceInfo();

        GuidanceSnapshot status = null;

        if (guidanceInfo != null) {

            status = new GuidanceSnapshot();
            status.currentPoint = toGuidePoint(guidanceInfo);
            status.linkList = tunnelPoints(null, guidanceInfo);
            status.matchState = buildNextPoi(guidanceInfo);
            status.condition = buildNowPositionInfo(guidanceInfo);
            status.firstSegment = toSectionPoint(guidanceInfo.nextRailwayInfo);
            status.lastSegment = toSectionPoint(guidanceInfo.nextStopInfo);
            updateStopPoint(status.lastSegment);
            status.detail = toRouteData(guidanceInfo.nextZone30Info);
            status.guideInfo = toSpeedInfo(guidanceInfo.nextSpeedInfo);

            String version = truncateToFive(guidanceInfo.getADFDataVersion());
            zone30Name = version;

            if (zone30Name.length() == 5) {

                status.adfBlocks = toLinkInfos(getAdfLinks(guidanceInfo));

            }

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

            if (status != null && status.currentPoint != null) {
                status.currentPoint.crossIndex = -1;
            }

        }

        callback.onNaviStatus(status);

        if (status != null) {
            boolean loaded = this.dataLoaded;
        }

        updateZoneInfo(guidanceInfo, status);

        buildMatchingState();

        if (!isSimulationMode()) {
            sendProbeLocation(matchingInfo, guidanceInfo);
        }

    }

    public boolean isSimulationMode() {
        return logEnabled;
    }

    public void setSimulationMoveLength(int len) {
        simulationMoveLength = len;
        guidanceEngine.setSimulationMoveLength(len);
    }

    public void setSoundEngineType(YN_SOUND_ENGINE_TYPE soundEngineType) {
        this.soundEngineType = soundEngineType;
    }

    /**
     * 音声出力モード切替
     */
    public boolean setAudioMode(YN_AUDIO_MODE audioMode, YNSoundEngineSilentMode silentMode) {

        YN_SOUND_ENGINE_TYPE soundEngine = activeSoundEngine();

        if (soundEngine == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE)
            return false;

        if (silentMode == null)
            return false;

        if (soundEngine == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {

            if (this.voiceEngine == null)
                return false;

            int audioCode = audioModeToCode(audioMode);
            int silentCode = toSilentModeValue(silentMode);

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

    public String getUserId() {
        if (initialized == false) {
            this.cachedUserId = null;
            return null;
        }

        if (this.cachedUserId == null) {
            this.cachedUserId = getProbeUserId();
        }

        return cachedUserId;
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

        if (this.requestUrl == null) {
            this.requestUrl = new NamePair();
        }
        this.requestUrl.url = nameTable.url;
        this.requestUrl.query = nameTable.query;

        boolean result;
        if (this.countE > 0) {
            result = applyRouteRequestUrl(buildRequestUrl(7));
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
    private static int defaultInterval = 500;
    private boolean guidanceActive2 = false;
    private int currentAttitude = 0;
    private int startAttitude = 0;
    private int pendingAttitude = 0;
    private boolean routeFetchFailed = false;
    private boolean paused = false;
    private boolean retrying = false;
    private boolean searchingNewRoute = false;
    private boolean naviNewRequested = false;
    private boolean routeReady = false;
    private RoutePoint currentRoutePoint = null;
    private boolean mapMatchingStarted = false;
    private int lastRouteIndex = -1;
    private boolean updateAreaOnReroute = false;
    private boolean rerouteRequested = false;
    private boolean regRerouteRequested = false;
    private boolean optimumRerouteVoice = false;
    private int routeCount = 0;
    private boolean routeEnabled = true;
    private boolean routeCountEnabled = true;
    private boolean skipNextRouteData = false;
    private int selectedRouteIndex = 0;
    private EventReceiver eventReceiver = null;
    private File dataFile = null;
    private boolean simulating = false;
    private int updateCount = 0;

    public static class RoutePair {
        public RouteConfig config = null;
        public GuidanceSettings options = null;
    }

    public enum YNRouteCalcType {
        Calc_New,
        Calc_Reroute,
        Calc_Reroute_Reg,
        Calc_Reroute_Optimum,
        Calc_Restore,
        Calc_Navi_New
    }

    @Override
    public void didRecvRouteData(int recvType) {
        try {
            PARouteCalcConnection routeCalc = this.routeCalc;
            if (routeCalc != null && this.guidanceEngine != null) {
                boolean cancelReroute = false;
                // The first route data after a restore is already applied
                if (this.skipNextRouteData) {
                    this.skipNextRouteData = false;
                    return;
                }
                PARouteRecvInfo recvInfo = routeCalc.getRouteRecvStatus();
                PARouteInfo routeInfo = null;

                if (this.minLevel == 1) {
                    this.guidanceList = new ArrayList<RouteData>();
                    boolean allEmpty = true;
                    int totalCount = defaultConditions.length;
                    for (int i = 0; i < totalCount; ++i) {
                        RouteData data = buildRouteSummary(this.routeCalc.getRouteInfoWithStr(defaultConditions[i]));
                        if (data != null) {
                            data.routeName = defaultConditions[i];
                            allEmpty = false;
                        }
                        this.guidanceList.add(data);
                    }
                    if (allEmpty) {
                        this.guidanceList = null;
                    }
                    this.selectedRouteIndex = 0;
                } else {
                    this.guidanceList = new ArrayList<RouteData>();
                    String condition = this.searchingNewRoute ? this.currentRouteId : this.conditionString;
                    new RouteData();
                    routeInfo = this.routeCalc.getRouteInfoWithStr(condition);
                    RouteData data = buildRouteSummary(routeInfo);
                    if (data == null) {
                        this.guidanceList = null;
                    } else {
                        data.routeName = condition;
                        this.guidanceList.add(data);
                    }
                }

                if (this.guidanceList == null) {
                    this.routeFetchFailed = true;
                    this.startTimer();
                } else {
                    this.routeFetchFailed = false;
                }

                RouteResult result;

                if (this.searchingNewRoute) {
                    if (this.guidanceList == null) {
                        boolean restarted = false;
                        if (this.matchingInfo.match_sts == 2 && this.startAttitude != 0) {
                            this.pendingAttitude = this.startAttitude;
                            restarted = this.rerouteCurrent();
                            this.retrying = restarted;
                        }
                        if (!restarted) {
                            this.pendingAttitude = 0;
                            this.retrying = false;
                            this.searchingNewRoute = false;

                            result = RouteResult.fromRecvInfo(recvInfo);
                            if (this.naviNewRequested) {
                                this.callback.onRouteCalculated(result, this.guidanceList, YNRouteCalcType.Calc_Navi_New);
                            } else {
                                this.callback.onRouteCalculated(result, this.guidanceList, YNRouteCalcType.Calc_New);
                            }
                            this.naviNewRequested = false;
                        }
                        return;
                    }
                    if (this.retrying) {
                        if (this.guidanceStatus != YNGuidanceStatus.RouteGuide) {
                            this.restoreTollKind(this.pendingAttitude);
                            this.pendingAttitude = 0;
                        }
                        this.retrying = false;
                    }
                    result = new RouteResult();
                    result.status = YN_ROUTECALC_STATUS.OK;
                    if (this.naviNewRequested) {
                        if (this.guidanceList.size() > 0) {
                            this.callback.onRouteCalculated(result, this.guidanceList, YNRouteCalcType.Calc_Navi_New);
                        } else {
                            this.callback.onRouteCalculated(result, this.guidanceList, YNRouteCalcType.Calc_New);
                        }
                    } else {
                        this.callback.onRouteCalculated(result, this.guidanceList, YNRouteCalcType.Calc_New);
                    }
                } else {
                    YNRouteCalcType calcType;
                    if (this.rerouteRequested) {
                        calcType = YNRouteCalcType.Calc_Reroute;
                    } else if (this.regRerouteRequested) {
                        calcType = YNRouteCalcType.Calc_Reroute_Reg;
                    } else {
                        if (this.guidanceList == null) return;
                        if (!this.checkOptimumReroute(this.guidanceInfo, routeInfo)) return;
                        calcType = YNRouteCalcType.Calc_Reroute_Optimum;
                    }

                    if (this.guidanceList == null) {
                        boolean restarted = false;
                        if (this.matchingInfo.match_sts == 2 && this.startAttitude != 0) {
                            this.pendingAttitude = this.startAttitude;
                            restarted = this.startRouteCalc(true);
                            this.retrying = restarted;
                        }
                        if (!restarted) {
                            this.rerouteRequested = false;
                            this.regRerouteRequested = false;
                            this.retrying = false;
                            result = RouteResult.fromRecvInfo(recvInfo);
                            this.callback.onRouteCalculated(result, this.guidanceList, calcType);

                            if (this.routeCountEnabled) {
                                this.setRouteCount(this.routeCount);
                            }
                        }
                        return;
                    }
                    if (calcType != YNRouteCalcType.Calc_Reroute_Optimum) {
                        if (this.retrying) {
                            this.restoreTollKind(this.pendingAttitude);
                            this.retrying = false;
                        } else {
                            this.updateTollKind(this.startAttitude);
                        }
                    }
                    this.routeInfo = routeInfo;
                    this.routeData = this.buildRouteSummary(routeInfo);
                    if (calcType == YNRouteCalcType.Calc_Reroute) {
                        if (this.updateAreaOnReroute) {
                            this.setTrafficLocation(this.currentLocation2.latitude, this.currentLocation2.longitude);
                        }
                        this.rerouteRequested = false;
                    } else if (calcType == YNRouteCalcType.Calc_Reroute_Reg) {
                        this.regRerouteRequested = false;
                    } else if (this.optimumRerouteVoice) {
                        long regId = this.getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_OPTIMUM_REROUTE);
                        this.eventMap.put(regId, new NaviEvent(YNNaviWrapperEventType.OptimumReroute));
                    }
                    this.routeData.routeName = this.conditionString;
                    this.stopTrafficDownload();
                    if (!this.logEnabled) {
                        this.resetGuidanceState();
                        this.resetRoute();
                        this.mapMatching.setRouteData(routeInfo.routeData);
                        this.guidanceEngine.updateRouteInfo(routeInfo);
                        if (this.routeCountEnabled) {
                            this.setRouteCount(this.routeCount);
                        }
                        result = new RouteResult();
                        result.status = YN_ROUTECALC_STATUS.OK;
                        this.callback.onRouteCalculated(result, this.guidanceList, calcType);
                        if (this.hasStartPoint()) {
                            PAGID_LOCATION location = this.createLocation(this.currentLocation2.longitude, this.currentLocation2.latitude, this.currentLocation2.accuracy, this.currentAttitude);
                            this.guidanceEngine.updateLocation(location);
                        }
                    } else {
                        result = new RouteResult();
                        result.status = YN_ROUTECALC_STATUS.OK;
                        this.callback.onRouteCalculated(result, this.guidanceList, calcType);
                        boolean regRelated;
                        if (calcType == YNRouteCalcType.Calc_Reroute_Reg) {
                            regRelated = true;
                        } else if (calcType == YNRouteCalcType.Calc_Reroute_Optimum) {
                            regRelated = false;
                        } else {
                            regRelated = false;
                            cancelReroute = true;
                        }
                        this.cancelPendingReroute(true, cancelReroute);
                        this.startSimulation(regRelated);
                    }
                    if (this.guidanceMode == 2 && this.announceDistance > 0) {
                        this.updateTrafficInfo();
                    }
                }
            }
        } catch (Exception e) {
            this.reportError(e);
            throw e;
        }
    }

    public boolean restoreGuidance(RoutePair pair) {
        if (pair == null) {
            return false;
        }
        RouteConfig cfg = pair.config;
        if (cfg == null || pair.options == null) {
            return false;
        }
        if (cfg.jamPoints != null && cfg.jamPoints.length > 15) {
            return false;
        }
        if (this.routeCalc == null || this.guidanceEngine == null) {
            return false;
        }
        if (this.guidanceStatus == YNGuidanceStatus.RouteGuide) {
            return true;
        }
        if (cfg.destination == null) {
            return false;
        }
        if (cfg.destination.latitude == 999999.0 ||
            cfg.destination.longitude == 999999.0) {
            return false;
        }
        if (cfg.conditionString == null || cfg.conditionString.equals("")) {
            return false;
        }
        PARouteInfo route = this.routeCalc.getRouteInfo(8);
        if (route == null) {
            return false;
        }
        if (this.guidanceStatus == YNGuidanceStatus.RoadGuide_ON) {
            this.stopRoadGuide();
            this.guidanceActive2 = true;
        } else {
            this.guidanceActive2 = false;
        }
        if (!this.mapMatching.setRouteData(route.routeData)) {
            return false;
        }
        if (!this.guidanceEngine.startWithRouteInfo(route)) {
            return false;
        }
        this.guidanceEngine.setGuideEventMode(2);
        this.routeInfo = null;
        this.routeData = null;
        this.applyRouteInfo(cfg);
        this.minLevel = 0;
        this.conditionString = cfg.conditionString;
        this.routeEnabled = cfg.enabled;
        this.routeInfo = route;
        this.routeData = this.buildRouteSummary(route);
        this.routeData.routeName = this.conditionString;
        this.guidanceMode = pair.options.type;
        this.announceDistance = pair.options.announceDistance;
        this.autoRerouteEnabled = pair.options.isAvoidToll;
        List<RouteData> list = new ArrayList<RouteData>();
        RouteData data = this.buildRouteSummary(route);
        data.routeName = this.conditionString;
        list.add(data);
        this.guidanceStatus = YNGuidanceStatus.RouteGuide;
        if (pair.options.isAvoidHighway && pair.options.sortOrder > 0) {
            this.setRouteCount(pair.options.sortOrder);
        } else {
            this.clearRerouteCount();
        }

        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        this.routeCalc.getRouteRequest(request);
        this.applyRouteRequestUrl(this.buildRequestUrl(cfg.avoidFlags));
        this.routeCalcStarted = this.routeCalc.startWithRequest(request);
        if (this.routeCount > 0) {
            this.applyRouteRequestUrl(this.buildRequestUrl(7));
        }
        if (!this.routeCalcStarted) {
            this.restartGuidance();
            return false;
        }
        this.skipNextRouteData = true;
        RouteResult result = new RouteResult();
        result.status = YN_ROUTECALC_STATUS.OK;
        this.callback.onRouteCalculated(result, list, YNRouteCalcType.Calc_Restore);
        if (this.currentLocation2 != null && this.currentLocation2.latitude != 999999.0 && this.currentLocation2.longitude != 999999.0 && this.matchingInfo != null && this.matchingInfo.haccuracy <= 100.0 && this.matchingInfo.haccuracy != -1.0 && this.matchingInfo.haccuracy != 0.0) {
            if (this.guidanceMode == 1 && this.announceDistance > 0) {
                this.startTrafficEngine();
            } else if (this.guidanceMode == 2 && this.announceDistance > 0) {
                this.updateTrafficInfo();
            }
            PAGID_LOCATION locationInfo = this.toLocation(this.matchingInfo);
            if (locationInfo != null) {
                this.guidanceEngine.updateLocation(locationInfo);
            }
        }
        return true;
    }

    public boolean startRoute(RouteConfig cfg) {
        if (cfg == null) return false;
        if (cfg.destination == null) return false;
        if (cfg.jamPoints != null && cfg.jamPoints.length > 15) return false;
        if (this.routeCalc == null) return false;
        if (this.logEnabled) {
            this.cancelPendingReroute(false, true);
        }
        this.searchingNewRoute = true;
        // A search for the route of a named condition is the one that guidance starts on
        // (Calc_Navi_New); startGuidance then takes that route.
        this.naviNewRequested = !TextUtils.isEmpty(cfg.conditionString);
        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        boolean filled = this.fillRouteRequest(cfg, request);
        if (filled) {
            this.routeCache = (RouteConfig)cfg.clone();
            this.minLevel = request.useMultipleRoute = this.filterBinaryDefaultOne(cfg.guidanceLevel);
            this.startAttitude = request.startPoint.attitude;
            this.accuracyLevel = this.filterOneOrTwo(cfg.accuracy);
            this.endPoint.latitude = request.startPoint.latitude;
            this.endPoint.longitude = request.startPoint.longitude;
            this.endPoint.accuracy = request.direction;
            if (this.routeCalcStarted) {
                this.routeCalc.stop();
                this.routeCalcStarted = false;
            }
            this.startRouteCalc(cfg, request);
            return true;
        } else {
            this.routeCache = null;
            this.searchingNewRoute = false;
            this.naviNewRequested = false;
            return false;
        }
    }

    public void resumeNavigation() {
        if (!this.initialized) return;
        // Nothing happens unless the wrapper was initialized and paused. The pause flag is cleared
        // only after all restarts.
        if (!this.navigating) return;
        this.setGuidanceActive(true);
        if (this.mapMatching != null) {
            this.mapMatching.start(this);
        }
        this.requestRoute2();
        this.startProbe();
        if (this.guidanceStatus == YNGuidanceStatus.RouteGuide) {
            if (this.guidanceMode == 1 && this.announceDistance > 0) {
                this.startTrafficEngine();
            }
            if (this.guidanceMode == 2 && this.announceDistance > 0) {
                this.updateTrafficInfo();
            }
        }
        this.navigating = false;
    }

    public boolean setRouteCount(int n) {
        if (this.routeCalc == null) return false;
        if (n <= 0) return false;
        if (this.guidanceStatus != YNGuidanceStatus.RouteGuide) return false;
        this.routeCountEnabled = true;
        this.routeCount = n;
        NamePair value = this.buildRequestUrl(7);
        this.applyRouteRequestUrl(value);
        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        this.fillStartPoint(request);
        this.routeCalc.setRouteRequest(request);
        return true;
    }

    public boolean startGuidance(GuidanceSettings opts) {
        if (this.guidanceEngine == null || this.routeCalc == null) {
            return false;
        }
        if (opts == null) {
            return false;
        }
        if (this.routeCache == null) {
            return false;
        }
        String condStr = this.normalizeRoadType(opts.name);
        PARouteInfo info = this.routeCalc.getRouteInfoWithStr(condStr);
        if (info == null) {
            if (this.guidanceStatus != YNGuidanceStatus.RouteGuide) {
                if (this.routeCalcStarted) {
                    this.routeCalc.stop();
                    this.routeCalcStarted = false;
                }
                if (this.guidanceActive2) {
                    this.startRoadGuide();
                }
                this.matchingStatus = YNMatchingStatus.OnRoad;
            }
            this.searchingNewRoute = false;
            this.naviNewRequested = false;
            this.routeCache = null;
            AppLog.printInfo("DEBUG", "失敗：startRouteGuidance");
            return false;
        }
        boolean wasGuiding = false;
        if (this.guidanceStatus == YNGuidanceStatus.RouteGuide) {
            this.pauseNavi();
            wasGuiding = true;
        }
        this.searchingNewRoute = false;
        this.naviNewRequested = false;
        if (!wasGuiding) {
            if (this.guidanceStatus == YNGuidanceStatus.RoadGuide_ON) {
                this.stopRoadGuide();
                this.guidanceActive2 = true;
            } else {
                this.guidanceActive2 = false;
            }
        }
        this.conditionString = condStr;
        this.routeInfo = info;
        this.routeData = this.buildRouteSummary(info);
        this.routeData.routeName = this.conditionString;

        boolean started = false;
        if (this.mapMatching.setRouteData(this.routeInfo.routeData)) {
            started = true;
        }
        if (started) {
            started = this.guidanceEngine.startWithRouteInfo(this.routeInfo);
        }
        if (this.pendingAttitude != 0) {
            this.restoreTollKind(this.pendingAttitude);
            this.pendingAttitude = 0;
        } else {
            this.updateTollKind(this.startAttitude);
        }
        if (!started) {
            if (this.routeCalcStarted) {
                this.routeCalc.stop();
                this.routeCalcStarted = false;
            }
            this.routeInfo = null;
            this.routeData = null;
            if (this.guidanceActive2) {
                this.startRoadGuide();
            }
            this.matchingStatus = YNMatchingStatus.OnRoad;
        } else {
            this.guidanceEngine.setGuideEventMode(2);
            this.resetGuidanceState();
            this.resetRoute();
            this.clearNextRegulation();
            if (opts.enabled) {
                if (this.voiceEngine != null) {
                    this.voiceEngine.startNavigation();
                }
                long id = this.highwayNameChecker.isEtcOnlyRoute(this.routeData) ? this.getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NAVIGATIONSTART_ETC_ONLY) : this.getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NAVIGATIONSTART);
                this.eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.NaviStart));
            } else if (opts.name2 != null && !opts.name2.equals("")) {
                long id = this.getSynthesisId(opts.name2);
                this.eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.NaviStart));
            }
            this.applyRouteInfo(this.routeCache);
            this.routeEnabled = this.routeCache.enabled;
            this.guidanceStatus = YNGuidanceStatus.RouteGuide;
            this.matchingThreshold = 50.0;
            this.autoRerouteEnabled = opts.isAvoidToll;
            this.guidanceMode = opts.type;
            this.announceDistance = opts.announceDistance;
            if (this.guidanceMode == 1 && this.announceDistance > 0) {
                if (this.startTrafficEngine()) {
                    this.setTrafficLocation(this.currentLocation2.latitude, this.currentLocation2.longitude);
                }
            } else if (this.guidanceMode == 2 && this.announceDistance > 0) {
                if (this.updateTrafficInfo()) {
                    this.requestTrafficDownload();
                }
            } else {
                this.guidanceMode = 0;
            }
            this.minLevel = 0;
            if (opts.isAvoidHighway && opts.sortOrder > 0) {
                this.setRouteCount(opts.sortOrder);
            } else {
                this.clearRerouteCount();
            }
            if (this.routeCount > 0) {
                NamePair value = this.buildRequestUrl(7);
                this.applyRouteRequestUrl(value);
            }
        }
        this.routeCache = null;
        return started;
    }


    public enum YNSoundEngineInitResult {
        Succeeded, FailedSoundengine, FailedExternalfilesDir, FailedArchive,
    }
    private boolean isGuidanceSuspended = false;

    private RoutePoint linkFixPrev = null;
    private boolean linkChangedPrev = false;


    @Override
    public void guidanceChangeState(int changeState, PAGuidanceEngine engine) {
        if (engine == null) {
            return;
        }

        try{
            switch (changeState) {
                case 0:
                    if (matchingStatus != YNMatchingStatus.OnRoute) {
                        matchingStatus = YNMatchingStatus.OnRoute;
                        lastEventTime = 0;
                        callback.onMatchingStatus(matchingStatus);
                    }

                    matchingThreshold = 30.0;
                    break;

                case 1:
                    if (logEnabled) {
                        return;
                    }

                    if (guidanceStatus == YNGuidanceStatus.RouteGuide&&isLocationReliable()) {
                        double offRouteTotalMeter = distanceMeters(currentLocation2.longitude, currentLocation2.latitude, endPoint.longitude, endPoint.latitude);
                        matchingStatus = YNMatchingStatus.OffRoute;
                        callback.onMatchingStatus(matchingStatus);

                        if (lastEventTime == 0 && offRouteTotalMeter >= 5.0) {
                            lastEventTime = new Date().getTime();
                        }

                        if ( offRouteTotalMeter >= matchingThreshold && !matchingEnabled && !guidanceFlagB) {
                            rerouteRequested = true;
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
                    if (matchingInfo.tunnel != 1) {
                        long utteranceId = getSynthesisPhraseId(YNTYPE_PHRASE.PHRASE_NOTIFY_GOAL);
                        eventMap.put(utteranceId, new NaviEvent(YNNaviWrapperEventType.Goal));
                    }

                    if (logEnabled) {
                        cancelPendingReroute(false, false);
                    }
                    resetGuidanceState();
                    resetRoute();
                    clearNextRegulation();

                    matchingStatus = YNMatchingStatus.OnRoad;
                    restartGuidance();
                    callback.onReroute();
                    sendProbeLocation(matchingInfo, null);
                    break;
            }
        }catch (Exception e){
            reportError(e);
            throw e;
        }

    }

    @Override
    public void guidanceUpdate(PAGuidanceEngine engine) {
        try{
            if (guidanceStatus == YNGuidanceStatus.RouteGuide) {
                handleEngineUpdate(engine);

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
            AppLog.printInfo("交通情報","jamData" + String.valueOf(jamData));
            byte[] vicsRegData = trafficConnection.getVicsRegData();
            AppLog.printInfo("交通情報","regData" + String.valueOf(vicsRegData));
            byte[] probeData = trafficConnection.getProbeData();
            AppLog.printInfo("交通情報","probeData" + String.valueOf(probeData));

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

                if (!firstFix && voiceEngine != null && voiceEngine.isSpeaking()) {
                    voiceEngine.setSpeakerMuted(true);
                }
            }
        }
        else {
            deleteTtsFiles();
            if (voiceEngine != null) {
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
        NaviEvent mapInfo = unknownEvent;

        if(eventMap.containsKey(utteranceId)) {
            mapInfo = eventMap.get(utteranceId);
            eventMap.remove(utteranceId);
        }

        callback.onEvent(utteranceId, mapInfo);
    }

    @Override
    public void onUtteranceStart(long utteranceId, int byteOffset) {
        NaviEvent mapInfo = unknownEvent;

        if(eventMap.containsKey(utteranceId)) {
            mapInfo = eventMap.get(utteranceId);

            if(mapInfo != null){
                mapInfo.checked = true;

                if(mapInfo.dirty){
                    voiceEngine.setDelay(utteranceId);
                }
            }
        }

        callback.onEventAt(utteranceId, byteOffset, mapInfo);
    }
    public void setArrived(boolean flag){
        arrived2 = flag;
    }

    public void setInitializedListener(InitializedListener l){
        this.initListener = l;

        if(initialized){
            l.onInitialized();
        }
    }

    public boolean setRecalcInterval(int meter)
    {
        if (meter > 0)
        {
            distanceThreshold = meter;
            return true;
        }
        return false;
    }

    public void restartGuidance(){
        stopGuidance();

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
        String userID = getUserId();
        if(userID == null){
            AppLog.printInfo("プローブ", "プローブエンジン初期化失敗：ユーザーID取得できないため");
            return false;
        }

        //メーカーID
        String maker = getProviderName();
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

        probeConnection.init();

        // プローブのURLをセットする
        if (!probeConnection.setProbeUrl(props.url, props.query)) {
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
            resourceCopy.copyResources(context, voicResourcetDir, initialized2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean hasError = false;
        final String[] fileNames;
        if (initialized2) {
            fileNames = new String[] {"phrase.xml", "phrase_bicycle.xml", "jingle_800hz.wav", "lang_dic.dicl", "pros_dic.dicl", "voice_dic.dicl", "map_user_dic.dicl", "navi_user_dic.dicl"};
        }
        else {
            fileNames = new String[] {"phrase.xml", "800Hz.wav"};
        }
        for (String file : fileNames) {
            final File f = new File(voiceDir, file);
            if (!f.exists()) {
                hasError = true;
                break;
            }
        }

        // リソースの存在を確認
        if(!hasError){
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

        String userID = getUserId();
        if(userID == null){
            AppLog.printInfo("交通情報", "初期化失敗：ユーザーID取得できないため");
            return false;
        }
        String maker = getProviderName();
        if(maker == null){
            AppLog.printInfo("交通情報", "初期化失敗：メーカーID取得できないため");
            return false;
        }

        trafficConnection = new PATrafficConnection(context);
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

        PAMapMatching.MAP_MATCH_DEBUG_LOG level = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF;

        boolean success = mapMatching.setLocationDebugLogging(level);
        if (success) {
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
        currentLocation = new DirectionFilter(size);
    }


    public void setAutoZoomEnabled(boolean value){
        autoZoomEnabled = value;
    }
    public void setDebugMode(boolean value){
        debugMode = value;
    }


    public boolean flushProbeData() {
        final PAProbeConnection probeConnection = this.probeConnection;
        if (probeConnection == null) {
            probeReady = false;
            return false;
        }

        if (!probeReady) {
            return true;
        }

        probeConnection.forceUpload();
        probeConnection.stop();

        probeReady = false;

        return true;
    }
    private static int delayMs = 500;
    private int tollWayType = 0;
    private boolean navigating = false;
    private boolean isRunning = false;
    private int updateInterval = 600;
    private NamePair requestUrl = new NamePair();
    private int counter = 0;
    private SimulationTask simulationTask = null;
    private int simTollWayType = 0;

    public boolean hasLogFile() {
        return this.logFile != null;
    }

    public boolean setUpdateInterval(int i) {
        if (i > 0) {
            this.updateInterval = i;
            return true;
        }
        return false;
    }

    public boolean sendPoiInfo(ArrayList<RouteSection> arrayList) {
        if (arrayList != null && arrayList.size() != 0) {
            if (this.guidanceEngine == null) {
                return false;
            }
            List<PAGID_POI_INFO> poiInfos = new ArrayList<>();
            for (int i = 0; i < arrayList.size(); i++) {
                RouteSection section = arrayList.get(i);
                if (section != null) {
                    ArrayList<RouteLink> links = section.links;
                    if (links != null && links.size() != 0 && truncateToFive(section.name).equals(this.zone30Name)) {
                        PAGID_POI_INFO poiInfo = buildPoiInfo(section, section.links.get(0), true);
                        if (poiInfo != null) {
                            poiInfos.add(poiInfo);
                        }
                    }
                }
            }
            if (poiInfos.size() == 0) {
                return false;
            }
            return this.guidanceEngine.setPOIInfo(poiInfos.toArray(new PAGID_POI_INFO[poiInfos.size()]));
        }
        return false;
    }

    NamePair buildRequestUrl(int routingType) {
        NamePair current = this.requestUrl;
        if (current != null) {
            String url = current.url;
            if (url != null && !url.equals("")) {
                NamePair result = new NamePair();
                NamePair source = this.requestUrl;
                result.url = source.url;
                if (source.query == null) {
                    source.query = "";
                }
                result.query = this.requestUrl.query + routingTypeParam(routingType);
                return result;
            }
        }
        return null;
    }

    public boolean setUserEvents(byte[] bArr) {
        if (this.probeConnection == null) {
            return false;
        }
        if (!isProbeReady()) {
            return false;
        }
        return this.probeConnection.setUserEventsInfo(bArr);
    }

    @Override // jp.co.garmeno.palocctrl.PAMapMatching.PAMapMatchingListener
    public void updateMapMatchingInfo(MATCHING_INFO matching_info) {
        if (matching_info == null) {
            return;
        }
        try {
            // 999999.0 marks an invalid coordinate.
            if (matching_info.latitude != 999999.0d && matching_info.longitude != 999999.0d) {
                logMapMatching(matching_info);
                if (isGpsStatusValid(matching_info.gps_enabled)) {
                    int lastGps = this.lastGpsEnabled;
                    int gpsEnabled = matching_info.gps_enabled;
                    if (lastGps != gpsEnabled) {
                        this.callback.onProgress(lastGps, gpsEnabled);
                        this.lastGpsEnabled = matching_info.gps_enabled;
                    }
                }
                boolean simulating = this.logEnabled;
                boolean engineUpdated = false;
                if (!simulating && !hasStartPoint()) {
                    GeoBox geoBox = this.currentLocation2;
                    geoBox.latitude = matching_info.latitude;
                    geoBox.longitude = matching_info.longitude;
                    geoBox.accuracy = normalizeCourse(matching_info.course);
                    this.tollWayType = toTollWayType(matching_info.toll_way);
                    matching_info.copy(this.matchingInfo);
                    PAGID_LOCATION location = toLocation(matching_info);
                    this.matchingStatus = matchingStatusOf(matching_info.match_sts);
                    YNGuidanceStatus status = this.guidanceStatus;
                    if (status != YNGuidanceStatus.RouteGuide) {
                        if (matching_info.match_sts == 0 && status == YNGuidanceStatus.RoadGuide_ON && location != null) {
                            PAGuidanceEngine engine = this.guidanceEngine;
                            if (engine != null) {
                                engine.updateLocation(location);
                                engineUpdated = true;
                            }
                        }
                        MatchingState state = buildMatchingState();
                        this.callback.onLaneInfo(state);
                    } else {
                        GeoBox routeLocation = this.currentLocation2;
                        MatchingState state;
                        if (routeLocation != null) {
                            double latitude = routeLocation.latitude;
                            if (latitude != 999999.0d) {
                                double longitude = routeLocation.longitude;
                                if (longitude != 999999.0d) {
                                    double haccuracy = this.matchingInfo.haccuracy;
                                    if (haccuracy <= 100.0d && haccuracy != -1.0d && haccuracy != 0.0d) {
                                        if (this.guidanceEngine == null) {
                                            return;
                                        }
                                        int mode = this.guidanceMode;
                                        if (mode == 1 && this.announceDistance > 0) {
                                            if (this.trafficStarted) {
                                                setTrafficLocation(latitude, longitude);
                                            } else {
                                                if (this.isAltMode) {
                                                    stopTrafficDownload();
                                                }
                                                startTrafficEngine();
                                            }
                                        } else if (mode == 2 && this.announceDistance > 0) {
                                            if (this.trafficStarted) {
                                                stopTraffic();
                                            }
                                            if (!this.isAltMode) {
                                                startAltMode();
                                            }
                                        }
                                        this.guidanceEngine.updateLocation(location);
                                        engineUpdated = true;
                                    } else {
                                        state = buildMatchingState();
                                        this.callback.onLaneInfo(state);
                                    }
                                } else {
                                    state = buildMatchingState();
                                    this.callback.onLaneInfo(state);
                                }
                            } else {
                                state = buildMatchingState();
                                this.callback.onLaneInfo(state);
                            }
                        } else {
                            state = buildMatchingState();
                            this.callback.onLaneInfo(state);
                        }
                    }
                    if (!engineUpdated) {
                        sendProbeLocation(matching_info, null);
                    }
                    return;
                }
                GeoBox simLocation = this.lastSimLocation;
                simLocation.latitude = matching_info.latitude;
                simLocation.longitude = matching_info.longitude;
                simLocation.accuracy = matching_info.course;
                this.simTollWayType = toTollWayType(matching_info.toll_way);
                MATCHING_INFO current = this.matchingInfo;
                current.speed = -1.0d;
                current.match_sts = 0;
            }
        } catch (Exception e) {
            reportError(e);
            throw e;
        }
    }

    String routingTypeParam(int routingType) {
        return "&routing_type=" + String.valueOf(routingType);
    }

    public boolean isProbeReady() {
        return this.probeReady;
    }

    public void clearPendingLocation() {
        this.lastLocation = null;
    }

    public boolean setRouteSecurityKey(byte[] bArr, byte[] bArr2) {
        PARouteCalcConnection pARouteCalcConnection = this.routeCalc;
        if (pARouteCalcConnection == null) {
            return false;
        }
        return pARouteCalcConnection.setSecurityKey(bArr, bArr2);
    }

    private int filterZeroOrThree(int i) {
        return i != 0 && i != 3 ? 0 : i;
    }

    private int filterZeroOrOne(int i) {
        return i != 0 && i != 1 ? 0 : i;
    }

    private int filterSixteenOrThirtyTwo(int i) {
        return i != 16 && i != 32 ? 0 : i;
    }

    private int sanitizeZeroOrThree(int i) {
        return i != 0 && i != 3 ? 0 : i;
    }

    private int filterZeroToTwo(int i) {
        return i != 0 && i != 1 && i != 2 ? 0 : i;
    }

    private int difference(int from, int to) {
        return from != -1 && to != -1 ? to - from : -1;
    }

    private int filterBinaryDefaultOne(int i) {
        if (i != 0 && i != 1) {
            return 1;
        }
        return i;
    }

    private int filterZeroTwoOrThree(int i) {
        return i != 0 && i != 2 && i != 3 ? 0 : i;
    }

    private int sanitizeBinaryDefaultOne(int i) {
        if (i != 0 && i != 1) {
            return 1;
        }
        return i;
    }

    private boolean isCode10000To10003(int i) {
        boolean result;
        switch (i) {
            case 10000:
            case 10001:
            case 10002:
            case 10003:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private int twoIfEitherThree(int i, int i2) {
        return i != 3 && i2 != 3 ? 0 : 2;
    }

    private String getProviderName() {
        return "sampleportal";
    }

    private int toFlagFromOneOrTwo(int i) {
        return i != 1 ? i != 2 ? -1 : 0 : 1;
    }

    private int filterZeroToNineOrFifteen(int i) {
        int result = 15;
        if (i != 15) {
            switch (i) {
                case 0:
                    result = 0;
                    break;
                case 1:
                    result = 1;
                    break;
                case 2:
                    result = 2;
                    break;
                case 3:
                    result = 3;
                    break;
                case 4:
                    result = 4;
                    break;
                case 5:
                    result = 5;
                    break;
                case 6:
                    result = 6;
                    break;
                case 7:
                    result = 7;
                    break;
                case 8:
                    result = 8;
                    break;
                case 9:
                    result = 9;
                    break;
                default:
                    result = -1;
                    break;
            }
        }
        return result;
    }

    private int zeroOrTwo(int i) {
        return i != 0 ? 2 : 0;
    }

    private int filterKnownType(int i) {
        int result;
        switch (i) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 6;
                break;
            case 7:
                result = 7;
                break;
            case 9:
                result = 9;
                break;
            case 10:
                result = 10;
                break;
            case 11:
                result = 11;
                break;
            case 15:
                result = 15;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    private int toTollWayType(int i) {
        int result = 1;
        if (i != 0) {
            if (i != 1) {
                result = 0;
            }
        } else {
            result = 2;
        }
        return result;
    }

    private boolean hasExtendedFlag(int i) {
        return (i & 0x10000) == 65536;
    }

    private int toThreeOrSix(int i) {
        return i == 1 ? 3 : 6;
    }

    private int toOneOrFour(int i) {
        return i != 1 ? 4 : 1;
    }

    private int clearExtendedFlag(int i) {
        return i & ~0x10000;
    }

    private int filterOneOrTwo(int i) {
        return i != 1 && i != 2 ? 2 : i;
    }

    private double normalizeCourse(double course) {
        return !(course >= 0.0d) || !(course <= 360.0d) ? -1.0d : course;
    }

    private boolean isGpsStatusValid(int i) {
        return i == 0 || i == 1;
    }

    public boolean isSupportedCarType(int i) {
        switch (i) {
            case 66559:
            case 3146751:
            case 4195327:
            case 8389631:
            case 469763071:
            case 536871935:
            case 1073742847:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void didFinishSound(int type, int flag) {
    }

    @Override
    public void onDeletePointData() {
    }

    @Override
    public void onDownloadPointFinish() {
    }

    public void applySetting(int i) {
    }

    public String getVersion() {
        return "Ver9.2-2023/1/16";
    }

    private class SimulationTask implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            if (guidanceEngine != null && routeCalc != null && logEnabled && guidanceStatus == YNGuidanceStatus.RouteGuide) {
                PAGID_SIM_LOCATION simLocation = new PAGID_SIM_LOCATION();
                int simulationNextLocation = guidanceEngine.getSimulationNextLocation(simLocation);
                if (simulationNextLocation == 0) {
                    setTrafficLocation(simLocation.latitude, simLocation.longitude);
                    matchingInfo.match_sts = 0;
                    PAGID_LOCATION location = createLocation(simLocation.longitude, simLocation.latitude, simLocation.direction, tollWayType);
                    if (location != null) {
                        location.matchingSts = 0;
                        guidanceEngine.updateLocation(location);
                    }
                } else if (1 == simulationNextLocation) {
                    guidanceEngine.resetSimulationLocation();
                    resetRoute();
                    resetGuidanceState();
                    clearNextRegulation();
                    pushRouteToEngines();
                    resetRouteRequest();
                }
            }
        }
    }

    public enum FuelConsumptionCondition {
        G_1_0_T_UNDER("G_01000_001"),
        G_1_5_T_UNDER("G_01500_001"),
        G_2_0_T_UNDER("G_02000_001"),
        G_2_5_T_UNDER("G_02500_001"),
        G_3_0_T_OVER("G_03000_001"),
        D_1_0_T_UNDER("D_01000_001"),
        D_1_5_T_UNDER("D_01500_001"),
        D_2_0_T_UNDER("D_02000_001"),
        D_2_5_T_UNDER("D_02500_001"),
        D_3_0_T_UNDER("D_03000_001"),
        HG_1_0_T_UNDER("HG_01000_001"),
        HG_1_5_T_UNDER("HG_01500_001"),
        HG_2_0_T_UNDER("HG_02000_001"),
        HG_2_5_T_UNDER("HG_02500_001"),
        HG_3_0_T_UNDER("HG_03000_001");

        private String conditionValue;

        FuelConsumptionCondition(String str) {
            this.conditionValue = str;
        }

        public String getConditionValue() {
            return this.conditionValue;
        }
    }

    public enum YNSimulationMoveMode {
        ynSimMoveNormal,
        ynSimMoveFast
    }

    public static class RequestUrl {
        public String url = "";
        public String params = "";
    }
    private int mPrevIndexForward = 0;

    private GeoBox prevLocation = null;

    private boolean mEnableHighwayGuidance = false;
    private RouteConfig mCurrentPlan = null;
    private boolean mUpdateMLFlag = false;
    private boolean mNeedSomeGuide = false;
    private boolean mNeedMapMatchingNext = false;

    private int mPrevLinkIndex = -1;

    private YNTYPE_PHRASE mPrevPhrase = null;

    private JamInfo JAMINFO = null;

    private RegulationInfo REGULATIONINFO = null;

    private boolean mTrfFlag = false;
    private boolean mAltDownload = false;

    private String mAltID = "";

    private ArrayList<Coordinate2> mMapMatchingCorrectRouteList = null;
    private Coordinate2 mMapMatchingCorrectLocation = null;
    private int mDefaultRouteGuideLevel = 1;
    private boolean mRegulationLinkFilter = true;
    private boolean mApproxRoute = true;
    private int mRegulationRoadType = 2;
    private boolean mOnthefarnessway = false;

    private int mTargetIndex = 0;

    private final HashMap<Long, NaviEvent> mEventMap = new HashMap<>();
    private File mFile = null;
    private boolean KVLDEBUG = false;

    private int mSimulOffsetDistance = 14;
    private GeoBox mSimulOffset = null;

    private int getRemainingDistance(PARouteInfo route, PAGuidanceInfo guide) {
        if (route == null || guide == null || guide.travelDistance == null
                || route.totalDistance == 0) {
            return -1;
        }
        return route.totalDistance - guide.travelDistance.destinationDistance;
    }

    private RouteDistanceInfo toTravelDistanceInfo(PAGuidanceInfo.PAGID_TRAVEL_DISTANCE data) {
        if (data == null) {
            return null;
        }
        RouteDistanceInfo distInfo = new RouteDistanceInfo();
        distInfo.passNum = data.passNum;
        distInfo.destinationDistance = data.destinationDistance;
        distInfo.passDistance = data.passDistance;
        return distInfo;
    }

    private void resetGuidanceState() {
        mNeedSomeGuide = false;
        mNeedMapMatchingNext = false;
        mPrevLinkIndex = -1;
        mPrevPhrase = null;
        mPrevIndexForward = 0;
        REGULATIONINFO = null;
        JAMINFO = null;
    }

    private boolean startRoadGuide() {
        if (guidanceStatus == YNGuidanceStatus.RouteGuide) {
            return false;
        }

        if (guidanceStatus == YNGuidanceStatus.RoadGuide_ON) {
            return true;
        }
        boolean res = false;
        if (mapMatching != null) {
            mapMatching.setRouteData(null);
        }
        if (guidanceEngine != null) {
            res = guidanceEngine.startWithRouteInfo(null);
            if (res) {
                guidanceStatus = YNGuidanceStatus.RoadGuide_ON;
                guidanceEngine.setGuideEventMode(2);
            } else {
                guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
            }
        }
        return res;
    }

    private boolean requestTrafficDownload(double latitude, double longitude) {
        if (!mTrfFlag || trafficConnection == null) {
            return false;
        }
        trafficConnection.setLocation(latitude, longitude);
        trafficConnection.download();
        return true;
    }

    private RouteTimeInfo toTravelTimeInfo(PAGuidanceInfo.PAGID_TRAVEL_TIME data) {
        if (data == null) {
            return null;
        }
        RouteTimeInfo timeInfo = new RouteTimeInfo();
        timeInfo.passNum = data.passNum;
        timeInfo.destinationTime = data.destinationTime;
        timeInfo.passTime = data.passTime;
        return timeInfo;
    }

    private void initScheduler() {
        simulationTask = new SimulationTask();
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    private boolean rerouteCurrent() {
        RouteConfig prev = mCurrentPlan;
        if (prev == null) {
            return false;
        }
        RouteConfig route = (RouteConfig) prev.clone();
        if (route == null) {
            return false;
        }
        route.guidanceLevel = mDefaultRouteGuideLevel;
        if (route.origin == null) {
            route.origin = new Coordinate2();
        }
        route.origin.latitude = 999999.0;
        route.origin.longitude = 999999.0;
        route.origin.attitude = 0;
        return startRoute(route);
    }

    private void startRouteCalc(RouteConfig plan, PAGID_RTECALC_REQUEST request) {
        applyConditions(plan.conditionString, request);
        logRouteRequest(request);
        NamePair routingParams = buildRequestUrl(plan.avoidFlags);
        applyRouteRequestUrl(routingParams);
        boolean ok = routeCalc.startWithRequest(request);
        mOnthefarnessway = true;
        if (!mUpdateMLFlag && request.useMultipleRoute == 1) {
            mTargetIndex += 1;
        }
        if (!ok) {
            mCurrentPlan = null;
            mEnableHighwayGuidance = false;
            mUpdateMLFlag = false;
            mTargetIndex = 0;
        }
    }

    private boolean initialize(Context context, NaviWrapperListener listener) {
        // A second call returns true at once and ignores the new context and listener.
        // initialized is set only on success, so the native libraries are loaded again on every
        // call until then, even when context or listener is null.
        if (initialized) {
            return true;
        }
        System.loadLibrary("pamapsrvr");
        System.loadLibrary("pamapctrl");
        System.loadLibrary("palocctrl");
        System.loadLibrary("pagidctrl");
        System.loadLibrary("paprobe");
        System.loadLibrary("pasrhsrvr");
        System.loadLibrary("patrfsrvr");
        if (context == null) {
            return false;
        }
        if (listener == null) {
            return false;
        }

        this.context = context;
        callback = listener;

        if (mapMatching == null) {
            mapMatching = new PAMapMatching(context);
        }
        if (guidanceEngine == null) {
            guidanceEngine = new PAGuidanceEngine(context);
        }
        guidanceEngine.listener_ = this;
        if (routeCalc == null) {
            routeCalc = new PARouteCalcConnection(context);
        }
        routeCalc.listener_ = this;
        if (mapMatching != null && guidanceEngine != null && routeCalc != null) {
            routeInfo = new PARouteInfo();
            routeData = new RouteData();
            mMapMatchingCorrectRouteList = new ArrayList<>();
            endPoint = new GeoBox();
            lastSimLocation = new GeoBox();
            mMapMatchingCorrectLocation = new Coordinate2();
            // The goal of the guided route, which startGuidance fills in field by field.
            currentSection = new Coordinate2();
            guidanceEngine.setHWInstitutionGuidanceEnable(9);
            registerMapVerReceiver();
            highwayNameChecker = new EtcOnlyGate(context.getResources().getString(R.string.etc_only_gate_kana), Arrays.asList(context.getResources().getStringArray(R.array.etc_only_gate_names)));
            initialized = true;

            setAccessIds();
            if (initListener != null) {
                initListener.onInitialized();
            }
            return initialized;
        }
        return false;
    }

    private void setAccessIds() {
        String userID = getProbeUserId();
        if (userID == null) {
            AppLog.printInfo("setAccessID_common", "getUserID:ユーザーID取得失敗");
            return;
        }
        AppLog.printInfo("sokou", "UserID:" + userID);
        String makerID = getProviderName();
        if (makerID == null) {
            AppLog.printInfo("setAccessID_common", "getMakerID：メーカーID取得失敗");
            return;
        }
        if (mapMatching != null && !mapMatching.setAccessID(userID, makerID, "")) {
            AppLog.printInfo("setAccessID_common", "setAccessID_common：m_mapMatching.setAccessID失敗");
        }
        if (guidanceEngine != null && !guidanceEngine.setAccessID(userID, makerID, "")) {
            AppLog.printInfo("setAccessID_common", "setAccessID_common：m_guidanceEngine.setAccessID失敗");
        }
    }

    private YNTYPE_TRAFFICINFO trafficInfoFromCause(int causeCode, int causeDetailCode) {
        YNTYPE_TRAFFICINFO trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_UNKNOWN;
        switch (causeCode) {
            case 0:
                trafficInfo = toTrafficInfo(causeDetailCode);
                break;
            case 1:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_DISATERWARNING;
                break;
            case 2:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_FIRE;
                break;
            case 3:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_ACCIDENT;
                break;
            case 4:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_TROUBLE_CAR;
                break;
            case 5:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_TROUBLE_OBSTACLE;
                break;
            case 6:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_WORK;
                break;
            case 7:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_CONSTRUCTION;
                break;
            case 8:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_JTIS_EVENT;
                break;
        }
        return trafficInfo;
    }

    private boolean updateTrafficInfo() {
        if (routeInfo == null) {
            return false;
        }

        if (mAltDownload) {
            stopTrafficDownload();
        }

        PARteTrfConfig trafficConfig = createTrafficConfig(routeInfo);
        boolean result = startTrafficDownload(trafficConfig);
        mAltDownload = result;
        return result;
    }

    private YNTYPE_TRAFFICINFO trafficInfoFromLegacyCause(int causeCode) {
        YNTYPE_TRAFFICINFO trafficInfo;
        switch (causeCode) {
            case 1:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_ACCIDENT;
                break;
            case 2:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_FIRE;
                break;
            case 3:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_TROUBLE_CAR;
                break;
            case 4:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_TROUBLE_ROADOBSTACLE;
                break;
            case 5:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_CONSTRUCTION;
                break;
            case 6:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_WORK;
                break;
            case 7:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_VICS_EVENT;
                break;
            case 8:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_WEATHER;
                break;
            case 9:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_DISATER;
                break;
            case 10:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CAUSE_EARTHQUAKE;
                break;
            default:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_UNKNOWN;
        }
        return trafficInfo;
    }

    private void fillRegulationPoint(PARoutePoint routePoint, int distance, boolean cond, VoiceGuidanceInfo point) {
        if (routePoint == null) {
            return;
        }
        point.road = cond ? YNTYPE_ROAD.ROAD_HIGHWAY : YNTYPE_ROAD.ROAD_COMMON;
        point.distance = distance;
        point.direction = convertDirection(routePoint.directionType);
        point.name = routePoint.crossName;
        point.nextName = routePoint.crossKana;
        point.exitName = routePoint.routeName;
        point.landmark = routePoint.routeKana;
        point.extra = routePoint.destinationName;
        point.sound = routePoint.destinationKana;
    }

    private boolean startTrafficDownload(PARteTrfConfig config) {
        if (routeCalc == null || config == null) {
            return false;
        }
        return routeCalc.startTrfDownload(config);
    }

    private VoiceGuidanceInfo toRegulationInfo(PAGID_GUIDEINFO_REGINFO reginfo) {
        YNTYPE_TRAFFICINFO trafficInfo;
        if (reginfo == null) {
            return null;
        }

        int regSource = reginfo.regSource;
        if (regSource == 1) {
            trafficInfo = trafficInfoFromRegulation(reginfo.regCode, reginfo.regDetailCode);
        } else if (regSource == 0) {
            trafficInfo = trafficInfoFromCode(reginfo.regCode);
        } else {
            trafficInfo = null;
        }
        if (trafficInfo == null) {
            return null;
        }

        VoiceGuidanceInfo point = new VoiceGuidanceInfo();
        point.trafficEnd = trafficInfo;
        point.trafficStart = YNTYPE_TRAFFICINFO.TRAFFICINFO_UNKNOWN;

        int regSource2 = reginfo.regSource;
        if (regSource2 == 1) {
            point.trafficStart = trafficInfoFromCause(reginfo.causeCode, reginfo.causeDetailCode);
        } else if (regSource2 == 0) {
            point.trafficStart = trafficInfoFromLegacyCause(reginfo.causeCode);
        }
        point.distance = reginfo.distance;
        return point;
    }

    private YNTYPE_TRAFFICINFO trafficInfoFromRegulation(int regulationCode, int detailCode) {
        YNTYPE_TRAFFICINFO trafficInfo = null;
        switch (regulationCode) {
            case 1:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_STOP;
                break;
            case 2:
                if (detailCode == 1 || detailCode == 2 || detailCode == 11) {
                    trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_STOP_LARGE;
                    break;
                }
                break;
            case 3:
                if (detailCode == 1) {
                    trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LAMP_ON;
                    break;
                } else if (detailCode == 2) {
                    trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LAMP_OFF;
                    break;
                }
                break;
            case 4:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_LANE;
                break;
            case 5:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_SPEED;
                break;
            case 6:
                trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_CHAIN;
                break;
            case 7:
                if (detailCode == 1 || detailCode == 2 || detailCode == 4 || detailCode == 5) {
                    trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_ONESIDE;
                    break;
                } else if (detailCode == 11 || detailCode == 12 || detailCode == 13 || detailCode == 14 || detailCode == 15) {
                    trafficInfo = YNTYPE_TRAFFICINFO.TRAFFICINFO_REST_CONTROL_TURN;
                    break;
                }
                break;
        }
        // With the filter on, a regulation matched by the filter yields no traffic info
        if (mRegulationLinkFilter && isRoadKindAllowed(regulationCode, detailCode)) {
            return null;
        }
        return trafficInfo;
    }

    private boolean matchesGuidanceRule(RegulationInfo regulationInfo) {
        if (regulationInfo == null) {
            return false;
        }

        if (!matchesSoundMode(regulationInfo.lastDetail)) {
            return false;
        }

        boolean isMatchedTrafficInfo = false;

        if (mRegulationRoadType == 1) {
            isMatchedTrafficInfo = isTrafficCodeIgnored(regulationInfo.regCode);
        } else if (mRegulationRoadType == 2) {
            isMatchedTrafficInfo = isRoadKindAllowed(regulationInfo.regCode, regulationInfo.regDetailCode);
        }

        return isMatchedTrafficInfo;
    }

    private void setDistanceEvent(final PAGuidanceInfo pAGuidanceInfo) {
        int nextPointRoadKindAndLinkType = clearExtendedFlag(pAGuidanceInfo.nextPointCrossType);
        int nextPointDistance = pAGuidanceInfo.nextPointDistance;
        YNTYPE_PHRASE phraseType = toCrossPhrase(nextPointRoadKindAndLinkType, pAGuidanceInfo);
        YN_SOUND_ENGINE_TYPE voiceEngineType = getSoundEngineType();
        if (voiceEngineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE) {
            return;
        }
        try {
            long id = 0;
            if (voiceEngineType == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
                id = voiceEngine.onDistance(nextPointDistance, pAGuidanceInfo);
            }
            switch (phraseType) {
                case PHRASE_NOTIFY_INTERSECTION:
                case PHRASE_NOTIFY_ENTER_HIGHWAY:
                case PHRASE_NOTIFY_ENTER_HIGHWAY_ETC_ONLY: {
                    if (nextPointDistance >= 3000) {
                        eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceFarGeneral));
                    } else {
                        eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceOther));
                    }
                    break;
                }
                case PHRASE_NOTIFY_INTERSECTION_HIGHWAY: {
                    if (nextPointDistance >= 5000) {
                        eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceFarHighway));
                    } else {
                        eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceOther));
                    }
                    break;
                }
                case PHRASE_NOTIFY_EXIT_HIGHWAY: {
                    if (nextPointDistance >= 3000) {
                        eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceFarHighway));
                    } else {
                        eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceOther));
                    }
                    break;
                }
                default: {
                    eventMap.put(id, new NaviEvent(YNNaviWrapperEventType.DistanceOther));
                    break;
                }
            }
        } catch (Exception e) {
            AppLog.printInfo("ERROR", "PhraseManager.setDistance:Exception");
        }
    }
    private Timer mRecvFailedResetTimer = null;
    private boolean mIsGuidancing = false;
    private PARouteInfo mRouteInfoTrafficInfo = null;
    private boolean mFirstFirstFlag = true;
    private boolean mFirstAnnounceFlag = false;
    private boolean mExistRegulation = false;
    private boolean mGuideStarted = false;
    private int CurrentOriginIndex = -1;
    private RoutePoint mRecalcJamGPSPoint = null;
    private boolean mLinkChange = false;
    private boolean mPreviousLinkChange = false;
    private boolean mTrafficRequesting = false;
    private int mTimeout_count_in_calcing = 0;
    private ArrayList<Coordinate2> mRouteLinkCandidateList = null;
    private Coordinate2 mCurrentlyRouteLink = null;
    private final String[] CONDITION_NULL = {"", "", "", "", "", ""};
    private boolean mAutoRecalc = true;
    private int mRouteDataIndexLast = 0;

    /**
     * 経路情報を保持するリスト
     */
    private List<RouteData> mRouteDataList = new ArrayList<RouteData>();

    private final HashMap<Long, NaviEvent> mPhraseEvents = new HashMap<Long, NaviEvent>();

    private boolean mInitCompleted = false;
    private int mRetryCount = 0;
    private GeoBox mStartPoint = null;

    /**
     * 音声案内を再生する。
     */
    public long speakFreePhrase(String userdata, int phone, boolean repeatOnce, String originUserdata) {
        if (soundEngineType != YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
            return 0;
        }

        if (null == voiceEngine || false == voiceEngine.isSpeaking() || null == userdata || userdata.equals("")) {
            return 0;
        }

        if (false == isCode10000To10003(phone)) {
            return 0;
        }

        final long msgid = voiceEngine.speakWithConfig(userdata, phone, repeatOnce);
        final NaviEvent event = new NaviEvent(YNNaviWrapperEventType.FreePhrase, originUserdata);
        eventMap.put(msgid, event);

        return msgid;
    }

    public boolean setTrafficRequestUrl(NamePair pair) {
        if (null != pair && initialized && null != trafficConnection) {
            String url = pair.url;
            if (null != url && !url.equals("")) {
                boolean result = trafficConnection.setTrafficRequestUrl(pair.url, pair.query);
                if (null == guidanceBuffer) {
                    guidanceBuffer = new GuidanceBuffer();
                }
                guidanceBuffer.routeTrafficUrl = result;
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

    public void destroy() {
        if (null != connectivityReceiver && null != context) {
            try {
                context.unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_context.unregisterReceiver");
            }
            connectivityReceiver = null;
            intentFilter = null;
        }

        if (mapMatching != null) {
            try {
                // 終期化処理
                mapMatching.stop();
                mapMatching.term();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_mapMatching.term()");
            }
            mapMatching = null;
        }

        if (null != routeCalc) {
            /** ルート利用トラフィック停止 */
            if (mTrafficRequesting) {
                stopTrafficDownload();
            }
            /** ルート案内中なら案内終了 */
            if (YNGuidanceStatus.RouteGuide == guidanceStatus && true == routeCalcStarted) {
                try {
                    routeCalc.stop();
                } catch (Exception e) {
                    AppLog.printInfo("onDestory", "失敗：m_routeCalcConnection.stop()");
                }
                routeCalcStarted = false;
            }

            try {
                routeCalc.close();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_routeCalcConnection.close()");
            }
            routeCalc = null;
        }
        if (null != guidanceEngine) {
            if (YNGuidanceStatus.RoadGuide_OFF != guidanceStatus) {
                try {
                    guidanceEngine.stop();
                } catch (Exception e) {
                    AppLog.printInfo("onDestory", "失敗：m_guidanceEngine.stop()");
                }
            }

            try {
                guidanceEngine.close();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_guidanceEngine.close()");
            }
            guidanceEngine = null;
        }
        probeLocation = null;
        if (null != probeConnection) {
            try {
                probeConnection.destruct();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_probeConnection.destruct()");
            }
            probeConnection = null;
        }

        if (null != trafficConnection) {
            try {
                trafficConnection.stop();
                trafficConnection.destruct();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_trafficConnection.destruct()");
            }
            trafficConnection = null;
        }

        if (null != mRecvFailedResetTimer) {
            try {
                mRecvFailedResetTimer.cancel();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_recvFailedResetTimer.cancel()");
            }
            mRecvFailedResetTimer = null;
        }

        if (null != voiceEngine) {
            if (true == voiceEngine.isSpeaking()) {
                try {
                    voiceEngine.shutdown();
                } catch (Exception e) {
                    AppLog.printInfo("onDestory", "失敗：m_ynTtsPhraseManager.destroy()");
                }
            }
            voiceEngine = null;
        }

        if (null != scheduler) {
            try {
                scheduler.shutdown();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_simulationScheduler.shutdown()");
            }
            scheduledTask = null;
        }

        if (null != scheduler) {
            try {
                scheduler.shutdown();
            } catch (Exception e) {
                AppLog.printInfo("onDestory", "失敗：m_simulationScheduler.shutdown()");
            }
            scheduler = null;
        }

        if (null != simulationTask) {
            simulationTask = null;
        }

        // 定義
        routeInfo = null;
        mRouteInfoTrafficInfo = null;
        routeData = null;
        resetRoute();
        mRouteLinkCandidateList = null;
        endPoint = null;
        mCurrentlyRouteLink = null;
        instance = null;
        initialized = false;
    }

    /**
     * 案内イベントをタイムラインに挿入する。
     * @param msgid 案内ID
     */
    public void markEventDirty(long msgid) {
        if (null == voiceEngine || false == voiceEngine.isSpeaking()) {
            return;
        }
        final NaviEvent event = eventMap.get(msgid);
        if (null != event) {
            event.dirty = true;
            if (!event.checked) {
                return;
            }
        }
        voiceEngine.setDelay(msgid);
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
        if (null == mapMatching) {
            return false;
        }
        mapMatching.onResume();
        mapMatching.requestMapVersionCheck();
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
        // eventMap key.
        final YN_SOUND_ENGINE_TYPE enginetype = activeSoundEngine();
        if (YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE == enginetype) {
            return 0;
        }
        if (YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS == enginetype) {
            msgid = voiceEngine.speakPhraseText(userdata, phase, repeatOnce);
        }

        eventMap.put(msgid, event);

        return msgid;
    }

    public YNMapMatchDebugLog getMapMatchDebugLog() {
        return convertMapMatchDebugLog(mapMatchDebugLog);
    }

    public boolean startMapMatching() {
        if (null == mapMatching) {
            return false;
        }
        return mapMatching.start(this);
    }

    public void setSpeechVolume(final int volume) {
        final YN_SOUND_ENGINE_TYPE enginetype = activeSoundEngine();
        if (YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_NONE == enginetype) {
            return;
        }
        if (YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS == enginetype) {
            if (null == voiceEngine)
                return;
            switch (volume) {
            case 1:
                voiceEngine.setSpeed(15);
                break;
            case 2:
                voiceEngine.setSpeed(80);
                break;
            case 3:
                voiceEngine.setSpeed(100);
                break;
            }
        }
    }

    public void loadGpsLog(String path) {

        if (null == mapMatching) {
            if (callback != null) {
                callback.onSoundState(false);
            }
            return;
        }

        if (navigating) {
            stopGuidance();
        }

        mapMatching.setLoadFileGpsLogging(path);

        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (YNNaviWrapper.this.callback != null) {
                    YNNaviWrapper.this.callback.onSoundState(msg.what != 0);
                }
                return true;
            }
        });

        Thread selfThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PAMapMatching.MAP_MATCH_DEBUG_LOG log = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_LOAD;
                if (mapMatching.setLocationDebugLogging(log)) {
                    mapMatchDebugLog = log;
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        selfThread.start();
    }

    public boolean forceProbeUpload() {
        if (null == probeConnection)
            return false;
        if (!probeStarted)
            return false;
        if (false == probeConnection.forceUpload()) {
            return false;
        }
        return true;
    }

    public RoutePair getRoutePair() {
        RoutePair pair = new RoutePair();
        if ((pair.config = getGuideSnapshot()) != null) {
            pair.options = getGuidanceSettings();
        }
        return pair;
    }

    public boolean startSaveGpsLog() {
        if (null == mapMatching) {
            return false;
        }
        File dir = context.getExternalFilesDir("default");
        if (null == dir) {
            return false;
        }
        mapMatching.setSaveDirGpsLogging(dir.getAbsolutePath());
        PAMapMatching.MAP_MATCH_DEBUG_LOG log = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE;
        if (mapMatching.setLocationDebugLogging(log)) {
            mapMatchDebugLog = log;
            return true;
        }
        return false;
    }

    public void destroyTts() {
        if (null == voiceEngine)
            return;
        try {
            voiceEngine.shutdown();
        } catch (Exception e) {
            AppLog.printInfo("ERROR", "失敗：m_ynTtsPhraseManager.destroy()");
        }
    }

    public boolean createLogFile() {
        File dir = context.getExternalFilesDir("matching");
        if (null == dir) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        logFile = new File(dir, "mmi_" + format.format(new Date()) + ".txt");
        return true;
    }

    public void pauseNavi() {
        if (!initialized) {
            return;
        }
        if (true == navigating) {
            return;
        }
        setGuidanceActive(false);
        if (null != mapMatching) {
            mapMatching.stop();
        }
        stopGuidance();
        stopRoadGuide();
        flushProbeData();
        stopTrafficDownload();
        navigating = true;
    }

    public boolean calcRouteWithVoice(RouteConfig config) {
        voiceEnabled = true;
        return startRoute(config);
    }

    public boolean recalcRoute() {
        if (null == routeCalc) {
            return false;
        }
        mAutoRecalc = false;
        mTimeout_count_in_calcing = 0;
        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        fillStartPoint(request);
        routeCalc.setRouteRequest(request);
        return true;
    }

    public boolean startProbe() {
        if (null == probeConnection) {
            probeStarted = false;
            return false;
        }
        if (probeStarted) {
            return probeStarted;
        }
        return probeStarted = probeConnection.start(3, 300);
    }

    @Override
    public void didGuidancePoint(int kind, int value) {
        try {
            if (kind == 21 && guidanceStatus == YNGuidanceStatus.RoadGuide_ON) {
                if (null != callback) {
                    callback.onVoiceVolumeChanged(value);
                }
            }
            if (kind == 23 && guidanceStatus != YNGuidanceStatus.RoadGuide_OFF) {
                if (null != callback) {
                    callback.onStart();
                }
                linkChangedPrev = true;
                linkChanged = true;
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
    public void didReceiveResourceData(String name, int resourceID, int status) {
        if (resourceID == 0) {
            Bitmap bmp = null;
            try {
                if (status == 0) {
                    byte[] data = guidanceEngine.getResourceData(name, resourceID);
                    if (data != null) {
                        try {
                            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        } catch (Exception e) {
                            AppLog.printInfo("error", "イラスト画像変換に失敗しました");
                        }
                    }
                }
                callback.onMapImage(bmp);
            } catch (Exception e) {
                reportError(e);
                throw e;
            }
        }
    }

    /** Marks guidance as running or paused (pauseNavi clears it, resumeNavigation sets it). */
    private void setGuidanceActive(boolean active) {
        this.guidanceActive = active;
    }

    /** Leaves the multi-route count of setRouteCount, so later searches return one route. */
    private void clearRerouteCount() {
        this.routeCountEnabled = false;
        this.routeCount = 0;
    }

    /** Enters alt mode: live traffic stops and the traffic along the current route is downloaded. */
    private void startAltMode() {
        stopTraffic();
        this.isAltMode = startTrafficDownload(createTrafficConfig(this.routeInfo));
    }

    /**
     * Requests a route from the current position under the given conditions (a route config, when
     * given, adds its goal and options); 0 once requested, -1 when the request can't be built.
     */
    private long startRouteCalcFull(String conditions, int from, boolean reroute, RouteConfig config) {
        if (this.routeCalc == null) {
            return -1;
        }
        PAGID_RTECALC_REQUEST request = new PAGID_RTECALC_REQUEST();
        fillStartPoint(request);
        if (config != null && !fillRouteRequest2(config, request)) {
            return -1;
        }
        if (!applyConditions(conditions, request)) {
            return -1;
        }
        this.routeCalc.setRouteRequest(request);
        updateStartLocation(reroute);
        this.routeCalc.requestRouteCalc(reroute);
        return 0;
    }
}
