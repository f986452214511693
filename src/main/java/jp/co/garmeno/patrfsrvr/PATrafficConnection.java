package jp.co.garmeno.patrfsrvr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.garmeno.patrfHttpsClient.PAHttpConnectionClient;
import jp.co.garmeno.patrfsrvr.struct.PATRF_REQUEST;

/**
 * Traffic information (VICS jam and regulation data, probe jam data) of the traffic server, for
 * the navi wrapper. The download itself runs in libpatrfsrvr, which calls back connectionTrf and
 * connectionVics for its HTTP requests and finishDownload when a download ends.
 */
public class PATrafficConnection {

	static {
		// A load failure is swallowed, as in PAMapMatching: the native calls then throw
		// UnsatisfiedLinkError, which each public method catches.
		try {
			System.loadLibrary("patrfsrvr");
		} catch (Throwable e) {
		}
	}

	private static final int RET_OK = 0;
	private static final int MAX_URL_WITH_QUERY_LENGTH = 512;

	/** Told when a download ends or data is deleted. */
	public PATrafficConnectionListener listener = null;

	private Handler mHandler = null;
	private PAHttpConnectionClient trfClient = null;
	private PAHttpConnectionClient vicsClient = null;

	public PATrafficConnection(Context context) {
		if (null == context) {
			return;
		}
		try {
			mHandler = new Handler(Looper.getMainLooper());
			trfClient = new PAHttpConnectionClient();
			vicsClient = new PAHttpConnectionClient();
			nativeTrfInit(context.getDir("trfData", 0).getAbsolutePath());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Sets the probe traffic server's URL and query; false when they are too long or refused. */
	public boolean setTrafficRequestUrl(String url, String query) {
		return setUrl(url, query, false);
	}

	/** Sets the VICS server's URL and query; false when they are too long or refused. */
	public boolean setVicsRequestUrl(String url, String query) {
		return setUrl(url, query, true);
	}

	private boolean setUrl(String url, String query, boolean vics) {
		try {
			int length = (null == url ? 0 : url.length()) + (null == query ? 0 : query.length());
			if (MAX_URL_WITH_QUERY_LENGTH <= length) {
				return false;
			}
			return RET_OK == nativeTrfSetRequestUrl(vics, url, query);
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
			return RET_OK == nativeTrfSetAccessID(id, maker, null == password ? "" : password);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The point around which traffic is requested. */
	public void setLocation(double latitude, double longitude) {
		try {
			nativeTrfSetLocation(latitude, longitude);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Starts cyclic downloads as the request says. */
	public boolean start(PATRF_REQUEST request) {
		try {
			if (null == request) {
				return false;
			}
			return RET_OK == nativeTrfStart(request.requestType, request.requestArea, request.infoJam,
					request.intervalSec, request.holdSec);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Downloads once, now. */
	public boolean download() {
		try {
			return RET_OK == nativeTrfRequestDownload();
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public void stop() {
		try {
			nativeTrfStop();
			if (null != trfClient) trfClient.cancel();
			if (null != vicsClient) vicsClient.cancel();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void destruct() {
		try {
			stop();
			nativeTrfTerminate();
			trfClient = null;
			vicsClient = null;
			listener = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** The last VICS jam data, or null when there is none. */
	public byte[] getVicsJamData() {
		return getData(PATRF_REQUEST.PATRF_REQ_TYPE_JAM_VICS);
	}

	/** The last VICS regulation data, or null when there is none. */
	public byte[] getVicsRegData() {
		return getData(PATRF_REQUEST.PATRF_REQ_TYPE_REG_VICS);
	}

	/** The last probe jam data, or null when there is none. */
	public byte[] getProbeData() {
		return getData(PATRF_REQUEST.PATRF_REQ_TYPE_PROBE);
	}

	private byte[] getData(int type) {
		try {
			return nativeTrfGetData(type);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/* Called by libpatrfsrvr. */
	private int connectionTrf(byte[] host, byte[] path, int port, byte[] user, byte[] pass, int timeOut,
			byte[][] requestHeader, byte[][] responseData) {
		return PATrfHttpUtil.connectionGet(host, path, port, user, pass, timeOut, requestHeader, responseData, trfClient);
	}

	/* Called by libpatrfsrvr. */
	private int connectionVics(byte[] host, byte[] path, int port, byte[] user, byte[] pass, int timeOut,
			byte[][] requestHeader, byte[][] responseData) {
		return PATrfHttpUtil.connectionGet(host, path, port, user, pass, timeOut, requestHeader, responseData, vicsClient);
	}

	/* Called by libpatrfsrvr when a download has ended; the listener hears it on the main thread. */
	private void finishDownload(final int result) {
		final PATrafficConnectionListener l = listener;
		if (null == l || null == mHandler) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				l.onDownloadFinish(result);
			}
		});
	}

	private native void nativeTrfInit(String dataDir);
	private native int nativeTrfSetRequestUrl(boolean vics, String url, String query);
	private native int nativeTrfSetAccessID(String id, String maker, String password);
	private native void nativeTrfSetLocation(double latitude, double longitude);
	private native int nativeTrfStart(int requestType, int requestArea, int infoJam, int intervalSec, int holdSec);
	private native int nativeTrfRequestDownload();
	private native void nativeTrfStop();
	private native void nativeTrfTerminate();
	private native byte[] nativeTrfGetData(int type);
}
