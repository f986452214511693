package jp.co.weltalin.android.hssens;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Properties;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the SDK core class.
 */
class HSSensCore {

	/**
	 * Volatile so that isStarted() sees the flag without taking the start() lock.
	 */
	private volatile boolean started = false;
	private LogSender dispatcher = null;
	private EventNotifier listener = null;
	private String spaceId = "";
	private String userAgent = "";
	private long flushFrequencySeconds = 20;
	private long minFrequencySeconds = 0;
	private long maxFrequencySeconds = 40;
	private Integer maxDatabaseBufferRows = 256;
	private Integer compression = -1;
	private boolean secureTransport = true; // HTTPS
	private String yqlServerEnvironment = "production";
	private boolean yqlDebug = false;
	private boolean consoleLog = false;
	private boolean logReport = false;
	/**
	 * Created lazily under the synchronized getInstance(). The singleton holds context for the
	 * life of the process.
	 */
	protected static HSSensCore instance = null;
	protected Context context = null;
	
	protected HSSensCore() {
	}
	
	/**
	 * Get an HSSensCore object singleton.
	 */
	static synchronized HSSensCore getInstance() {
		if (instance == null) {
			instance = new HSSensCore();
		}
		return instance;
	}

	/**
	 * Get the space ID.
	 * @return spaceId.
	 */
	String getSpaceId() {
		return spaceId;
	}
	
	/**
	 * Store the received value in the SpaceId.
	 * @param value Value.
	 * @return spaceId.
	 */
	private String setSpaceId(Object value) {
		if (value != null) {
			spaceId = value.toString();
		}
		return spaceId;
	}
	
	/**
	 * Store the received value in the UserAgent.
	 * @param value Value.
	 * @return userAgent.
	 */
	private String setUserAgent(Object value) {
		if (value != null) {
			userAgent = value.toString();
		}
		return userAgent;
	}
	
	/**
	 * Load the SDK setting items from the given properties.
	 */
	private void applySdkConfigs(Properties properties) {
		// A null properties object leaves every setting at its default. In this case
		// setYqlServerEnvironment is not called, so the dispatcher's environment is not set here.
		if (properties == null) {
			return;
		}
		// Order matters. A malformed number, such as a non-numeric row count, throws
		// NumberFormatException and skips every later setting, which then keeps its default or
		// previous value. setYqlServerEnvironment needs dispatcher to be assigned already.
		try {
			setMaxDatabaseBufferRows(properties.get("CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS"));
			setFlushFrequencySeconds(properties.get("CONFIG_KEY_FLUSH_FREQUENCY_SECONDS"));
			setConsoleLog(properties.get("CONFIG_KEY_CONSOLE_LOG"));			
			setSpaceId(properties.get("CONFIG_KEY_APP_SPACEID"));
			setUserAgent(properties.get("CONFIG_KEY_CUSTOMUSERAGENT"));
			setCompression(properties.get("CONFIG_KEY_COMPRESSION"));
			setYqlServerEnvironment(properties.get("CONFIG_KEY_YQL_SERVER_PRODUCTION"));
			setSecureTransport(properties.get("CONFIG_KEY_SECURE_TRANSPORT"));
			setYqlDebug(properties.get("CONFIG_KEY_YQL_DEBUG"));
			setLogReport(properties.get("CONFIG_KEY_LOG_REPORT"));
		} catch (Exception e) {
			SdkUtils.logException("HSSensPrivate.setSDKConfigs", e);
		}
	}
	
	/**
	 * Receives a compression setting value.
	 * @param value Compression setting value.
	 * @return Compression setting value.
	 */
	private Integer setCompression(Object value) {
		// Only 9 and 1 are kept and every other number becomes -1, so "5" gives -1. A non-numeric
		// string throws here rather than falling back.
		Integer receivedValue = (value != null) ? Integer.valueOf(value.toString()) : -1;
		
		this.compression = 
			(receivedValue == 9) ? 9 :
			(receivedValue == 1) ? 1 :
			-1;
		
		return this.compression;
	}

	/**
	 * Get the compression setting value when sending a log.
	 * @return Compression setting value.
	 */
	Integer getCompression() {
		return compression;
	}	
	
	/**
	 * Set the console log output.
	 * @param value Console log output enable flag.
	 * @return Console log output enable flag.
	 */
	protected boolean setConsoleLog(Object value) {
		// This flag can only be switched on. "0" or null leaves an earlier true in place.
		if (value != null) {
			if (value.toString().equals("1")) {
				consoleLog = true;
			}
		}
		return consoleLog;
	}
	/**
	 * Get the console log output.
	 * @return Console log output enable flag.
	 */
	boolean isConsoleLog() {
		return consoleLog;
	}
	
	/**
	 * Get the user-set string of User-Agent.
	 * @return User string.
	 */
	String getUserAgent() {
		return userAgent;
	}
	
	/**
	 * Set the flush interval (in seconds) by the user.
	 * @param value Duration.
	 * @return duration.
	 */
	private long setFlushFrequencySeconds(Object value) {
		// Values outside 0..40 are ignored silently and the previous value stays. With the
		// defaults, "60" leaves 20 and "0" is accepted. Non-numeric text throws.
		if (value != null) {
			long receivedValue = Long.valueOf(value.toString());
			if (this.minFrequencySeconds <= receivedValue
					&& receivedValue <= this.maxFrequencySeconds) {
				this.flushFrequencySeconds = receivedValue;
			}
		}
		return flushFrequencySeconds;
	}
	
	/**
	 * Set the upper limit number of logs to be saved in the DB.
	 * @param value Log maximum storage.
	 * @return Maximum number of log stored in DB.
	 */
	private long setMaxDatabaseBufferRows(Object value) {
		// No range check is applied, so zero or negative numbers are stored as given.
		if (value != null) {
			maxDatabaseBufferRows = Integer.valueOf(value.toString());
		}
		return maxDatabaseBufferRows;
	}
	
	/**
	 * Get the code of the current device orientation (portrait / landscape).
	 * @return The device orientation code.
	 */
	protected String getOrientationCode() {
	    // "1" means landscape and "0" means portrait. Any other orientation, or an exception such
	    // as context still being null before start(), gives "9".
	    String orientationCode = "9"; // unknown

	    try {
	        Integer oriInt = 
	        	Integer.valueOf(context.getResources().getConfiguration().orientation);
	        switch (oriInt) {
	        case Configuration.ORIENTATION_LANDSCAPE:
	        	orientationCode = "1";
	            break;
	        case Configuration.ORIENTATION_PORTRAIT:
	        	orientationCode = "0";
	            break;
	        }
	    } catch (Exception e) {
			SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
	    }

	    return orientationCode;
	}
	
	/**
	 * Set the environment of the transmission destination YQL server.
	 * @param value Environment of the transmission destination YQL server.
	 * @return Environment of the transmission destination YQL server.
	 */
	private String setYqlServerEnvironment(Object value) {
		if (value != null) {
			yqlServerEnvironment = value.toString();
		}
		// Called even when value is null, so the dispatcher always receives the current
		// environment, "production" by default. It throws if dispatcher has not been assigned yet.
		dispatcher.setEnvironment(yqlServerEnvironment);
		return yqlServerEnvironment;
	}
	
	/**
	 * Set whether to send the log over SSL.
	 * @param value SSL transmission valid flag.
	 * @return SSL transmission valid flag.
	 */
	protected boolean setSecureTransport(Object value) {
		// Any non-null value other than "1", for example "true", turns HTTPS off. A missing key
		// restores the default, on.
		if (value != null) {
			if (value.toString().equals("1")) {
				secureTransport = true;
			} else {
				secureTransport = false;
			}
		} else {
			// Default
			secureTransport = true;
		}
		return secureTransport;
	}
	
	/**
	 * Check the SSL transmission enable flag.
	 * @return SSL transmission enable flag.
	 */
	boolean isSecureTransport() {
		return secureTransport;
	}
	
	/**
	 * Get the YQL debug flag.
	 * @return It returns the YQL debug flag.
	 */
	String getYqlDebugString() {		
		return yqlDebug ? "true" : "false";
	}

	/**
	 * Set the debug flag for YQL usage.
	 * @param value YQL debug flag.
	 * @return YQL debug flag.
	 */
	private boolean setYqlDebug(Object value) {
		// Like the console log flag, this can only be switched on.
		if (value != null) {
			if (value.toString().equals("1")) {
				yqlDebug = true;
			}
		}
		return yqlDebug;
	}

	/**
	 * Set the flag to output logs of internal processing to the console.
	 * @param value Log output flag.
	 * @return Log output flag.
	 */
	private boolean setLogReport(Object value) {
		// This can only be switched on. A later "0" does not clear it.
		if (value != null) {
			if (value.toString().equals("1")) {
				logReport = true;
			}
		}
		return logReport;
	}
	
	
	/**
	 * Set listener event.
	 * @param jsonObject Event JSONObject.
	 */
	protected void notifyListener(JSONObject jsonObject) {
		if (listener != null) {
			listener.notifyEvent(jsonObject);
		}
	}
	
	/**
	 * Perform initial setup, SDK configuration and DUID refresh.
	 * @param context The calling context.
	 * @param properties SDK configuration items.
	 * @return True if it succeeded, false if it failed.
	 */
	synchronized boolean start(Context context, Properties properties) {	
		// The application context is kept because this singleton outlives any Activity. A null
		// argument throws here, before any state changes.
		this.context = context.getApplicationContext();

		// Create dispatches.
		dispatcher = LogSender.getInstance();

		// Set SDK configuration items.
		applySdkConfigs(properties);
		
		// When you call start (), identify the new DUID.
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					new DuidManager(HSSensCore.this.context).refreshDuid();
				} catch (Throwable throwable) {
					SdkUtils.logException("HSSensPrivate.start.thread.run", throwable);
				}
			}
		});
		long currentTime = System.currentTimeMillis() / 1000;

		// Set event listener.
		listener = new EventNotifier();
		
		// Set last. The volatile write means a reader that sees true also sees dispatcher, the
		// settings and listener.
		started = true;
		
		return true;
	}



	/**
	 * Log add processing (parameter callback).
	 * @param key Tag name.
	 * @param value Tag value.
	 * @return Whether the processing was successful or not.
	 */
	boolean storeValue(String key, String value) {
		// Requires start() to have run first, because dispatcher is null until then.
		return dispatcher.addBatchParam(key, value);
	}
	
	/**
	 * Transmit logs immediately.
	 * @param type Log type.
	 * @param eventId Event id.
	 * @param dynamicProperties Additional dimension value.
	 * @param linkViews Object of action target information.
	 * @param ult Extra parameters.
	 * @param isFromWebView Whether the call comes from a WebView.
	 * @return Whether the processing was successful or not.
	 */
	boolean sendImmediately(HsEvent.EventType type,
				long eventId,
				EventParams dynamicProperties,
				LinkViewList linkViews,
				ExtraParams ult,
				boolean isFromWebView) {
		boolean result = false;	
		try {
			// Replaced with an empty object so that the standard parameters are always attached.
			if (dynamicProperties == null) {
				dynamicProperties = new EventParams();
			}
		
			// Set network state
			addStandardParams(dynamicProperties);
			
			// Set configuration information
			HsEvent logObject = new HsEvent();
			logObject.init(type, eventId, dynamicProperties, linkViews, ult);
			
			JSONArray array = new JSONArray();
			array.put(logObject.toJson());
			// Returns false when the send reports failure. It also returns false when any step
			// throws, since the exception is caught below.
			result = dispatcher.sendLogs(array, null, true);
			
			SdkUtils.logDebug("新規ログ即時送信 : " + logObject.toJson().toString());
			
		} catch (Exception e) {
			SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
		}
	
		return result;
	}

	/**
	 * Determine the availability of the network.
	 * @return "true" if it is valid; "false" if it is invalid.
	 */
	protected boolean isNetworkAvailable() {
		try {
			PackageManager pm = context.getPackageManager();
			if (pm == null) {
				return false;
			}
			boolean hasPermission = false;
			// getActiveNetworkInfo() needs ACCESS_NETWORK_STATE. Without the permission the
			// network is reported as unavailable and not queried.
			hasPermission = PackageManager.PERMISSION_DENIED != pm.checkPermission(
					"android.permission.ACCESS_NETWORK_STATE", context.getPackageName());
			// If you are not allowed permission, should return without processing.
			if (!hasPermission) {
				SdkUtils.logErrorMessage("ACCESS_NETWORK_STATE が許可されていません");
				return false;
			}
			ConnectivityManager cm = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(e));
			return false;
		}
	}
	
	boolean isStarted() {
		return started;
	}
	
	/**
	 * Add the necessary parameters to the additional dimension parameter.
	 * @param ult Additional dimension parameter.
	 */
	void addStandardParams(EventParams ult) {

		// Decide the nature of network availability and type
		boolean isOn = isNetworkAvailable();
		
		// "_ct" is added only when online. getNetworkTypeName() can still return "NA" if the
		// connection drops between the two checks.
		ult.putParam("_ol", isOn ? "on" : "off");
		
		if (isOn) {
			String typeName = UltUtil.getNetworkTypeName();
			if (null != typeName && !typeName.equals("")) {
				ult.putParam("_ct", typeName);
			}
		}
			
	    // Device orientation code
		ult.putParam("_do", getOrientationCode());
		// Application name
		ult.putParam("_an", UltUtil.getAppName(context));
		// Application version code
		ult.putParam("_av", UltUtil.getAppVersionCode(context));
		// Application version name
		ult.putParam("appv", UltUtil.getAppVersion());
		// OS version
		ult.putParam("_osv", Build.VERSION.RELEASE);
	}
}
