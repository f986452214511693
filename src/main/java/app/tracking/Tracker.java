package app.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.telvevel.TelveVelSync;
import app.telvevel.DebugLog;
import app.telvevel.TrackingTask;
import app.telvevel.UserAgent;

/**
 * Sends tracking data points to the CSC tracker.
 * <p>
 * The tracker can send two type of data; events and page views.
 * </p>
 */
public class Tracker {

    /**
     * Tracker singleton.
     */
    private static Tracker instance;

    /**
     * The current session cookie.
     */
    private TelveVelSync session;

    /**
     * Stores the last time a throttled tracking was sent.
     */
    private long lastSendTime = -1;

    /**
     * Site id that describes the app, sent with every data point.
     */
    private String siteId = "YOUR_SITE_ID";

    /**
     * UserAgent buffer.
     */
    private UserAgent buffer = new UserAgent();

    /**
     * Listener for tracking events and their states.
     */
    private TrackerListener listener;

    /**
     * Listener passed to each tracking task.
     */
    private EventCallback eventListener;

    /**
     * Private constructor. Used to keep Tracker as a singleton.
     */
    private Tracker() {
    }

    /**
     * Now returns the current time in milliseconds.
     * 
     * @return A time in milliseconds.
     */
    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Access Tracker singleton.
     * 
     * @return Tracker's singleton instance.
     */
    public synchronized static Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    /**
     * Returns the last time a throttled send was allowed.
     * 
     * @return Last time a metric was sent.
     */
    private long getLastSendTime() {
        return this.lastSendTime;
    }

    /**
     * Determines if an attempt to send data should be made.
     * 
     * @param immediate
     *            When FALSE, sending is always allowed; when TRUE, sending
     *            is limited to once every 5 seconds.
     * @return Whether it should try to send.
     */
    private boolean canSend(boolean immediate) {
        // Despite its name, immediate == true means the throttled path. Only false bypasses the
        // 5-second limit.
        if (!immediate) {
            return true;
        }
        // isThrottled() returns true when a send is allowed, so a false result here blocks the
        // send.
        if (!isThrottled()) {
            return false;
        }
        // Only throttled sends update the timestamp. Unthrottled events therefore never delay a
        // throttled page view.
        setLastSendTime(now());
        return true;
    }

    /**
     * Tries to send a metric point to the CSC server.
     * 
     * @param context
     *            Caller's context.
     * @param siteId
     *            Site id that describes the app.
     * @param pageType
     *            Page type, which refers to the page type being tracked.
     * @param pageName
     *            Page name.
     * @param pageDescription
     *            An optional description.
     * @param immediate
     *            Whether sending is limited to once every 5 seconds.
     * @param debug
     *            Whether debug logging is enabled.
     */
    private void send(final Context context, final String siteId,
            final String pageType, final String pageName,
            final String pageDescription, boolean immediate,
            final boolean debug) {
        if (!canSend(immediate)) {
            return;
        }
        DebugLog.setLoggingEnabled(debug);
        // The listener, buffer refresh and session swap run later on the main thread. The network
        // work then runs on its own thread. The listener is read when the post runs, not when
        // send() is called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.requestStart();
                }
                buffer.refresh(context);
                // Every send replaces the session with a new TelveVelSync, including one set by
                // startSession().
                session = new TelveVelSync();
                TrackingTask task = new TrackingTask(context, siteId, pageType,
                        pageName, pageDescription, debug, session, buffer,
                        listener, eventListener);
                new Thread(task).start();
            }
        });
    }

    /**
     * Sets the last time a throttled send was allowed.
     * 
     * @param now
     */
    private void setLastSendTime(long now) {
        this.lastSendTime = now;
    }

    /**
     * Whether enough time is elapsed for the tracker to send its next metric
     * point.
     * 
     * @return TRUE if is a good time to send, FALSE otherwise.
     */
    private boolean isThrottled() {
        // The initial lastSendTime of -1 makes the first throttled send always pass.
        long now = now();
        long lastSend = getLastSendTime();
        long delta = now - lastSend;
        // Strictly greater than. With the last send at 10000 and now at 15000, the delta is 5000
        // and the send is blocked. At 15001 it is allowed.
        return delta > 5000;
    }

    // ----------------------------
    // Public methods
    // ----------------------------

    /**
     * Initializes this tracker.
     * 
     * @param context
     *            Context of the caller who initializes this tracker.
     */
    public void init(Context context) {
        TelveVelSync.migrateSharedCookie(context);
    }

    /**
     * The current session id.
     * 
     * @return The current session id, or null if there is no session.
     */
    public String getSessionId() {
        // Null until a send has run on the main thread or startSession() was called.
        return (session == null) ? null : session.getTelveVel();
    }

    /**
     * The current device id.
     * 
     * @param context
     *            Caller's context.
     * @return Device id.
     */
    public String getDeviceId(Context context) {
        return new TelveVelSync().getHashedAdId(context);
    }

    /**
     * @param context
     *            Caller's context.
     * @return The shared TELVEVEL value.
     */
    public String getAppVersion(Context context) {
        return TelveVelSync.getSharedTelveVel(context);
    }

    /**
     * @param context
     *            Caller's context.
     * @return The timestamp of the shared TELVEVEL.
     */
    public long getInstallTime(Context context) {
        return TelveVelSync.getSharedTelveVelTimestamp(context);
    }
    
    /**
     * User agent of the current session.
     * 
     * @return User agent of the current session.
     */
    public String getSessionData() {
        return (buffer == null) ? null : buffer.getUserAgent();
    }

    /**
     * Sends a tracking event. Events are never throttled.
     * 
     * @param context
     *            Caller's context.
     * @param event
     *            Event's name.
     * @param debug
     *            Is debug enabled?
     */
    public void trackEvent(Context context, String event, boolean debug) {
        String siteId = this.siteId;
        // No page View type
        String pageType = "nopv";
        // Event's name goes into the page name field
        String pageName = event;
        // Events are sent without throttling
        boolean immediate = false;
        // Events carry no page description.
        send(context, siteId, pageType, pageName, null, immediate, debug);
    }

    /**
     * Sends a page view tracking metric point.
     * 
     * @param context
     *            Caller's context.
     * @param pageType
     *            Sent as the page name of this page view.
     * @param pageName
     *            Sent as the optional description of this page view.
     * @param immediate
     *            Whether this page view is limited to once every 5 seconds.
     * @param debug
     *            Whether debug logging is enabled.
     */
    public void trackPageView(Context context, String pageType,
            String pageName, boolean immediate, boolean debug) {
        String siteId = this.siteId;
        // The caller's pageType goes into the page name slot, and pageName goes into the
        // description slot.
        send(context, siteId, "pv", pageType, pageName, immediate, debug);
    }

    /**
     * Sets the site id that describes the app.
     *
     * @param siteId
     *            The site id.
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * Adds extra user agent information.
     * 
     * @param extra
     *            The extra information.
     */
    public void addParam(String extra) {
        if (buffer == null) {
            return;
        }
        buffer.setExtraUserAgent(extra);
    }

    /**
     * Starts the tracker session.
     * 
     * @param context
     *            Caller's context.
     * @param id
     *            TELVEVEL.
     * @param until
     *            The expiration date of the TELVEVEL.
     */
    public void startSession(Context context, String id, long until) {
        TelveVelSync.saveTelveVel(context, id, until);
        // This session lasts only until the next send(), which creates a fresh TelveVelSync.
        session = new TelveVelSync();
        session.setTelveVel(id);
        session.syncOnce(context);
    }

    /**
     * Sets Tracker's listener. Listener is notified of the state of the tracker
     * in various moments.
     * <p>
     * The listener is optional to a <code>send</code> operation, so can be
     * <code>null</code>.
     * </p>
     * 
     * @param listener
     *            Tracker's listener. To clear the current listener, set
     *            <code>null</code> "as" parameter.
     */
    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    /**
     * Sets Tracker's event callback.
     * <p>
     * The listener is optional to a <code>send</code> operation, so can be
     * <code>null</code>.
     * </p>
     * 
     * @param callback
     *            Tracker's event listener. To clear the current listener, set
     *            <code>null</code> as parameter.
     */
    public void setEventCallback(EventCallback callback) {
        this.eventListener = callback;
    }

    /**
     * Pauses the current tracker session.
     * 
     * @param context
     *            Caller's context.
     */
    public void pauseSession(Context context) {
        // Does nothing when no session has been created yet.
        if (session == null) {
            return;
        }
        session.startSync(context);
    }

    /**
     * Stops the current tracker session.
     * 
     * @param context
     *            Caller's context.
     */
    public void stopSession(Context context) {
        // Does nothing when no session has been created yet.
        if (session == null) {
            return;
        }
        session.stopSync();
    }

}
