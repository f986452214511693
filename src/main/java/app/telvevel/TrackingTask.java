package app.telvevel;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.tracking.EventCallback;
import app.tracking.TrackerListener;
import app.tracking.TrackingError;

/**
 * Sends one data point (an event or a page view) to the CSC tracker, off the main thread, and
 * reports the outcome to the tracker's listeners on the main thread. The tracker's address is the
 * system property "tracker.url"; without it the point is not sent and CSC_URL_NOT_EXIST_ERROR is
 * reported.
 */
public class TrackingTask implements Runnable {
    public static final String URL_PROPERTY = "tracker.url";
    private static final int TIMEOUT_MILLIS = 10000;

    private final Context context;
    private final String siteId;
    private final String pageType;
    private final String pageName;
    private final String pageDescription;
    private final boolean debug;
    private final TelveVelSync session;
    private final UserAgent userAgent;
    private final TrackerListener listener;
    private final EventCallback eventCallback;

    public TrackingTask(Context context, String siteId, String pageType, String pageName,
            String pageDescription, boolean debug, TelveVelSync session, UserAgent userAgent,
            TrackerListener listener, EventCallback eventCallback) {
        this.context = context;
        this.siteId = siteId;
        this.pageType = pageType;
        this.pageName = pageName;
        this.pageDescription = pageDescription;
        this.debug = debug;
        this.session = session;
        this.userAgent = userAgent;
        this.listener = listener;
        this.eventCallback = eventCallback;
    }

    @Override
    public void run() {
        String base = System.getProperty(URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            fail(new TrackingError(TrackingError.CSC_URL_NOT_EXIST_ERROR, "no tracker URL"));
            return;
        }
        Uri.Builder uri = Uri.parse(base).buildUpon()
                .appendQueryParameter("s", siteId)
                .appendQueryParameter("t", pageType)
                .appendQueryParameter("p", pageName);
        if (pageDescription != null) {
            uri.appendQueryParameter("d", pageDescription);
        }
        String telvevel = session.getTelveVel() != null ? session.getTelveVel() : TelveVelSync.getSharedTelveVel(context);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (userAgent.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", userAgent.getUserAgent());
            }
            if (telvevel != null) {
                connection.setRequestProperty("Cookie", "B=" + telvevel);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                fail(new TrackingError(TrackingError.HTTP_ERROR, "tracker answered " + status, status));
                return;
            }
            long size = 0;
            try (InputStream body = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = body.read(buffer)) > 0) {
                    size += n;
                }
            }
            if (debug) {
                DebugLog.debug("tracked " + pageType + " " + pageName + " (" + size + " bytes)");
            }
            final long received = size;
            post(() -> {
                if (listener != null) {
                    listener.requestSuccess();
                }
                if (eventCallback != null) {
                    eventCallback.onEvent(pageName, received);
                }
            });
        } catch (IOException e) {
            DebugLog.logError("tracking request failed", e);
            fail(new TrackingError(TrackingError.CSC_REQUEST_ERROR, String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final TrackingError error) {
        post(() -> {
            if (listener != null) {
                listener.requestFailed(error);
            }
        });
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
