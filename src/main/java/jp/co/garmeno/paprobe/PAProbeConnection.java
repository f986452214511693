package jp.co.garmeno.paprobe;

import android.content.Context;

import java.util.HashMap;

import jp.co.garmeno.paprobe.struct.PAPROBE_LOCATION_INFO;
import jp.co.garmeno.paprobeHttpsClient.PAHttpConnectionClient;
import jp.co.garmeno.paprobeHttpsClient.PAHttpResponse;

/**
 * Probe uploads: the navi wrapper hands over the car's positions and user events, libpaprobe
 * collects them and uploads them through connectionProbe.
 */
public class PAProbeConnection {

	static {
		// A load failure is swallowed; each public method catches the UnsatisfiedLinkError.
		try {
			System.loadLibrary("paprobe");
		} catch (Throwable e) {
		}
	}

	private static final int RET_OK = 0;
	private static final int MAX_URL_WITH_QUERY_LENGTH = 512;

	private Context mContext = null;
	private PAHttpConnectionClient probeClient = null;

	public PAProbeConnection(Context context) {
		mContext = context;
	}

	public void init() {
		try {
			if (null == mContext) {
				return;
			}
			probeClient = new PAHttpConnectionClient();
			nativeProbeInit(mContext.getDir("probeData", 0).getAbsolutePath());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Sets the probe server's URL and query; false when they are too long or refused. */
	public boolean setProbeUrl(String url, String query) {
		try {
			int length = (null == url ? 0 : url.length()) + (null == query ? 0 : query.length());
			if (MAX_URL_WITH_QUERY_LENGTH <= length) {
				return false;
			}
			return RET_OK == nativeProbeSetUrl(url, query);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean setAccessID(String id, String maker, String password) {
		try {
			if (null == id || null == maker) {
				return false;
			}
			return RET_OK == nativeProbeSetAccessID(id, maker, null == password ? "" : password);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Adds one position to the probe record. */
	public boolean setLocationInfo(PAPROBE_LOCATION_INFO info) {
		try {
			if (null == info) {
				return false;
			}
			return RET_OK == nativeProbeSetLocation(info);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Adds the user events (an encoded block) to the next upload. */
	public boolean setUserEventsInfo(byte[] events) {
		try {
			if (null == events) {
				return false;
			}
			return RET_OK == nativeProbeSetUserEvents(events);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Starts collecting: a position is recorded every intervalSec seconds and the collected
	 * positions are uploaded every uploadSec seconds (the navi wrapper starts it with 3 and 300).
	 */
	public boolean start(int intervalSec, int uploadSec) {
		try {
			return RET_OK == nativeProbeStart(intervalSec, uploadSec);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Uploads what has been collected, now; false when the upload could not be started. */
	public boolean forceUpload() {
		try {
			return RET_OK == nativeProbeForceUpload();
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public void stop() {
		try {
			nativeProbeStop();
			if (null != probeClient) probeClient.cancel();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void destruct() {
		try {
			stop();
			nativeProbeTerminate();
			probeClient = null;
			mContext = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/*
	 * Called by libpaprobe: posts one upload as a multipart file. responseData[0] gets the
	 * response header text followed by the body. Returns the client's return code, -1 on failure.
	 */
	private int connectionProbe(byte[] url, byte[] query, int port, byte[] body, byte[] fileName, byte[] fieldName,
			int timeout, byte[][] requestHeader, byte[][] responseData) {
		try {
			PAHttpConnectionClient client = probeClient;
			if (null == client || null == responseData || responseData.length < 1) {
				return -1;
			}
			HashMap<Object, Object> header = null;
			if (null != requestHeader) {
				header = new HashMap<Object, Object>();
				header.put(new String(requestHeader[0]), new String(requestHeader[1]));
			}
			PAHttpResponse response = client.post(str(url), null, str(query), port, "", "", body,
					PAHttpConnectionClient.PAHTTP_CONTENT_TYPE_MULTIPART, str(fileName), str(fieldName), timeout, header);
			if (null != response.responseHeaderString) {
				byte[] head = response.responseHeaderString.getBytes();
				byte[] tail = null == response.responseBody ? new byte[0] : response.responseBody;
				byte[] all = new byte[head.length + tail.length];
				System.arraycopy(head, 0, all, 0, head.length);
				System.arraycopy(tail, 0, all, head.length, tail.length);
				responseData[0] = all;
			}
			return response.returnCode;
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static String str(byte[] data) {
		return null == data ? "" : new String(data);
	}

	private native void nativeProbeInit(String dataDir);
	private native int nativeProbeSetUrl(String url, String query);
	private native int nativeProbeSetAccessID(String id, String maker, String password);
	private native int nativeProbeSetLocation(PAPROBE_LOCATION_INFO info);
	private native int nativeProbeSetUserEvents(byte[] events);
	private native int nativeProbeStart(int intervalSec, int uploadSec);
	private native int nativeProbeForceUpload();
	private native void nativeProbeStop();
	private native void nativeProbeTerminate();
}
