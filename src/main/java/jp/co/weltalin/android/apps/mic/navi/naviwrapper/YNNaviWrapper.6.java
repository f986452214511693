package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import android.content.Context;
import android.graphics.Bitmap;

import app.navi.bridge.FlagState;
import app.navi.bridge.GeoBox;
import app.navi.bridge.GuidanceBuffer;
import app.navi.bridge.Intersection;
import bridge.RouteDetail;
import app.navi.bridge.RouteHolder;
import app.navi.bridge.RouteHolderWrapper;
import bridge.RouteLink;
import app.navi.bridge.RoutePoint;
import bridge.RouteSection;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import jp.co.garmeno.pagidctrl.PAGuidanceEngine;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.garmeno.pagidctrl.PARouteCalcConnection;
import jp.co.garmeno.pagidctrl.PARouteInfo;
import jp.co.garmeno.pagidctrl.PARoutePoint;
import jp.co.garmeno.pagidctrl.struct.PAGID_ADF_LINK;
import jp.co.garmeno.pagidctrl.struct.PAGID_POI_INFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_POINT;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.palocctrl.PAMapMatching;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.patrfsrvr.PATrafficConnectionListener;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_ROAD;

import app.log.AppLog;

import navi.voice.GuidanceSpeaker;
import navi.voice.SpeechListener;
import navi.voice.VoiceGuidanceInfo;

public final class YNNaviWrapper implements PAGuidanceEngine.PAGuidanceEngineListener, PAMapMatching.PAMapMatchingListener, PARouteCalcConnection.PARouteCalcConnectionListener, PATrafficConnectionListener, SpeechListener {
	private static YNNaviWrapper instance = null;
	private Context context = null;
	private NaviWrapperListener callback = null;
	private PARouteCalcConnection routeCalc = null;
	private GuidanceSpeaker voiceEngine = null;
	private int attitude = 0;
	private int currentCount = 0;
	private final MATCHING_INFO matchingInfo = new MATCHING_INFO();
	private final MATCHING_INFO currentMatch = new MATCHING_INFO();
	private GeoBox endPoint = null;
	private boolean matchingEnabled = false;
	private Timer timer = null;
	private RouteConfig routeCache = null;
	private boolean autoZoomEnabled = true;
	private PARouteInfo routeInfo2 = null;
	private RouteData routeData = null;
	private int cachedIndex = -1;
	private int lastDirectionIndex = -1;
	private boolean isAltMode = false;
	private boolean recalcFlag = false;
	private boolean hasGuidance = false;
	private GuidanceBuffer guidanceBuffer = new GuidanceBuffer();
	private int countE = 0;
	private ArrayList<Coordinate2> candidateLinks = null;
	private ArrayList<Coordinate2> candidateLinks2 = null;
	private Coordinate2 currentSection = null;
	private boolean autoRoute = true;
	private int minLevel = 1;
	private boolean regulationFilterOn = true;
	private int lastIndex = 0;
	private List<RouteData> guidanceList = new ArrayList<>();
	private EventReceiver connectivityReceiver = null;
	private final HashMap<Long, NaviEvent> eventMap = new HashMap<>();
	private boolean isPaused = false;
	private File logFile = null;
	private boolean logEnabled = false;
	private ScheduledExecutorService scheduler = null;
	private long lastEventTime = 0L;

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
		public SapaFacility[] facilities = null;
	}

	public static class LinkList {
		public int id = 0;
		public int itemCount = 0;
		public LinkInfo[] items = null;
	}

	public static class GuidePoint2 {
		public int pointIndex = -1;
		public boolean hasTunnel = false;
		public RouteTimeInfo roadInfo = null;
		public RouteDistanceInfo laneInfo = null;
		public int count = 0;
		public int index = 0;
		public int distance = 9999;
		public int crossIndex = -1;
		public double latitude = 999999.0d;
		public double longitude = 999999.0d;
		public String crossName = "";
		public String crossKana = "";
		public GuidanceInfo guidance = null;
		public Bitmap icon = null;
		public boolean flag = false;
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

	public static class RouteData {
		public List<RoutePoint> segments;
		public int totalTime = 0;
		public int distance = 0;
		public int etcToll = 0;
		public int jamDistance = 0;
		public int carbonDioxide = -1;
		public int endIndex = -1;
		public boolean isHighway = false;
		public List<GuidePoint> guidePoints = null;
		public List<RouteParams> points = null;
		public String routeName = "";
		public List<JamInfo2> jamList = null;
	}

	public static class Coordinate2 {
		public double latitude = 999999.0d;
		public double longitude = 999999.0d;
		public int attitude = 0;
		public int attitudeFlags = 0;
		public double distance = 0.0d;
	}

	private void onGuidanceUpdate(PAGuidanceInfo prevGuide, PAGuidanceInfo newGuide, GuidanceSnapshot snapshot) {
		if (soundEngineType() != YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) {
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

	/**
	 * Cross types 0, 1, 7, 8, 10, 11 and 101 always need guidance; 9, 16 and 26 never do. Any
	 * other type needs it unless passIndex is 3. A null point needs none.
	 */
	private boolean needsGuidance(RouteParams point) {
		boolean result = false;
		if (point == null) {
			return false;
		}
		int crossType = clearRerouteFlag(point.limit);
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

	/**
	 * Collection stops at the first null or invalid link, so later valid links are dropped. No
	 * usable links gives null, never an empty list.
	 */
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
		// Both limit and enabled come from crossType: limit with the reroute flag cleared, enabled
		// telling whether the flag was set.
		item.limit = clearRerouteFlag(point.crossType);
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
		item.enabled = hasRerouteFlag(point.crossType);
		return item;
	}

	/**
	 * Safe to call repeatedly; it does nothing to the timer once the timer is null.
	 */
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
					RoadType roadType = toRoadType(point);
					// Past endDistance, only points without the reroute flag are considered, and
					// only up to the start of the second link. Highway points within 800 and
					// normal-road points within 350 give the near-exit phrase. Points of road type
					// None within 800 are skipped.
					if (offset > start.endDistance) {
						if (!point.enabled && (snapshot.linkList.size() <= 1 || offset <= snapshot.linkList.get(1).startDistance)) {
							int remaining = offset - start.endDistance;
							if (roadType == RoadType.Highway) {
								if (remaining <= 800) {
									phrase2 = point.limit == 11 ? YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_EXIT_NEAR_TUNNELEXIT : YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION_NEAR_TUNNELEXIT;
									guide2 = toGuideInfo(point, true);
									guide2.road = YNTYPE_ROAD.ROAD_HIGHWAY;
									exitInfo = null;
									break;
								}
							} else if (roadType != RoadType.Normal) {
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
						if (!point.enabled || roadType == RoadType.None) {
							i++;
							continue;
						}
						if (point.limit != 11) {
							info = toGuideInfo(point, true);
							if (info != null) {
								if (roadType == RoadType.Highway) {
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
			int remaining = start.remainingDistance;
			// A known remaining distance of -1 means unknown, so the raw offset is used instead.
			// Otherwise the distance is counted from the current position: remaining 500,
			// endDistance 1000, d 900 gives 500 - (1000 - 900) = 400, which is over 200, so the
			// exit announcement is kept.
			if ((remaining != -1 ? remaining - (start.endDistance - d) : d) <= 200) {
				exitInfo = null;
			}
		}
		YNTYPE_PHRASE phrase;
		if (info != null) {
			// A candidate on the highway must be more than 200 ahead to be announced; any other
			// road needs more than 100.
			int limit = info.road != YNTYPE_ROAD.ROAD_HIGHWAY ? 100 : threshold;
			int d = info.distance;
			int remaining = start.remainingDistance;
			if ((remaining != -1 ? remaining - (start.endDistance - d) : d) > limit) {
				// info is replaced here, so from now on it holds whatever phrase() fills in from
				// guideList, not the last collected point.
				info = new VoiceGuidanceInfo();
				phrase = phrase(guideList, info);
				// A straight-ahead intersection phrase is dropped when a tunnel exit will be
				// announced.
				if (exitInfo != null && phrase == YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION_STRAIGHT) {
					phrase = null;
				}
			} else {
				phrase = null;
			}
		} else {
			phrase = null;
		}
		// The near-exit intersection phrase is dropped when an exit is announced, or when it is on
		// a different road from the intersection phrase. The TUNNEL_EXIT_NEAR_TUNNELEXIT phrase is
		// always kept.
		if (phrase2 != null && phrase2 != YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_EXIT_NEAR_TUNNELEXIT && (exitInfo != null || (phrase == YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION && info.road != guide2.road))) {
			phrase2 = null;
		}
		// Every spoken request's id maps to a TunnelIn event in eventMap, so the speech callbacks
		// can find it. onStateChanged(false) is reported only when nothing is spoken.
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
		poiInfo.meshCode = toMeshCode(link.route.meshId);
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

	/**
	 * Stops at the first point that cannot be converted; zero points gives an empty list, and only
	 * a null routeInfo gives null.
	 */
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

	/**
	 * Any running timer is cancelled first so that only one exists. The task fires after 10 s and
	 * its stopTimer() cancels the timer, so in practice it runs once, clearing matchingEnabled. A
	 * scheduling failure is only logged.
	 */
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

	/**
	 * Writes one comma-separated row of type "3", timestamped in seconds with three decimals. The
	 * append order is the column order. Write failures are logged and the row is lost.
	 */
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

	/**
	 * Type 9 uses the junction phrase and type 26 the direction phrase; anything else is chosen
	 * from the limited-lane info.
	 */
	private YNTYPE_PHRASE getNextPhrase(PAGuidanceInfo guideInfo) {
		YNTYPE_PHRASE phrase;
		int type = clearRerouteFlag(guideInfo.nextPointCrossType);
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
					list.items[i - 2] = parseLinkInfo(parts[i]);
				}
				result = list;
			} catch (Exception e) {
				AppLog.printInfo("SapaDetailInfo", "元情報取得失敗：" + e);
			}
		}
		return result;
	}

	private void resetRouteRequest() {
		// The saved candidates are restored and the saved copy cleared even when no route
		// connection exists.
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

	/**
	 * Any exception while building or sending the request returns false before listeners are told
	 * anything. On success the end point is reset to the request's start point and direction.
	 */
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
		// A reroute restarts the count at 0; a fresh calculation starts it from attitude.
		if (reroute) {
			this.currentCount = 0;
		} else {
			this.currentCount = this.attitude;
		}
		NaviWrapperListener callback = this.callback;
		if (callback != null) {
			callback.onNaviStopped();
		}
		// Routing parameters 8 or 1 are applied before the calculation is requested, and 7 only
		// after it.
		if (this.hasGuidance) {
			applyRouteRequestUrl(buildRoutingParams(8));
		} else if (this.recalcFlag) {
			applyRouteRequestUrl(buildRoutingParams(1));
		}
		this.routeCalc.requestRouteCalc(false);
		if (this.countE > 0) {
			applyRouteRequestUrl(buildRoutingParams(7));
		}
		resetPaused();
		return true;
	}

	/**
	 * Writes a row of type "4", always with exactly four pass-point columns, so every row has the
	 * same column count.
	 */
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
			sb.append(",").append(formatPointValues(this.routeCalc.getPassPoints(), i));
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

	/**
	 * Traffic is only downloaded in alternate mode and with a route connection; otherwise false is
	 * returned.
	 */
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
}
