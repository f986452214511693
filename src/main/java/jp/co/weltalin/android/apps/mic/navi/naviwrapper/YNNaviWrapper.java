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
import navidata.LinkId;
import navidata.NaviLocation;
import navidata.NaviNotice;
import navidata.SpeedLimitInfo;
import speech.PhraseText;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.SoundSynthesizer;
import navi.voice.SpeechListener;

public final class YNNaviWrapper implements PAGuidanceEngine.PAGuidanceEngineListener,
        PAMapMatching.PAMapMatchingListener, PARouteCalcConnection.PARouteCalcConnectionListener,
        PATrafficConnectionListener, SpeechListener {

    public interface InitializedListener {
        void onInitialized();
    }

    private class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                YNNaviWrapper.this.handleBroadcast();
                return;
            } catch (Exception e) {
                YNNaviWrapper.this.logException(e);
                throw e;
            }
        }
    }

    private enum RoadCategory {
        Highway,
        Normal,
        None
    }

    public static class RegulationInfo implements Cloneable {
        public int distance = 0;
        public int length = 0;
        /**
         * The coordinate defaults lie outside every valid latitude and longitude, so an unfilled
         * position cannot pass for a real one.
         */
        public double startLatitude = 999999.0;
        public double startLongitude = 999999.0;
        public double endLatitude = 999999.0;
        public double endLongitude = 999999.0;
        public int type = -1;
        public int source = -1;
        public int roadType = -1;
        public int cause = -1;
        public int lane = -1;
        public RegulationDetail startDetail = null;
        public RegulationDetail endDetail = null;

        /**
         * Shallow copy, so startDetail and endDetail are shared with the original. The class
         * implements Cloneable, so the null branch is never taken.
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

    public static class JamInfo implements Cloneable {
        public int jamLevel;
        public int roadType;
        public int distance = 0;
        public int jamLength = 0;
        public double jamStartLatitude = 999999.0;
        public double jamStartLongitude = 999999.0;
        public double jamEndLatitude = 999999.0;
        public double jamEndLongitude = 999999.0;
        public int jamSource = -1;

        /**
         * The class implements Cloneable, so the catch never runs and a copy is always returned.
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

    public static class RoadNameInfo {
        public String name = "";
        public String reading = "";
    }

    public static class GuidePoint {
        public boolean closed;
        public boolean passed;
        public PointData point = new PointData();
        public boolean valid = false;
    }

    public static class NameEntry {}

    public static class NameList {
        public String name = "";
        public int count = 0;
        public NameEntry[] entries = null;
    }

    public static class RouteSummary {
        public List<NaviNotice> notices;
        public int distance = 0;
        public int time = 0;
        public int toll = 0;
        public int routeType = 0;
        public int startIndex = -1;
        public int endIndex = -1;
        public boolean selected = false;
        public List<GuidePoint> guidePoints = null;
        public List<NaviRoad> roads = null;
        public String routeId = "";
        public List<RouteExtra> extras = null;
    }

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

        /**
         * Shallow copy, so start, goal and the vias array are shared with the original. Changing a
         * position through the copy changes the original too.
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

    public static class RoutePosition {
        /**
         * Same out-of-range default as the regulation coordinates, so an unset position stays
         * distinguishable.
         */
        public double latitude = 999999.0;
        public double longitude = 999999.0;
        public int pointType = 0;
        public int linkId = 0;
        public double heading = 0.0;
    }

    private enum Zone30State {
        Zone30_NONE,
        Zone30_IN,
        Zone30_OUT
    }

    public enum YNSoundEngineSilentMode {
        YN_SILENTMODE_NORMAL,
        YN_SILENTMODE_FORCE
    }

    public enum YNMatchingStatus {
        OffRoad,
        OnRoad,
        OffRoute,
        OnRoute
    }
    private static final YNNaviWrapperEvent UNKNOWN_EVENT = new YNNaviWrapperEvent(YNNaviWrapperEventType.Unknown);
    private static YNNaviWrapper instance = null;
    private static int locationInterval = 500;
    private InitializedListener initListener;
    private Context context = null;
    private NaviCallback callback = null;
    private PAMapMatching mapMatching = null;
    private PAGuidanceEngine guidanceEngine = null;
    private PARouteCalcConnection routeCalc = null;
    private SoundSynthesizer voiceEngine = null;
    private PAProbeConnection probeConnection = null;
    private PATrafficConnection trafficConnection = null;
    private EtcOnlyGate highwayNameChecker = null;
    private boolean initialized = false;
    private YNGuidanceStatus guidanceStatus = YNGuidanceStatus.RoadGuide_OFF;
    private boolean guidancePaused = false;
    private int remainDistance = 0;
    private int remainTime = 0;
    private int totalDistance = 0;
    private int totalTime = 0;
    private LinkId currentLinkId = new LinkId(-1);
    private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
    private final MATCHING_INFO previousMatchingInfo = new MATCHING_INFO();
    private final NaviLocation currentLocation = new NaviLocation();
    private NaviLocation lastLocation = null;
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
    private List<NaviRoad> roads = null;
    private NaviRoad currentRoad = null;
    private NaviRoad nextRoad = null;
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
    private NaviNotice previousNotice = null;
    private NaviNotice currentNotice = null;
    private boolean noticeAnnounced = false;
    private boolean noticeUpdated = false;
    private NaviNotice pendingNotice = null;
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
    private SpeedLimitInfo speedLimitInfo = new SpeedLimitInfo();
    private RoadNameInfo roadNameInfo = new RoadNameInfo();
    private int speedLimit = 0;
    private int currentSpeed = 0;
    private int averageSpeed = 0;
    private int maxSpeed = 0;
    private int overSpeedCount = 0;
    private ArrayList<RoutePosition> viaPoints = null;
    private ArrayList<RoutePosition> passedViaPoints = null;
    private RoutePosition goalPoint = null;
    private boolean useHighway = true;
    private int routeCondition = 1;
    private int carType = 1;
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
    private final HashMap<Long, YNNaviWrapperEvent> pendingEvents = new HashMap<>();
    private boolean debugLogEnabled = false;
    private PAMapMatching.MAP_MATCH_DEBUG_LOG mapMatchDebugLog = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF;
    private File logFile = null;
    private boolean logEnabled = false;
    private int zoomLevel = 14;
    private ScheduledFuture<?> matchingFuture = null;
    private ScheduledExecutorService matchingExecutor = null;
    private MatchingTask matchingTask = null;
    private NaviLocation lastSentLocation = null;
    private int locationCount = 0;
    private NaviLocation simulationLocation = null;
    private long lastUpdateTime = 0L;
    private boolean released = false;

    /**
     * The constructor is private, so instances are only created within this class.
     */
    private YNNaviWrapper() {}

    // Collects the words shared by every phrase (or all words when none is shared) into the target.
    private boolean mergeCommonNames(List<PhraseText> list, PhraseText target) {
        // Words are counted per occurrence, so a word repeated inside one phrase adds more than
        // one to its count. Example: prefixes "A B" and "A C" give A=2, B=1, C=1 against a total
        // of 2, so only "A" is added. Prefixes "A" and "B" share nothing, so "A B" is added.
        boolean merged = false;
        if (list != null && list.size() != 0 && target != null) {
            // LinkedHashMap keeps the order in which words were first seen, and that is the order
            // they are appended to the target.
            LinkedHashMap prefixCounts = new LinkedHashMap<>();
            LinkedHashMap suffixCounts = new LinkedHashMap<>();
            // Phrases with a null or empty prefix are taken out of the total, so a word only has
            // to appear in every phrase that has a prefix. If no phrase has one, the total is 0,
            // no word matches and nothing is added.
            int prefixTotal = list.size();
            int suffixTotal = list.size();
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index).prefix != null && !list.get(index).prefix.equals("")) {
                    String[] words = list.get(index).prefix.split(" ");
                    for (int wordIndex = 0; wordIndex < words.length; wordIndex++) {
                        Integer count = (Integer) prefixCounts.get(words[wordIndex]);
                        Integer newCount = count == null ? new Integer(1) : Integer.valueOf(count.intValue() + 1);
                        prefixCounts.put(words[wordIndex], newCount);
                    }
                } else {
                    prefixTotal--;
                }
                if (list.get(index).suffix != null && !list.get(index).suffix.equals("")) {
                    String[] words = list.get(index).suffix.split(" ");
                    for (int wordIndex = 0; wordIndex < words.length; wordIndex++) {
                        Integer count = (Integer) suffixCounts.get(words[wordIndex]);
                        Integer newCount = count == null ? new Integer(1) : Integer.valueOf(count.intValue() + 1);
                        suffixCounts.put(words[wordIndex], newCount);
                    }
                } else {
                    suffixTotal--;
                }
            }
            if (prefixCounts.containsValue(prefixTotal)) {
                for (Map.Entry entry : (Set<Map.Entry>) prefixCounts.entrySet()) {
                    if (((Integer) entry.getValue()).intValue() == prefixTotal) {
                        // New words are appended after whatever the target already holds,
                        // separated by one space. target.prefix and target.suffix must be
                        // non-null.
                        if (!target.prefix.equals("")) {
                            target.prefix = target.prefix + " ";
                        }
                        target.prefix = target.prefix + (String) entry.getKey();
                    }
                }
            } else {
                for (Map.Entry entry : (Set<Map.Entry>) prefixCounts.entrySet()) {
                    if (!target.prefix.equals("")) {
                        target.prefix = target.prefix + " ";
                    }
                    target.prefix = target.prefix + (String) entry.getKey();
                }
            }
            if (suffixCounts.containsValue(suffixTotal)) {
                for (Map.Entry entry : (Set<Map.Entry>) suffixCounts.entrySet()) {
                    if (((Integer) entry.getValue()).intValue() == suffixTotal) {
                        if (!target.suffix.equals("")) {
                            target.suffix = target.suffix + " ";
                        }
                        target.suffix = target.suffix + (String) entry.getKey();
                    }
                }
            } else {
                for (Map.Entry entry : (Set<Map.Entry>) suffixCounts.entrySet()) {
                    if (!target.suffix.equals("")) {
                        target.suffix = target.suffix + " ";
                    }
                    target.suffix = target.suffix + (String) entry.getKey();
                }
            }
            // This is also true when the target already held text before the call, even if no word
            // was added.
            if (!target.prefix.equals("") || !target.suffix.equals("")) {
                merged = true;
            }
        }
        return merged;
    }

    // Parses "name,count,entry,entry,..."; returns null on malformed input.
    private NameList parseNameList(String text) {
        NameList result = null;
        if (text != null && !text.equals("")) {
            try {
                NameList nameList = new NameList();
                // split drops trailing empty strings, so "name," gives one part and returns a list
                // with count 0 and null entries.
                String[] parts = text.split(",");
                nameList.name = parts[0];
                if (parts.length == 1) {
                    return nameList;
                }
                // A non-numeric count ends in the catch, and the result is null.
                int count = Integer.parseInt(parts[1]);
                nameList.count = count;
                // A count of 0 leaves entries null rather than an empty array.
                if (count == 0) {
                    return nameList;
                }
                // The array size comes from the count field, not from the number of parts. Fewer
                // entries leave trailing nulls. More entries overflow the array, and the catch
                // turns that into null, as does a negative count. Example: "X,2,a,b" fills both
                // slots, while "X,1,a,b" returns null.
                nameList.entries = new NameEntry[count];
                for (int index = 2; index < parts.length; index++) {
                    nameList.entries[index - 2] = parseNameEntry(parts[index]);
                }
                result = nameList;
            } catch (Exception e) {}
        }
        return result;
    }

    private void updateJamInfo(PAGID_GUIDEINFO_JAMINFO jaminfo) {
        if (jaminfo == null) {
            jamInfo = null;
            return;
        }
        // The existing JamInfo is overwritten in place, so any reference handed out earlier sees
        // the new values. Use clone to keep a snapshot. A null input drops the object instead.
        if (jamInfo == null) {
            jamInfo = new JamInfo();
        }
        JamInfo info = jamInfo;
        info.distance = jaminfo.distance;
        info.jamLength = jaminfo.jamLength;
        info.jamStartLatitude = jaminfo.jamStartLatitude;
        info.jamStartLongitude = jaminfo.jamStartLongitude;
        info.jamEndLatitude = jaminfo.jamEndLatitude;
        info.jamEndLongitude = jaminfo.jamEndLongitude;
        info.jamLevel = jaminfo.jamLevel;
        info.jamSource = jaminfo.jamSource;
        info.roadType = jaminfo.roadType;
    }

    private void updateNotice(NaviNotice notice) {
        // Every call clears noticeUpdated except one that gets a different notice with priority 0
        // or below. That case keeps the current notice and leaves both flags as they were.
        // noticeAnnounced is cleared when the notice goes away or is replaced, unless
        // noticeUpdated was set before the call.
        NaviNotice current = this.currentNotice;
        if (current == null && notice == null) {
            if (!noticeUpdated) {
                noticeAnnounced = false;
            }
            noticeUpdated = false;
            return;
        }
        // A first notice is stored without clearing noticeAnnounced.
        if (current == null) {
            this.currentNotice = (NaviNotice) notice.clone();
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
        if (current.isSame(notice)) {
            noticeUpdated = false;
            return;
        }
        // Only a positive priority can replace a notice that is already held.
        if (notice.priority > 0) {
            this.currentNotice = (NaviNotice) notice.clone();
            if (!noticeUpdated) {
                noticeAnnounced = false;
            }
            noticeUpdated = false;
        }
    }

    private YNTYPE_DIRECTION toDirection(int code) {
        YNTYPE_DIRECTION direction;
        // Codes 0 to 7 run from back-left through straight (3) to back-right, and 7 maps to
        // DIRECTION_TURN. This is the same order convertDirection uses. Any other code falls back
        // to straight.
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
        if (data == null) {
            return null;
        }
        List<GuidePoint> list = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).position(28);
        byte pointFormat = buffer.get();
        byte flagFormat = buffer.get();
        // The count is signed, so a negative value gives an empty list and at most 32767 points
        // are read. Each point is read from where the previous one ended.
        short count = buffer.getShort();
        for (int index = 0; index < count; index++) {
            GuidePoint guidePoint = new GuidePoint();
            readPointData(buffer, pointFormat, guidePoint);
            readPointFlags(buffer, flagFormat, guidePoint);
            list.add(guidePoint);
        }
        return list;
    }

    private boolean isDemoOrSimulation() {
        return demoMode || simulationMode;
    }

    private void updateRegulationInfo(PAGID_GUIDEINFO_REGINFO reginfo) {
        if (reginfo == null) {
            regulationInfo = null;
            return;
        }
        // Reused in place the same way as jam info, and a null input clears it.
        if (regulationInfo == null) {
            regulationInfo = new RegulationInfo();
        }
        copyRegulationInfo(regulationInfo, reginfo);
    }

    private boolean isValidLink(PAGID_ADF_LINK link) {
        if (link == null) {
            return false;
        }
        // A link counts only when mesh number, start node and end node are all set. A -1 in any of
        // them rejects it.
        return link.meshNo != -1 && link.startNode != -1 && link.endNode != -1;
    }

    private YNTYPE_DIRECTION convertDirection(PAGID_GUIDANCE_DIRECTION_TYPE type) {
        YNTYPE_DIRECTION direction;
        // An unlisted direction type falls back to straight, as in toDirection. A null type throws
        // NullPointerException from the switch.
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
        YN_SOUND_ENGINE_TYPE type = getSoundEngineType();
        YN_SOUND_ENGINE_TYPE synthesisType = YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS;
        int value = -1;
        // A null mode also gives -1.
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
    private RoadCategory getRoadCategory(NaviRoad road) {
        RoadCategory category = RoadCategory.None;
        if (road == null) {
            return category;
        }
        int kind = road.roadKind;
        // Kinds 0, 1 and 11 are Highway. Kinds 17 to 19 are Highway unless roadSubKind is 3, which
        // gives None. Kinds 8 to 10, 20, 23, 26, 100, 101 and 9999 are None. Every other kind is
        // Normal.
        if (kind != 0 && kind != 1) {
            if (kind == 23 || kind == 26 || kind == 9999 || kind == 100 || kind == 101) {
                return category;
            }
            switch (kind) {
                case 8:
                case 9:
                case 10:
                    return category;
                // Leaves the switch and reaches the Highway return below.
                case 11:
                    break;
                default:
                    switch (kind) {
                        case 17:
                        case 18:
                        case 19:
                            if (road.roadSubKind != 3) {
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
}
