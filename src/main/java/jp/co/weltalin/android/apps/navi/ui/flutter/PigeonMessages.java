/*
 * Connects native Android code to a Flutter UI by passing maps over named BasicMessageChannels
 * with StandardMessageCodec. Outgoing value classes turn their fields into a HashMap through
 * toMap, and the Flutter*ApiProxy classes send that map. Each proxy method opens a channel for
 * that one call and calls the caller's callback with null once Dart answers. Incoming calls reach
 * the Native*Api interfaces through their static setUp, which registers one handler per channel
 * name. A handler rebuilds an argument object with fromMap when the call takes one, calls the
 * interface method and answers with a map that holds either a "result" or an "error" entry. Any
 * Exception thrown inside a handler, including a failed cast of the incoming map, is turned into
 * that error entry by wrapError, so it does not reach the channel.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds every message type, proxy and handler interface of the bridge; the outer class has no
 * fields, and all the nested types are static, so none of them needs an outer instance.
 */
public class PigeonMessages {
    // Builds the error payload sent back to Flutter when a native handler throws.
    private static HashMap buildErrorMap(Exception exc) {
        // A new map is built for each failure, so no two error replies share one payload object.
        HashMap errorMap = new HashMap();
        // Throwable.toString gives the class name plus the message, e.g. new
        // IllegalStateException("no route") yields "java.lang.IllegalStateException: no route";
        // with a null message it is the class name alone.
        errorMap.put("message", exc.toString());
        // getSimpleName drops the package, so the same exception yields the code
        // "IllegalStateException"; the Flutter side receives this as the error code.
        errorMap.put("code", exc.getClass().getSimpleName());
        // The details key is written with an explicit null, so the error map always holds exactly
        // three keys whatever the exception.
        errorMap.put("details", null);
        return errorMap;
    }

    /**
     * Every handler in the Native*Api interfaces calls this and puts the returned map under the
     * "error" key of its reply; it adds nothing to what buildErrorMap builds.
     */
    static HashMap wrapError(Exception exc) {
        return buildErrorMap(exc);
    }

    /**
     * Native code fills this value and sends it to Flutter through setNightMode on
     * FlutterNaviApiProxy or FlutterAppApiProxy; it has a setter and toMap but no getter and no
     * fromMap.
     */
    public static class NightModeMessage {
        /**
         * A boxed Boolean, so a value that was never set stays null and goes over the channel as
         * null rather than as false.
         */
        private Boolean isNightMode;

        public void setIsNightMode(Boolean isNightMode) {
            this.isNightMode = isNightMode;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            // The string key is what the Dart side reads; renaming the Java field leaves the data
            // sent unchanged, while changing the key does change it.
            hashMap.put("isNightMode", this.isNightMode);
            return hashMap;
        }
    }

    /**
     * Returned by NativeAppApi.getConfig and encoded by handleGetConfig with toMap, so it only
     * ever travels from native code to Flutter as a result.
     */
    public static class ConfigMessage {
        private Boolean isUnlock;

        public void setIsUnlock(Boolean isUnlock) {
            this.isUnlock = isUnlock;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            // A null isUnlock is still put, so the result map always holds the isUnlock key.
            hashMap.put("isUnlock", this.isUnlock);
            return hashMap;
        }
    }

    /**
     * Arguments of NativeAppApi.openWebView; only fromMap fills it and it has no setters, so its
     * values are whatever Flutter sent.
     */
    public static class OpenWebViewMessage {
        private String title;
        private String url;

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * Reads each key by name and casts it. A missing key leaves the field null, a value of
         * another type throws ClassCastException, and a null map throws NullPointerException;
         * handleOpenWebView turns each of these exceptions into an error reply.
         */
        static OpenWebViewMessage fromMap(HashMap hashMap) {
            OpenWebViewMessage openWebViewMessage = new OpenWebViewMessage();
            openWebViewMessage.url = (String) hashMap.get("url");
            openWebViewMessage.title = (String) hashMap.get("title");
            return openWebViewMessage;
        }
    }

    /**
     * Sent to Flutter by both FlutterNaviApiProxy.setBottomSheetState and
     * FlutterTopApiProxy.setBottomSheetState, so the same single-key map reaches two different
     * channels.
     */
    public static class BottomSheetStateMessage {
        private Boolean isOpen;

        public void setIsOpen(Boolean isOpen) {
            this.isOpen = isOpen;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isOpen", this.isOpen);
            return hashMap;
        }
    }

    /**
     * Arguments of NativeAppApi.setBottomSheetAction; both getters return nullable Boolean, so an
     * implementation has to check for null before it unboxes either one.
     */
    public static class SetBottomSheetActionMessage {
        private Boolean isOnTap;
        private Boolean isOpen;

        public Boolean getIsOnTap() {
            return this.isOnTap;
        }

        public Boolean getIsOpen() {
            return this.isOpen;
        }

        /**
         * For example, the map {isOpen: true} with no isOnTap key gives getIsOpen() == TRUE and
         * getIsOnTap() == null; the order in which the keys are read has no effect.
         */
        static SetBottomSheetActionMessage fromMap(HashMap hashMap) {
            SetBottomSheetActionMessage setBottomSheetActionMessage = new SetBottomSheetActionMessage();
            setBottomSheetActionMessage.isOpen = (Boolean) hashMap.get("isOpen");
            setBottomSheetActionMessage.isOnTap = (Boolean) hashMap.get("isOnTap");
            return setBottomSheetActionMessage;
        }
    }

    /**
     * Arguments of NativeTopApi.onPanelOpen, decoded by handleOnPanelOpen.
     */
    public static class OnPanelOpenMessage {
        private Boolean isRegistered;

        public Boolean getIsRegistered() {
            return this.isRegistered;
        }

        /**
         * If Flutter sends a value that is not a bool under isRegistered, the cast throws
         * ClassCastException and onPanelOpen is never called.
         */
        static OnPanelOpenMessage fromMap(HashMap hashMap) {
            OnPanelOpenMessage onPanelOpenMessage = new OnPanelOpenMessage();
            onPanelOpenMessage.isRegistered = (Boolean) hashMap.get("isRegistered");
            return onPanelOpenMessage;
        }
    }

    /**
     * Payload of FlutterTopApiProxy.setMyCarInfo. The two JSON fields are plain strings that this
     * class neither parses nor checks, so Flutter receives the text exactly as it was set.
     */
    public static class SetMyCarInfoMessage {
        private Boolean isLogin;
        private Boolean isTablet;
        private String myCarResponseJson;
        private String myCarSubInfoResponseJson;
        /**
         * Double values go through StandardMessageCodec as 64-bit floating point numbers; a null
         * coordinate is sent as null, not as zero.
         */
        private Double yidLat;
        private Double yidLon;
        private String yidRegion;

        public void setIsLogin(Boolean isLogin) {
            this.isLogin = isLogin;
        }

        public void setIsTablet(Boolean isTablet) {
            this.isTablet = isTablet;
        }

        public void setMyCarResponseJson(String myCarResponseJson) {
            this.myCarResponseJson = myCarResponseJson;
        }

        public void setMyCarSubInfoResponseJson(String myCarSubInfoResponseJson) {
            this.myCarSubInfoResponseJson = myCarSubInfoResponseJson;
        }

        public void setYidRegion(String yidRegion) {
            this.yidRegion = yidRegion;
        }

        public void setYidLat(Double yidLat) {
            this.yidLat = yidLat;
        }

        public void setYidLon(Double yidLon) {
            this.yidLon = yidLon;
        }

        /**
         * Every field is written even when it is null, so the map Flutter receives always holds
         * all seven keys.
         */
        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isLogin", this.isLogin);
            hashMap.put("isTablet", this.isTablet);
            hashMap.put("myCarResponseJson", this.myCarResponseJson);
            hashMap.put("myCarSubInfoResponseJson", this.myCarSubInfoResponseJson);
            hashMap.put("yidRegion", this.yidRegion);
            hashMap.put("yidLat", this.yidLat);
            hashMap.put("yidLon", this.yidLon);
            return hashMap;
        }
    }

    /**
     * Payload of FlutterNaviApiProxy.setNaviInfo; all four fields are Long, which
     * StandardMessageCodec sends as integers, and an unset field is sent as null.
     */
    public static class NaviInfoMessage {
        private Long destinationType;
        private Long distance;
        private Long routeCondition;
        private Long timeToArrive;

        public void setDistance(Long distance) {
            this.distance = distance;
        }

        public void setTimeToArrive(Long timeToArrive) {
            this.timeToArrive = timeToArrive;
        }

        public void setRouteCondition(Long routeCondition) {
            this.routeCondition = routeCondition;
        }

        public void setDestinationType(Long destinationType) {
            this.destinationType = destinationType;
        }

        /**
         * The four keys are written in a fixed order, but a HashMap keeps no order, so the Dart
         * side can only look values up by key.
         */
        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("distance", this.distance);
            hashMap.put("timeToArrive", this.timeToArrive);
            hashMap.put("routeCondition", this.routeCondition);
            hashMap.put("destinationType", this.destinationType);
            return hashMap;
        }
    }

    /**
     * Arguments of NativeTopApi.openNotifyUrl; url is the only value read from the incoming map.
     */
    public static class OpenNotifyUrlMessage {
        private String url;

        public String getUrl() {
            return this.url;
        }

        /**
         * A null or missing url is kept as null; this method does not check that the string holds
         * a URL.
         */
        static OpenNotifyUrlMessage fromMap(HashMap hashMap) {
            OpenNotifyUrlMessage openNotifyUrlMessage = new OpenNotifyUrlMessage();
            openNotifyUrlMessage.url = (String) hashMap.get("url");
            return openNotifyUrlMessage;
        }
    }

    /**
     * Arguments of NativeMyGarageApi.sendEventLog; data keeps the nested map just as the codec
     * decoded it, with no fixed key set.
     */
    public static class SendEventLogMessage {
        private HashMap data;
        private String eventName;

        public String getEventName() {
            return this.eventName;
        }

        /**
         * Returns the map stored by fromMap itself, so changes made through it also change this
         * message's data.
         */
        public HashMap getData() {
            return this.data;
        }

        /**
         * eventName and data are read on their own, so one of them can be null while the other is
         * set.
         */
        static SendEventLogMessage fromMap(HashMap hashMap) {
            SendEventLogMessage sendEventLogMessage = new SendEventLogMessage();
            sendEventLogMessage.eventName = (String) hashMap.get("eventName");
            // StandardMessageCodec decodes a Dart map as a HashMap, so this cast works for map
            // values; any other type under data throws ClassCastException and the call answers
            // with an error.
            sendEventLogMessage.data = (HashMap) hashMap.get("data");
            return sendEventLogMessage;
        }
    }

    /**
     * Payload of FlutterNaviApiProxy.setNaviRouteConditionState; it builds the same one-key map as
     * RouteConditionMessage, which is used only as a reply value for NativeNaviApi.
     */
    public static class NaviRouteConditionMessage {
        private Long routeCondition;

        public void setRouteCondition(Long routeCondition) {
            this.routeCondition = routeCondition;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("routeCondition", this.routeCondition);
            return hashMap;
        }
    }

    /**
     * Payload of FlutterTopApiProxy.setTopTopicsState; all seven values, the colour values and
     * links among them, are sent as strings that this class neither parses nor checks.
     */
    public static class SetTopTopicsStateMessage {
        private String backgroundColor;
        private String body;
        private String bodyColor;
        private String borderColor;
        private String links;
        private String title;
        private String titleColor;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setTitleColor(String titleColor) {
            this.titleColor = titleColor;
        }

        public void setBodyColor(String bodyColor) {
            this.bodyColor = bodyColor;
        }

        public void setBorderColor(String borderColor) {
            this.borderColor = borderColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setLinks(String links) {
            this.links = links;
        }

        /**
         * Null fields are written as well, so the map always has seven keys and the Dart side has
         * to handle null for any one of them.
         */
        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("title", this.title);
            hashMap.put("body", this.body);
            hashMap.put("titleColor", this.titleColor);
            hashMap.put("bodyColor", this.bodyColor);
            hashMap.put("borderColor", this.borderColor);
            hashMap.put("backgroundColor", this.backgroundColor);
            hashMap.put("links", this.links);
            return hashMap;
        }
    }

    /**
     * Payload of FlutterMyGarageApiProxy.setABState; abState is sent as an opaque string.
     */
    public static class ABStateMessage {
        private String abState;

        public void setAbState(String abState) {
            this.abState = abState;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("abState", this.abState);
            return hashMap;
        }
    }

    /**
     * Arguments of NativeAppApi.setOverlayInfo; widgetRects is a raw ArrayList, so the receiver
     * has to cast each element to whatever type the codec decoded.
     */
    public static class SetOverlayInfoMessage {
        private ArrayList widgetRects;

        /**
         * Returns the decoded list itself, not a copy; it is null when Flutter sent no widgetRects
         * key.
         */
        public ArrayList getWidgetRects() {
            return this.widgetRects;
        }

        static SetOverlayInfoMessage fromMap(HashMap hashMap) {
            SetOverlayInfoMessage setOverlayInfoMessage = new SetOverlayInfoMessage();
            // StandardMessageCodec decodes a Dart list as an ArrayList, so a list value passes
            // this cast; any other type throws ClassCastException inside the handler.
            setOverlayInfoMessage.widgetRects = (ArrayList) hashMap.get("widgetRects");
            return setOverlayInfoMessage;
        }
    }

    /**
     * Payload of FlutterNaviApiProxy.setNaviPauseState; it has the same one-key shape as
     * PauseStateMessage, which is the reply value of the pauseNavigation channel.
     */
    public static class NaviPauseStateMessage {
        private Boolean isPaused;

        public void setIsPaused(Boolean isPaused) {
            this.isPaused = isPaused;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isPaused", this.isPaused);
            return hashMap;
        }
    }

    /**
     * Argument type shared by seven NativeTopApi calls: openCampaignUrl, showEditMyCarImage,
     * showEditMyCarOil, showEditMyCarInspection, showEditMyCarInsurance,
     * showMyCarAccidentContactCall and showMyCarCoupon, all decoded with the same fromMap.
     */
    public static class ContactUrlMessage {
        private String accidentContact;
        private String url;

        public String getUrl() {
            return this.url;
        }

        public String getAccidentContact() {
            return this.accidentContact;
        }

        /**
         * Reads the same two keys for all seven calls; a call whose map lacks one of them gets
         * null for that getter instead of an error.
         */
        static ContactUrlMessage fromMap(HashMap hashMap) {
            ContactUrlMessage contactUrlMessage = new ContactUrlMessage();
            contactUrlMessage.url = (String) hashMap.get("url");
            contactUrlMessage.accidentContact = (String) hashMap.get("accidentContact");
            return contactUrlMessage;
        }
    }

    /**
     * Native-to-Flutter calls for the navigation screen. The proxy keeps only the messenger; each
     * method builds a channel, encodes its argument with toMap, sends it, and calls the caller's
     * callback with null when Dart answers.
     */
    public static class FlutterNaviApiProxy {
        /**
         * Set once in the constructor and used for every send; a proxy cannot be moved to another
         * messenger after it is built.
         */
        private final BinaryMessenger binaryMessenger;

        public FlutterNaviApiProxy(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        /**
         * The response object is ignored, so the caller learns only that Dart answered, not what
         * it answered.
         */
        private static void onSetNightModeReply(FlutterNaviApiReply<Void> flutterNaviApiReply, Object response) {
            flutterNaviApiReply.reply(null);
        }

        public void setNightMode(NightModeMessage nightModeMessage, FlutterNaviApiReply<Void> flutterNaviApiReply) {
            // A new channel per call works because the messenger routes by channel name; toMap
            // runs before send, so changes made to nightModeMessage afterwards are not sent, and a
            // null nightModeMessage throws NullPointerException to the caller.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterNaviApi.setNightMode", new StandardMessageCodec()).send(nightModeMessage.toMap(), response -> onSetNightModeReply(flutterNaviApiReply, response));
        }

        private static void onSetBottomSheetStateReply(FlutterNaviApiReply<Void> flutterNaviApiReply, Object response) {
            flutterNaviApiReply.reply(null);
        }

        /**
         * Same send-and-ignore pattern as setNightMode, carrying the one-key bottom sheet map.
         */
        public void setBottomSheetState(BottomSheetStateMessage bottomSheetStateMessage, FlutterNaviApiReply<Void> flutterNaviApiReply) {
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterNaviApi.setBottomSheetState", new StandardMessageCodec()).send(bottomSheetStateMessage.toMap(), response -> onSetBottomSheetStateReply(flutterNaviApiReply, response));
        }

        private static void onSetNaviInfoReply(FlutterNaviApiReply<Void> flutterNaviApiReply, Object response) {
            flutterNaviApiReply.reply(null);
        }

        /**
         * Sends all four navigation values at once; Flutter receives any field that was not set as
         * null.
         */
        public void setNaviInfo(NaviInfoMessage naviInfoMessage, FlutterNaviApiReply<Void> flutterNaviApiReply) {
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterNaviApi.setNaviInfo", new StandardMessageCodec()).send(naviInfoMessage.toMap(), response -> onSetNaviInfoReply(flutterNaviApiReply, response));
        }

        private static void onSetNaviRouteShownStateReply(FlutterNaviApiReply<Void> flutterNaviApiReply, Object response) {
            flutterNaviApiReply.reply(null);
        }

        /**
         * Uses NaviRouteShownStateMessage, the outgoing counterpart of RouteShownStateMessage;
         * both write the single key isRouteShown.
         */
        public void setNaviRouteShownState(NaviRouteShownStateMessage naviRouteShownStateMessage, FlutterNaviApiReply<Void> flutterNaviApiReply) {
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterNaviApi.setNaviRouteShownState", new StandardMessageCodec()).send(naviRouteShownStateMessage.toMap(), response -> onSetNaviRouteShownStateReply(flutterNaviApiReply, response));
        }

        private static void onSetNaviPauseStateReply(FlutterNaviApiReply<Void> flutterNaviApiReply, Object response) {
            flutterNaviApiReply.reply(null);
        }

        /**
         * NaviPauseStateMessage and PauseStateMessage both produce {isPaused: value}; this is the
         * one that pushes the state to Flutter unasked.
         */
        public void setNaviPauseState(NaviPauseStateMessage naviPauseStateMessage, FlutterNaviApiReply<Void> flutterNaviApiReply) {
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterNaviApi.setNaviPauseState", new StandardMessageCodec()).send(naviPauseStateMessage.toMap(), response -> onSetNaviPauseStateReply(flutterNaviApiReply, response));
        }

        private static void onSetNaviRouteConditionStateReply(FlutterNaviApiReply<Void> flutterNaviApiReply, Object response) {
            flutterNaviApiReply.reply(null);
        }

        /**
         * The channel name ends in setNaviRouteConditionState while the payload class is
         * NaviRouteConditionMessage; only the channel string decides which Dart handler runs.
         */
        public void setNaviRouteConditionState(NaviRouteConditionMessage naviRouteConditionMessage, FlutterNaviApiReply<Void> flutterNaviApiReply) {
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterNaviApi.setNaviRouteConditionState", new StandardMessageCodec()).send(naviRouteConditionMessage.toMap(), response -> onSetNaviRouteConditionStateReply(flutterNaviApiReply, response));
        }

        /**
         * The callback type of every method in this proxy; since T is Void in each use, it is
         * always called with null.
         */
        public interface FlutterNaviApiReply<T> {
            void reply(T t);
        }
    }

    /**
     * Works like FlutterNaviApiProxy but uses the FlutterAppApi channel prefix and has one call,
     * so its setNightMode reaches a different Dart handler from the navigation proxy's one.
     */
    public static class FlutterAppApiProxy {
        private final BinaryMessenger binaryMessenger;

        public FlutterAppApiProxy(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        /**
         * As in the other proxies, Dart's response is dropped and the callback gets null.
         */
        private static void onSetNightModeReply(FlutterAppApiReply<Void> flutterAppApiReply, Object response) {
            flutterAppApiReply.reply(null);
        }

        public void setNightMode(NightModeMessage nightModeMessage, FlutterAppApiReply<Void> flutterAppApiReply) {
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterAppApi.setNightMode", new StandardMessageCodec()).send(nightModeMessage.toMap(), response -> onSetNightModeReply(flutterAppApiReply, response));
        }

        /**
         * Callback type for this proxy alone; it is a separate interface from FlutterNaviApiReply,
         * so the two cannot be swapped for each other.
         */
        public interface FlutterAppApiReply<T> {
            void reply(T t);
        }
    }

    /**
     * Handlers for calls from Flutter. The channel names use the "NativeNaviApi" prefix, and each
     * must match the string used on the Flutter side.
     */
    public interface NativeNaviApi {
        /**
         * Served by the debugStartGuidanceSimulation channel; it takes no arguments, and on
         * success Flutter gets a null result.
         */
        void debugStartGuidanceSimulation();

        /**
         * Serves the pauseNavigation channel, whose reply carries this return value as the result
         * map; the interface has no separate pause method, and returning null makes the reply an
         * error with the code NullPointerException.
         */
        PauseStateMessage getPauseState();

        /**
         * Serves the changeRouteCondition channel; the incoming message is never read, so Flutter
         * cannot pass a new condition through it, and the reply is this return value's map.
         */
        RouteConditionMessage getRouteCondition();

        /**
         * Serves the showRoute channel; its return value becomes {result: {isRouteShown: value}}.
         */
        RouteShownStateMessage getRouteShownState();

        /**
         * Served by the showHighwayMap channel; a thrown Exception is reported to Flutter rather
         * than crashing the handler.
         */
        void showHighwayMap();

        /**
         * Served by the stopNavigation channel, with a null result on success.
         */
        void stopNavigation();

        /**
         * Binds all six NativeNaviApi channels to the messenger, one handler for each name. With a
         * null implementation each handler is removed instead. Registration is keyed by channel
         * name, so a later call replaces the handlers set by an earlier one, and the order of the
         * six blocks has no effect.
         */
        static void setUp(BinaryMessenger binaryMessenger, NativeNaviApi nativeNaviApi) {
            // The channel object is needed only to register the handler; once registered, the
            // messenger keeps the handler under this name.
            BasicMessageChannel<Object> stopNavigationChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeNaviApi.stopNavigation", new StandardMessageCodec());
            // The null check runs once per channel, so a null implementation removes all six
            // handlers, not just some of them.
            if (nativeNaviApi != null) {
                stopNavigationChannel.setMessageHandler((message, reply) -> handleStopNavigation(nativeNaviApi, message, reply));
            } else {
                stopNavigationChannel.setMessageHandler(null);
            }
            // Flutter's pauseNavigation call runs getPauseState; the channel name and the
            // interface method differ, and only the string here has to match the Dart side.
            BasicMessageChannel<Object> pauseNavigationChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeNaviApi.pauseNavigation", new StandardMessageCodec());
            if (nativeNaviApi != null) {
                pauseNavigationChannel.setMessageHandler((message, reply) -> handlePauseNavigation(nativeNaviApi, message, reply));
            } else {
                pauseNavigationChannel.setMessageHandler(null);
            }
            // The showRoute channel is served by getRouteShownState, so the state Flutter gets
            // back is whatever that method returns.
            BasicMessageChannel<Object> showRouteChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeNaviApi.showRoute", new StandardMessageCodec());
            if (nativeNaviApi != null) {
                showRouteChannel.setMessageHandler((message, reply) -> handleShowRoute(nativeNaviApi, message, reply));
            } else {
                showRouteChannel.setMessageHandler(null);
            }
            // The changeRouteCondition channel is served by getRouteCondition; the message
            // argument passed to the handler is not used.
            BasicMessageChannel<Object> changeRouteConditionChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeNaviApi.changeRouteCondition", new StandardMessageCodec());
            if (nativeNaviApi != null) {
                changeRouteConditionChannel.setMessageHandler((message, reply) -> handleChangeRouteCondition(nativeNaviApi, message, reply));
            } else {
                changeRouteConditionChannel.setMessageHandler(null);
            }
            // The showHighwayMap channel maps directly to showHighwayMap with no argument
            // decoding.
            BasicMessageChannel<Object> showHighwayMapChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeNaviApi.showHighwayMap", new StandardMessageCodec());
            if (nativeNaviApi != null) {
                showHighwayMapChannel.setMessageHandler((message, reply) -> handleShowHighwayMap(nativeNaviApi, message, reply));
            } else {
                showHighwayMapChannel.setMessageHandler(null);
            }
            // The debug simulation channel is registered the same way as the others, so it is live
            // whenever a non-null implementation is passed in.
            BasicMessageChannel<Object> debugStartGuidanceSimulationChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeNaviApi.debugStartGuidanceSimulation", new StandardMessageCodec());
            if (nativeNaviApi != null) {
                debugStartGuidanceSimulationChannel.setMessageHandler((message, reply) -> handleDebugStartGuidanceSimulation(nativeNaviApi, message, reply));
            } else {
                debugStartGuidanceSimulationChannel.setMessageHandler(null);
            }
        }

        /**
         * Pattern shared by every void handler: the message is ignored, the method runs, and the
         * reply holds "result" on success or "error" alone on failure. reply.reply sits outside
         * the try, so an Exception still yields exactly one answer; an Error is not caught, and
         * then no reply is sent.
         */
        private static void handleStopNavigation(NativeNaviApi nativeNaviApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeNaviApi.stopNavigation();
                // On success the result key holds null, so success and failure are told apart by
                // which key the map holds, not by its value.
                hashMap.put("result", null);
            } catch (Exception e) {
                // When an exception is thrown the map holds only the error entry, with no result
                // key.
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Answers with the state as a nested map, e.g. {result: {isPaused: true}} when
         * getPauseState returns a message whose isPaused was set to true.
         */
        private static void handlePauseNavigation(NativeNaviApi nativeNaviApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                // getPauseState and toMap are in the same try, so a null return throws
                // NullPointerException, which is caught and sent as the error.
                hashMap.put("result", nativeNaviApi.getPauseState().toMap());
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Answers the showRoute channel with {result: {isRouteShown: value}} taken from
         * getRouteShownState.
         */
        private static void handleShowRoute(NativeNaviApi nativeNaviApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                hashMap.put("result", nativeNaviApi.getRouteShownState().toMap());
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Answers the changeRouteCondition channel with {result: {routeCondition: value}}, where
         * the value is a Long or null.
         */
        private static void handleChangeRouteCondition(NativeNaviApi nativeNaviApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                hashMap.put("result", nativeNaviApi.getRouteCondition().toMap());
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler for showHighwayMap; same result and error rules as handleStopNavigation.
         */
        private static void handleShowHighwayMap(NativeNaviApi nativeNaviApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeNaviApi.showHighwayMap();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler for the debug simulation channel; a failure is reported to Flutter like any
         * other call.
         */
        private static void handleDebugStartGuidanceSimulation(NativeNaviApi nativeNaviApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeNaviApi.debugStartGuidanceSimulation();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }
    }

    /**
     * Reply value for the pauseNavigation channel, built by the NativeNaviApi implementation and
     * encoded by handlePauseNavigation.
     */
    public static class PauseStateMessage {
        private Boolean isPaused;

        public void setIsPaused(Boolean isPaused) {
            this.isPaused = isPaused;
        }

        /**
         * Builds {isPaused: value}; a value that was never set is sent as null.
         */
        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isPaused", this.isPaused);
            return hashMap;
        }
    }

    /**
     * Reply value for the changeRouteCondition channel; routeCondition is a Long passed through as
     * it is.
     */
    public static class RouteConditionMessage {
        private Long routeCondition;

        public void setRouteCondition(Long routeCondition) {
            this.routeCondition = routeCondition;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("routeCondition", this.routeCondition);
            return hashMap;
        }
    }

    /**
     * Reply value for the showRoute channel, written under the key isRouteShown.
     */
    public static class RouteShownStateMessage {
        private Boolean isRouteShown;

        public void setIsRouteShown(Boolean isRouteShown) {
            this.isRouteShown = isRouteShown;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isRouteShown", this.isRouteShown);
            return hashMap;
        }
    }

    /**
     * Flutter-to-native calls for app-level actions: getConfig answers with a value, openWebView,
     * setBottomSheetAction and setOverlayInfo decode arguments from the incoming map, and
     * popViewController takes nothing. The static setUp binds each one to a channel under the
     * NativeAppApi prefix.
     */
    public interface NativeAppApi {
        /**
         * Its return value is the whole result of the getConfig channel; it must not be null,
         * since toMap is called on it at once.
         */
        ConfigMessage getConfig();

        /**
         * Receives only url and title; any other keys Flutter sends are dropped by fromMap.
         */
        void openWebView(OpenWebViewMessage openWebViewMessage);

        void popViewController();

        /**
         * Both flags arrive as nullable Boolean, so the implementation sees null for any key
         * Flutter left out.
         */
        void setBottomSheetAction(SetBottomSheetActionMessage setBottomSheetActionMessage);

        /**
         * The rect list comes as an untyped ArrayList, so the implementation has to cast each
         * element itself.
         */
        void setOverlayInfo(SetOverlayInfoMessage setOverlayInfoMessage);

        /**
         * Registers all five NativeAppApi channels, or clears them when nativeAppApi is null; as
         * with the other setUp methods, calling it again replaces the earlier handlers for these
         * names.
         */
        static void setUp(BinaryMessenger binaryMessenger, NativeAppApi nativeAppApi) {
            // The getConfig channel carries no arguments in; it only answers with the config map.
            BasicMessageChannel<Object> getConfigChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeAppApi.getConfig", new StandardMessageCodec());
            if (nativeAppApi != null) {
                getConfigChannel.setMessageHandler((message, reply) -> handleGetConfig(nativeAppApi, message, reply));
            } else {
                getConfigChannel.setMessageHandler(null);
            }
            // The setOverlayInfo channel decodes its message as a map holding widgetRects.
            BasicMessageChannel<Object> setOverlayInfoChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeAppApi.setOverlayInfo", new StandardMessageCodec());
            if (nativeAppApi != null) {
                setOverlayInfoChannel.setMessageHandler((message, reply) -> handleSetOverlayInfo(nativeAppApi, message, reply));
            } else {
                setOverlayInfoChannel.setMessageHandler(null);
            }
            // The setBottomSheetAction channel decodes its message as a map holding isOpen and
            // isOnTap.
            BasicMessageChannel<Object> setBottomSheetActionChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeAppApi.setBottomSheetAction", new StandardMessageCodec());
            if (nativeAppApi != null) {
                setBottomSheetActionChannel.setMessageHandler((message, reply) -> handleSetBottomSheetAction(nativeAppApi, message, reply));
            } else {
                setBottomSheetActionChannel.setMessageHandler(null);
            }
            // The openWebView channel decodes its message as a map holding url and title.
            BasicMessageChannel<Object> openWebViewChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeAppApi.openWebView", new StandardMessageCodec());
            if (nativeAppApi != null) {
                openWebViewChannel.setMessageHandler((message, reply) -> handleOpenWebView(nativeAppApi, message, reply));
            } else {
                openWebViewChannel.setMessageHandler(null);
            }
            // The popViewController channel ignores its message.
            BasicMessageChannel<Object> popViewControllerChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeAppApi.popViewController", new StandardMessageCodec());
            if (nativeAppApi != null) {
                popViewControllerChannel.setMessageHandler((message, reply) -> handlePopViewController(nativeAppApi, message, reply));
            } else {
                popViewControllerChannel.setMessageHandler(null);
            }
        }

        /**
         * For example, if getConfig returns a message with isUnlock set to false, Flutter receives
         * {result: {isUnlock: false}}.
         */
        private static void handleGetConfig(NativeAppApi nativeAppApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                hashMap.put("result", nativeAppApi.getConfig().toMap());
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Casts the whole incoming message to HashMap before decoding it; a null or non-map
         * message fails there, setOverlayInfo is not called, and the error goes back instead.
         */
        private static void handleSetOverlayInfo(NativeAppApi nativeAppApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeAppApi.setOverlayInfo(SetOverlayInfoMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * The fromMap cast and the setBottomSheetAction call share one try, so a decoding failure
         * and a failure in the implementation both come back to Flutter the same way.
         */
        private static void handleSetBottomSheetAction(NativeAppApi nativeAppApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeAppApi.setBottomSheetAction(SetBottomSheetActionMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes the url and title, then calls openWebView; a thrown exception becomes an error
         * and no result key is sent.
         */
        private static void handleOpenWebView(NativeAppApi nativeAppApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeAppApi.openWebView(OpenWebViewMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler with no argument; the message Flutter sends is ignored.
         */
        private static void handlePopViewController(NativeAppApi nativeAppApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeAppApi.popViewController();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }
    }

    /**
     * Payload of FlutterNaviApiProxy.setNaviRouteShownState; it builds the same map shape as
     * RouteShownStateMessage but is a separate class for the outgoing direction.
     */
    public static class NaviRouteShownStateMessage {
        private Boolean isRouteShown;

        public void setIsRouteShown(Boolean isRouteShown) {
            this.isRouteShown = isRouteShown;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isRouteShown", this.isRouteShown);
            return hashMap;
        }
    }

    /**
     * Flutter-to-native calls for the garage screen: four of them decode an argument map and two
     * take none, and each is bound by setUp to a channel under the NativeMyGarageApi prefix.
     */
    public interface NativeMyGarageApi {
        /**
         * Uses MyGarageClickLogMessage, which has the same sec, slk and pos keys as the Top
         * screen's ClickLogMessage but is a separate type.
         */
        void sendClickLog(MyGarageClickLogMessage myGarageClickLogMessage);

        /**
         * The event's data map is passed through without being checked, so the implementation has
         * to handle whatever keys arrive.
         */
        void sendEventLog(SendEventLogMessage sendEventLogMessage);

        void showDriveLog();

        /**
         * Takes MyGarageContactUrlMessage, not ContactUrlMessage, even though both decode the same
         * url and accidentContact keys.
         */
        void showMyCarAccidentContactCall(MyGarageContactUrlMessage myGarageContactUrlMessage);

        void showSettings();

        /**
         * isNeedLogin comes as a nullable Boolean, so the implementation has to decide what a
         * missing flag means.
         */
        void showWebView(ShowWebViewMessage showWebViewMessage);

        /**
         * Registers the six NativeMyGarageApi channels, or removes them when nativeMyGarageApi is
         * null.
         */
        static void setUp(BinaryMessenger binaryMessenger, NativeMyGarageApi nativeMyGarageApi) {
            // The showWebView channel decodes url, isNeedLogin and title.
            BasicMessageChannel<Object> showWebViewChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeMyGarageApi.showWebView", new StandardMessageCodec());
            if (nativeMyGarageApi != null) {
                showWebViewChannel.setMessageHandler((message, reply) -> handleShowWebView(nativeMyGarageApi, message, reply));
            } else {
                showWebViewChannel.setMessageHandler(null);
            }
            // This channel name has a different prefix from NativeTopApi's
            // showMyCarAccidentContactCall, so the two calls reach different implementations.
            BasicMessageChannel<Object> showMyCarAccidentContactCallChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeMyGarageApi.showMyCarAccidentContactCall", new StandardMessageCodec());
            if (nativeMyGarageApi != null) {
                showMyCarAccidentContactCallChannel.setMessageHandler((message, reply) -> handleShowMyCarAccidentContactCall(nativeMyGarageApi, message, reply));
            } else {
                showMyCarAccidentContactCallChannel.setMessageHandler(null);
            }
            // The showDriveLog channel ignores its message.
            BasicMessageChannel<Object> showDriveLogChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeMyGarageApi.showDriveLog", new StandardMessageCodec());
            if (nativeMyGarageApi != null) {
                showDriveLogChannel.setMessageHandler((message, reply) -> handleShowDriveLog(nativeMyGarageApi, message, reply));
            } else {
                showDriveLogChannel.setMessageHandler(null);
            }
            // The showSettings channel ignores its message.
            BasicMessageChannel<Object> showSettingsChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeMyGarageApi.showSettings", new StandardMessageCodec());
            if (nativeMyGarageApi != null) {
                showSettingsChannel.setMessageHandler((message, reply) -> handleShowSettings(nativeMyGarageApi, message, reply));
            } else {
                showSettingsChannel.setMessageHandler(null);
            }
            // The garage's sendClickLog channel; it is separate from NativeTopApi's channel of the
            // same method name.
            BasicMessageChannel<Object> sendClickLogChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeMyGarageApi.sendClickLog", new StandardMessageCodec());
            if (nativeMyGarageApi != null) {
                sendClickLogChannel.setMessageHandler((message, reply) -> handleSendClickLog(nativeMyGarageApi, message, reply));
            } else {
                sendClickLogChannel.setMessageHandler(null);
            }
            // The sendEventLog channel decodes eventName and a nested data map.
            BasicMessageChannel<Object> sendEventLogChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeMyGarageApi.sendEventLog", new StandardMessageCodec());
            if (nativeMyGarageApi != null) {
                sendEventLogChannel.setMessageHandler((message, reply) -> handleSendEventLog(nativeMyGarageApi, message, reply));
            } else {
                sendEventLogChannel.setMessageHandler(null);
            }
        }

        /**
         * Decodes a ShowWebViewMessage and calls showWebView; a cast failure on any of the three
         * keys is reported as an error before the implementation runs.
         */
        private static void handleShowWebView(NativeMyGarageApi nativeMyGarageApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeMyGarageApi.showWebView(ShowWebViewMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes url and accidentContact through MyGarageContactUrlMessage.fromMap and passes
         * them on.
         */
        private static void handleShowMyCarAccidentContactCall(NativeMyGarageApi nativeMyGarageApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeMyGarageApi.showMyCarAccidentContactCall(MyGarageContactUrlMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler with no argument.
         */
        private static void handleShowDriveLog(NativeMyGarageApi nativeMyGarageApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeMyGarageApi.showDriveLog();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler with no argument.
         */
        private static void handleShowSettings(NativeMyGarageApi nativeMyGarageApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeMyGarageApi.showSettings();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes sec, slk and pos as strings; a non-string value under any of them makes the call
         * fail with ClassCastException.
         */
        private static void handleSendClickLog(NativeMyGarageApi nativeMyGarageApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeMyGarageApi.sendClickLog(MyGarageClickLogMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes eventName and the data map; a null data entry is allowed and reaches
         * sendEventLog as null.
         */
        private static void handleSendEventLog(NativeMyGarageApi nativeMyGarageApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeMyGarageApi.sendEventLog(SendEventLogMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }
    }

    /**
     * Payload of FlutterTopApiProxy.setStagingState, written under the key isStaging.
     */
    public static class StagingStateMessage {
        private Boolean isStaging;

        public void setIsStaging(Boolean isStaging) {
            this.isStaging = isStaging;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isStaging", this.isStaging);
            return hashMap;
        }
    }

    /**
     * Payload of FlutterMyGarageApiProxy.setStagingState; it has the same single key as
     * StagingStateMessage but is a separate type for the garage proxy.
     */
    public static class MyGarageStagingMessage {
        private Boolean isStaging;

        public void setIsStaging(Boolean isStaging) {
            this.isStaging = isStaging;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isStaging", this.isStaging);
            return hashMap;
        }
    }

    /**
     * Arguments of NativeMyGarageApi.sendClickLog; the three fields are strings read straight from
     * the incoming map.
     */
    public static class MyGarageClickLogMessage {
        private String pos;
        private String sec;
        private String slk;

        public String getSec() {
            return this.sec;
        }

        public String getSlk() {
            return this.slk;
        }

        public String getPos() {
            return this.pos;
        }

        /**
         * A key that is absent gives null for its getter; the three reads are independent, so a
         * partial map still decodes.
         */
        static MyGarageClickLogMessage fromMap(HashMap hashMap) {
            MyGarageClickLogMessage myGarageClickLogMessage = new MyGarageClickLogMessage();
            myGarageClickLogMessage.sec = (String) hashMap.get("sec");
            myGarageClickLogMessage.slk = (String) hashMap.get("slk");
            myGarageClickLogMessage.pos = (String) hashMap.get("pos");
            return myGarageClickLogMessage;
        }
    }

    /**
     * Arguments of NativeMyGarageApi.showWebView, decoded only by fromMap and read through
     * getters.
     */
    public static class ShowWebViewMessage {
        private Boolean isNeedLogin;
        private String title;
        private String url;

        public Boolean getIsNeedLogin() {
            return this.isNeedLogin;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * Example: {url: "u", title: "t"} with no isNeedLogin key gives getIsNeedLogin() == null
         * rather than false.
         */
        static ShowWebViewMessage fromMap(HashMap hashMap) {
            ShowWebViewMessage showWebViewMessage = new ShowWebViewMessage();
            showWebViewMessage.url = (String) hashMap.get("url");
            showWebViewMessage.isNeedLogin = (Boolean) hashMap.get("isNeedLogin");
            showWebViewMessage.title = (String) hashMap.get("title");
            return showWebViewMessage;
        }
    }

    /**
     * Native-to-Flutter calls for the garage screen, using the same per-call channel and
     * null-reply pattern as the other proxies under the FlutterMyGarageApi prefix.
     */
    public static class FlutterMyGarageApiProxy {
        private final BinaryMessenger binaryMessenger;

        public FlutterMyGarageApiProxy(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        /**
         * The initialize reply is dropped, so the callback only shows that Dart handled the
         * message.
         */
        private static void onInitializeReply(FlutterMyGarageApiReply<Void> flutterMyGarageApiReply, Object response) {
            flutterMyGarageApiReply.reply(null);
        }

        public void initialize(MyGarageInitializeMessage myGarageInitializeMessage, FlutterMyGarageApiReply<Void> flutterMyGarageApiReply) {
            // Sends the five initialization values at once; unset fields go as null.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterMyGarageApi.initialize", new StandardMessageCodec()).send(myGarageInitializeMessage.toMap(), response -> onInitializeReply(flutterMyGarageApiReply, response));
        }

        private static void onResumeReply(FlutterMyGarageApiReply<Void> flutterMyGarageApiReply, Object response) {
            flutterMyGarageApiReply.reply(null);
        }

        public void onResume(FlutterMyGarageApiReply<Void> flutterMyGarageApiReply) {
            // Sends a null message because the call has no arguments; StandardMessageCodec encodes
            // null as a null value, so no map is built.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterMyGarageApi.onResume", new StandardMessageCodec()).send(null, response -> onResumeReply(flutterMyGarageApiReply, response));
        }

        private static void onSetABStateReply(FlutterMyGarageApiReply<Void> flutterMyGarageApiReply, Object response) {
            flutterMyGarageApiReply.reply(null);
        }

        public void setABState(ABStateMessage aBStateMessage, FlutterMyGarageApiReply<Void> flutterMyGarageApiReply) {
            // Sends the string the caller set as abState; a null aBStateMessage throws
            // NullPointerException before anything is sent.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterMyGarageApi.setABState", new StandardMessageCodec()).send(aBStateMessage.toMap(), response -> onSetABStateReply(flutterMyGarageApiReply, response));
        }

        private static void onSetStagingStateReply(FlutterMyGarageApiReply<Void> flutterMyGarageApiReply, Object response) {
            flutterMyGarageApiReply.reply(null);
        }

        public void setStagingState(MyGarageStagingMessage myGarageStagingMessage, FlutterMyGarageApiReply<Void> flutterMyGarageApiReply) {
            // Uses MyGarageStagingMessage, so the map sent is {isStaging: value}.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterMyGarageApi.setStagingState", new StandardMessageCodec()).send(myGarageStagingMessage.toMap(), response -> onSetStagingStateReply(flutterMyGarageApiReply, response));
        }

        /**
         * Callback type for the garage proxy; it is always called with null.
         */
        public interface FlutterMyGarageApiReply<T> {
            void reply(T t);
        }
    }

    /**
     * Payload of FlutterTopApiProxy.setRegisterHomeFlag, written under the key isRegisteredHome.
     */
    public static class RegisterHomeFlagMessage {
        private Boolean isRegisteredHome;

        public void setIsRegisteredHome(Boolean isRegisteredHome) {
            this.isRegisteredHome = isRegisteredHome;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isRegisteredHome", this.isRegisteredHome);
            return hashMap;
        }
    }

    /**
     * Used in both directions through toMap: pushed by FlutterTopApiProxy.setParkingState and
     * returned by NativeTopApi.getParkingState as a reply, so both paths send {isParking: value}.
     */
    public static class ParkingStateMessage {
        private Boolean isParking;

        public void setIsParking(Boolean isParking) {
            this.isParking = isParking;
        }

        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isParking", this.isParking);
            return hashMap;
        }
    }

    /**
     * Arguments of NativeTopApi.sendClickLog; it decodes the same keys as MyGarageClickLogMessage.
     */
    public static class ClickLogMessage {
        private String pos;
        private String sec;
        private String slk;

        public String getSec() {
            return this.sec;
        }

        public String getSlk() {
            return this.slk;
        }

        public String getPos() {
            return this.pos;
        }

        /**
         * The casts to String fail for values of any other type, and handleSendClickLog turns that
         * into an error reply.
         */
        static ClickLogMessage fromMap(HashMap hashMap) {
            ClickLogMessage clickLogMessage = new ClickLogMessage();
            clickLogMessage.sec = (String) hashMap.get("sec");
            clickLogMessage.slk = (String) hashMap.get("slk");
            clickLogMessage.pos = (String) hashMap.get("pos");
            return clickLogMessage;
        }
    }

    /**
     * Payload of FlutterMyGarageApiProxy.initialize; three of its fields are JSON text that this
     * class carries without parsing.
     */
    public static class MyGarageInitializeMessage {
        private String driveLogJson;
        private Boolean isLogin;
        private Boolean isTablet;
        private String myCarResponseJson;
        private String resaleResponseJson;

        public void setIsLogin(Boolean isLogin) {
            this.isLogin = isLogin;
        }

        public void setIsTablet(Boolean isTablet) {
            this.isTablet = isTablet;
        }

        public void setMyCarResponseJson(String myCarResponseJson) {
            this.myCarResponseJson = myCarResponseJson;
        }

        public void setDriveLogJson(String driveLogJson) {
            this.driveLogJson = driveLogJson;
        }

        public void setResaleResponseJson(String resaleResponseJson) {
            this.resaleResponseJson = resaleResponseJson;
        }

        /**
         * All five keys are always present in the map, with null for any field that was not set.
         */
        HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("isLogin", this.isLogin);
            hashMap.put("isTablet", this.isTablet);
            hashMap.put("myCarResponseJson", this.myCarResponseJson);
            hashMap.put("driveLogJson", this.driveLogJson);
            hashMap.put("resaleResponseJson", this.resaleResponseJson);
            return hashMap;
        }
    }

    /**
     * Arguments of NativeMyGarageApi.showMyCarAccidentContactCall; it decodes the same two keys as
     * ContactUrlMessage.
     */
    public static class MyGarageContactUrlMessage {
        private String accidentContact;
        private String url;

        public String getUrl() {
            return this.url;
        }

        public String getAccidentContact() {
            return this.accidentContact;
        }

        /**
         * A missing accidentContact key gives null, which the implementation has to handle before
         * it uses the value.
         */
        static MyGarageContactUrlMessage fromMap(HashMap hashMap) {
            MyGarageContactUrlMessage myGarageContactUrlMessage = new MyGarageContactUrlMessage();
            myGarageContactUrlMessage.url = (String) hashMap.get("url");
            myGarageContactUrlMessage.accidentContact = (String) hashMap.get("accidentContact");
            return myGarageContactUrlMessage;
        }
    }

    /**
     * Flutter-to-native calls for the top screen: getParkingState answers with a value, and each
     * of the other sixteen methods answers only with a null result or an error. The static setUp
     * binds all seventeen to channels under the NativeTopApi prefix.
     */
    public interface NativeTopApi {
        /**
         * Serves the parkingState channel; the returned message's map becomes the result, and a
         * null return becomes a NullPointerException error.
         */
        ParkingStateMessage getParkingState();

        void onPanelBeginOpen();

        void onPanelClose();

        /**
         * The only panel callback that takes an argument, the isRegistered flag.
         */
        void onPanelOpen(OnPanelOpenMessage onPanelOpenMessage);

        /**
         * Uses ContactUrlMessage as its argument even though the call opens a campaign page; only
         * url and accidentContact are decoded.
         */
        void openCampaignUrl(ContactUrlMessage contactUrlMessage);

        void openNotifyUrl(OpenNotifyUrlMessage openNotifyUrlMessage);

        void openOrbisDescriptionScreen();

        void registerMyCar();

        void sendClickLog(ClickLogMessage clickLogMessage);

        void showEditMyCarImage(ContactUrlMessage contactUrlMessage);

        void showEditMyCarInspection(ContactUrlMessage contactUrlMessage);

        void showEditMyCarInsurance(ContactUrlMessage contactUrlMessage);

        void showEditMyCarOil(ContactUrlMessage contactUrlMessage);

        void showMyCarAccidentContactCall(ContactUrlMessage contactUrlMessage);

        void showMyCarCoupon(ContactUrlMessage contactUrlMessage);

        void showMyCarRegisterPage();

        void showMyGarage();

        /**
         * Registers all seventeen NativeTopApi channels, or removes every one of them when
         * nativeTopApi is null; each block is independent, so their order has no effect.
         */
        static void setUp(BinaryMessenger binaryMessenger, NativeTopApi nativeTopApi) {
            // The channel name is parkingState while the method is getParkingState; the string
            // here is what Flutter must call.
            BasicMessageChannel<Object> parkingStateChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.parkingState", new StandardMessageCodec());
            if (nativeTopApi != null) {
                parkingStateChannel.setMessageHandler((message, reply) -> handleGetParkingState(nativeTopApi, message, reply));
            } else {
                parkingStateChannel.setMessageHandler(null);
            }
            // The openOrbisDescriptionScreen channel ignores its message.
            BasicMessageChannel<Object> openOrbisDescriptionScreenChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.openOrbisDescriptionScreen", new StandardMessageCodec());
            if (nativeTopApi != null) {
                openOrbisDescriptionScreenChannel.setMessageHandler((message, reply) -> handleOpenOrbisDescriptionScreen(nativeTopApi, message, reply));
            } else {
                openOrbisDescriptionScreenChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> registerMyCarChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.registerMyCar", new StandardMessageCodec());
            if (nativeTopApi != null) {
                registerMyCarChannel.setMessageHandler((message, reply) -> handleRegisterMyCar(nativeTopApi, message, reply));
            } else {
                registerMyCarChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> showMyCarRegisterPageChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.showMyCarRegisterPage", new StandardMessageCodec());
            if (nativeTopApi != null) {
                showMyCarRegisterPageChannel.setMessageHandler((message, reply) -> handleShowMyCarRegisterPage(nativeTopApi, message, reply));
            } else {
                showMyCarRegisterPageChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> showMyGarageChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.showMyGarage", new StandardMessageCodec());
            if (nativeTopApi != null) {
                showMyGarageChannel.setMessageHandler((message, reply) -> handleShowMyGarage(nativeTopApi, message, reply));
            } else {
                showMyGarageChannel.setMessageHandler(null);
            }
            // The four showEditMyCar channels that follow all decode their message as
            // ContactUrlMessage.
            BasicMessageChannel<Object> showEditMyCarImageChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.showEditMyCarImage", new StandardMessageCodec());
            if (nativeTopApi != null) {
                showEditMyCarImageChannel.setMessageHandler((message, reply) -> handleShowEditMyCarImage(nativeTopApi, message, reply));
            } else {
                showEditMyCarImageChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> showEditMyCarOilChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.showEditMyCarOil", new StandardMessageCodec());
            if (nativeTopApi != null) {
                showEditMyCarOilChannel.setMessageHandler((message, reply) -> handleShowEditMyCarOil(nativeTopApi, message, reply));
            } else {
                showEditMyCarOilChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> showEditMyCarInspectionChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.showEditMyCarInspection", new StandardMessageCodec());
            if (nativeTopApi != null) {
                showEditMyCarInspectionChannel.setMessageHandler((message, reply) -> handleShowEditMyCarInspection(nativeTopApi, message, reply));
            } else {
                showEditMyCarInspectionChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> showEditMyCarInsuranceChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.showEditMyCarInsurance", new StandardMessageCodec());
            if (nativeTopApi != null) {
                showEditMyCarInsuranceChannel.setMessageHandler((message, reply) -> handleShowEditMyCarInsurance(nativeTopApi, message, reply));
            } else {
                showEditMyCarInsuranceChannel.setMessageHandler(null);
            }
            // This showMyCarAccidentContactCall channel carries the NativeTopApi prefix, so it is
            // separate from the garage channel of the same method name.
            BasicMessageChannel<Object> showMyCarAccidentContactCallChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.showMyCarAccidentContactCall", new StandardMessageCodec());
            if (nativeTopApi != null) {
                showMyCarAccidentContactCallChannel.setMessageHandler((message, reply) -> handleShowMyCarAccidentContactCall(nativeTopApi, message, reply));
            } else {
                showMyCarAccidentContactCallChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> showMyCarCouponChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.showMyCarCoupon", new StandardMessageCodec());
            if (nativeTopApi != null) {
                showMyCarCouponChannel.setMessageHandler((message, reply) -> handleShowMyCarCoupon(nativeTopApi, message, reply));
            } else {
                showMyCarCouponChannel.setMessageHandler(null);
            }
            // openCampaignUrl also decodes a ContactUrlMessage, with url and accidentContact read
            // from the incoming map.
            BasicMessageChannel<Object> openCampaignUrlChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.openCampaignUrl", new StandardMessageCodec());
            if (nativeTopApi != null) {
                openCampaignUrlChannel.setMessageHandler((message, reply) -> handleOpenCampaignUrl(nativeTopApi, message, reply));
            } else {
                openCampaignUrlChannel.setMessageHandler(null);
            }
            // The three panel channels are registered separately; only onPanelOpen decodes an
            // argument.
            BasicMessageChannel<Object> onPanelBeginOpenChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.onPanelBeginOpen", new StandardMessageCodec());
            if (nativeTopApi != null) {
                onPanelBeginOpenChannel.setMessageHandler((message, reply) -> handleOnPanelBeginOpen(nativeTopApi, message, reply));
            } else {
                onPanelBeginOpenChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> onPanelOpenChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.onPanelOpen", new StandardMessageCodec());
            if (nativeTopApi != null) {
                onPanelOpenChannel.setMessageHandler((message, reply) -> handleOnPanelOpen(nativeTopApi, message, reply));
            } else {
                onPanelOpenChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> onPanelCloseChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.onPanelClose", new StandardMessageCodec());
            if (nativeTopApi != null) {
                onPanelCloseChannel.setMessageHandler((message, reply) -> handleOnPanelClose(nativeTopApi, message, reply));
            } else {
                onPanelCloseChannel.setMessageHandler(null);
            }
            // The top screen's sendClickLog channel decodes a ClickLogMessage.
            BasicMessageChannel<Object> sendClickLogChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.sendClickLog", new StandardMessageCodec());
            if (nativeTopApi != null) {
                sendClickLogChannel.setMessageHandler((message, reply) -> handleSendClickLog(nativeTopApi, message, reply));
            } else {
                sendClickLogChannel.setMessageHandler(null);
            }
            // openNotifyUrl decodes only the url key.
            BasicMessageChannel<Object> openNotifyUrlChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeTopApi.openNotifyUrl", new StandardMessageCodec());
            if (nativeTopApi != null) {
                openNotifyUrlChannel.setMessageHandler((message, reply) -> handleOpenNotifyUrl(nativeTopApi, message, reply));
            } else {
                openNotifyUrlChannel.setMessageHandler(null);
            }
        }

        /**
         * Answers with {result: {isParking: value}} taken from getParkingState; the incoming
         * message is not read.
         */
        private static void handleGetParkingState(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                hashMap.put("result", nativeTopApi.getParkingState().toMap());
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler with no argument.
         */
        private static void handleOpenOrbisDescriptionScreen(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.openOrbisDescriptionScreen();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler with no argument; a failure in registerMyCar is reported as an error to
         * Flutter.
         */
        private static void handleRegisterMyCar(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.registerMyCar();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler with no argument.
         */
        private static void handleShowMyCarRegisterPage(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.showMyCarRegisterPage();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler with no argument.
         */
        private static void handleShowMyGarage(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.showMyGarage();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes url and accidentContact, then calls showEditMyCarImage; a cast failure stops the
         * call before the implementation runs.
         */
        private static void handleShowEditMyCarImage(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.showEditMyCarImage(ContactUrlMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Same decoding as handleShowEditMyCarImage, passed on to showEditMyCarOil.
         */
        private static void handleShowEditMyCarOil(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.showEditMyCarOil(ContactUrlMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Same decoding, passed on to showEditMyCarInspection.
         */
        private static void handleShowEditMyCarInspection(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.showEditMyCarInspection(ContactUrlMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Same decoding, passed on to showEditMyCarInsurance.
         */
        private static void handleShowEditMyCarInsurance(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.showEditMyCarInsurance(ContactUrlMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes a ContactUrlMessage for the top screen's accident contact call.
         */
        private static void handleShowMyCarAccidentContactCall(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.showMyCarAccidentContactCall(ContactUrlMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes a ContactUrlMessage and passes it to showMyCarCoupon.
         */
        private static void handleShowMyCarCoupon(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.showMyCarCoupon(ContactUrlMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes a ContactUrlMessage and passes it to openCampaignUrl.
         */
        private static void handleOpenCampaignUrl(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.openCampaignUrl(ContactUrlMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler with no argument.
         */
        private static void handleOnPanelBeginOpen(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.onPanelBeginOpen();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes isRegistered and passes it to onPanelOpen; a missing key reaches the
         * implementation as null.
         */
        private static void handleOnPanelOpen(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.onPanelOpen(OnPanelOpenMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Void handler with no argument.
         */
        private static void handleOnPanelClose(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.onPanelClose();
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes sec, slk and pos with ClickLogMessage.fromMap and passes them to sendClickLog.
         */
        private static void handleSendClickLog(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.sendClickLog(ClickLogMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }

        /**
         * Decodes url and passes it to openNotifyUrl; a non-string url fails the call with
         * ClassCastException.
         */
        private static void handleOpenNotifyUrl(NativeTopApi nativeTopApi, Object message, BasicMessageChannel.Reply<Object> reply) {
            HashMap hashMap = new HashMap();
            try {
                nativeTopApi.openNotifyUrl(OpenNotifyUrlMessage.fromMap((HashMap) message));
                hashMap.put("result", null);
            } catch (Exception e) {
                hashMap.put("error", PigeonMessages.wrapError(e));
            }
            reply.reply(hashMap);
        }
    }

    /**
     * Native-to-Flutter calls for the top screen under the FlutterTopApi prefix, following the
     * same per-call channel and null-reply pattern as the other proxies.
     */
    public static class FlutterTopApiProxy {
        private final BinaryMessenger binaryMessenger;

        public FlutterTopApiProxy(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        private static void onClearMyCarInfoReply(FlutterTopApiReply<Void> flutterTopApiReply, Object response) {
            flutterTopApiReply.reply(null);
        }

        /**
         * Sends a null message because clearMyCarInfo takes no arguments.
         */
        public void clearMyCarInfo(FlutterTopApiReply<Void> flutterTopApiReply) {
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterTopApi.clearMyCarInfo", new StandardMessageCodec()).send(null, response -> onClearMyCarInfoReply(flutterTopApiReply, response));
        }

        private static void onSetParkingStateReply(FlutterTopApiReply<Void> flutterTopApiReply, Object response) {
            flutterTopApiReply.reply(null);
        }

        public void setParkingState(ParkingStateMessage parkingStateMessage, FlutterTopApiReply<Void> flutterTopApiReply) {
            // Sends {isParking: value}, the same map shape that NativeTopApi.getParkingState
            // returns as a reply.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterTopApi.setParkingState", new StandardMessageCodec()).send(parkingStateMessage.toMap(), response -> onSetParkingStateReply(flutterTopApiReply, response));
        }

        private static void onSetBottomSheetStateReply(FlutterTopApiReply<Void> flutterTopApiReply, Object response) {
            flutterTopApiReply.reply(null);
        }

        public void setBottomSheetState(BottomSheetStateMessage bottomSheetStateMessage, FlutterTopApiReply<Void> flutterTopApiReply) {
            // Same payload class as FlutterNaviApiProxy.setBottomSheetState, sent on a
            // FlutterTopApi channel instead.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterTopApi.setBottomSheetState", new StandardMessageCodec()).send(bottomSheetStateMessage.toMap(), response -> onSetBottomSheetStateReply(flutterTopApiReply, response));
        }

        private static void onSetRegisterHomeFlagReply(FlutterTopApiReply<Void> flutterTopApiReply, Object response) {
            flutterTopApiReply.reply(null);
        }

        public void setRegisterHomeFlag(RegisterHomeFlagMessage registerHomeFlagMessage, FlutterTopApiReply<Void> flutterTopApiReply) {
            // Sends {isRegisteredHome: value}; a null flag goes as null.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterTopApi.setRegisterHomeFlag", new StandardMessageCodec()).send(registerHomeFlagMessage.toMap(), response -> onSetRegisterHomeFlagReply(flutterTopApiReply, response));
        }

        private static void onSetStagingStateReply(FlutterTopApiReply<Void> flutterTopApiReply, Object response) {
            flutterTopApiReply.reply(null);
        }

        public void setStagingState(StagingStateMessage stagingStateMessage, FlutterTopApiReply<Void> flutterTopApiReply) {
            // Uses StagingStateMessage; the garage proxy sends the same key through
            // MyGarageStagingMessage.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterTopApi.setStagingState", new StandardMessageCodec()).send(stagingStateMessage.toMap(), response -> onSetStagingStateReply(flutterTopApiReply, response));
        }

        private static void onSetMyCarInfoReply(FlutterTopApiReply<Void> flutterTopApiReply, Object response) {
            flutterTopApiReply.reply(null);
        }

        public void setMyCarInfo(SetMyCarInfoMessage setMyCarInfoMessage, FlutterTopApiReply<Void> flutterTopApiReply) {
            // Sends all seven car info values as one map; toMap runs here, so values set on the
            // message afterwards are not sent.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterTopApi.setMyCarInfo", new StandardMessageCodec()).send(setMyCarInfoMessage.toMap(), response -> onSetMyCarInfoReply(flutterTopApiReply, response));
        }

        private static void onSetTopTopicsStateReply(FlutterTopApiReply<Void> flutterTopApiReply, Object response) {
            flutterTopApiReply.reply(null);
        }

        public void setTopTopicsState(SetTopTopicsStateMessage setTopTopicsStateMessage, FlutterTopApiReply<Void> flutterTopApiReply) {
            // Sends the seven topic strings; nothing here checks the colour values or links.
            new BasicMessageChannel<>(this.binaryMessenger, "dev.flutter.pigeon.FlutterTopApi.setTopTopicsState", new StandardMessageCodec()).send(setTopTopicsStateMessage.toMap(), response -> onSetTopTopicsStateReply(flutterTopApiReply, response));
        }

        /**
         * Callback type for the top screen proxy; it is always called with null.
         */
        public interface FlutterTopApiReply<T> {
            void reply(T t);
        }
    }
}
