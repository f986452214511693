/*
 * Fetches the OM SDK JavaScript from a URL and caches it in one SharedPreferences file, together
 * with its URL and the Expires and Last-Modified response headers. loadOmSdkJs returns the cached
 * body while it belongs to the requested URL and its expiry still lies ahead. Otherwise it makes a
 * request, conditional on Last-Modified when a body for that URL is held. A 200 replaces the body
 * and both headers, while a 304 only refreshes the expiry. Instances wrap the static call and keep
 * the last result for getJsContent.
 */
package app.ad.verify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.http.RequestHeaders;
import app.util3.AdLogger;
import http.HttpResponse2;
import http.HttpSender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class OmSdkJsLoader {
	/**
	 * Name of the preferences file; the four keys below are entries in it.
	 */
	private static final String PREF_KEY = "jp.co.weltalin.android.ads.sharedlib.omsdk.response_history";
	private static final String EXPIRES = "om_sdk_expires";
	private static final String LAST_MODIFIED = "om_sdk_last_modified";
	private static final String JS_BODY = "om_sdk_js";
	private static final String JS_URL = "om_sdk_js_url";
	private Context context;
	/**
	 * Last result of loadJs; null until loadJs is called.
	 */
	private String jsContent;

	public OmSdkJsLoader(Context context) {
		this.context = context;
		PreferenceUtils.getPreferences(this.context, PREF_KEY);
	}

	/**
	 * Renders a date in the HTTP date form, in GMT with US-English names; returns null, after
	 * logging, if formatting throws.
	 */
	private static String formatRfc1123(Date date) {
		try {
			@SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			return simpleDateFormat.format(date);
		} catch (AssertionError e) {
			AdLogger.errorWithThrowable("Failed to convert RFC1123ToDate due to a AssertionError.", e);
		} catch (Exception e) {
			AdLogger.errorWithThrowable("Failed to convert RFC1123ToDate due to a Exception.", e);
		}
		return null;
	}

	/**
	 * Parses the same form back; returns null, after logging, for text that does not match.
	 */
	private static Date parseRfc1123(String source) {
		try {
			@SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			simpleDateFormat.setCalendar(new GregorianCalendar());
			return simpleDateFormat.parse(source);
		} catch (AssertionError e) {
			AdLogger.errorWithThrowable("Failed to convert RFC1123ToDate due to a AssertionError.", e);
		} catch (ParseException e) {
			AdLogger.errorWithThrowable("Failed to convert RFC1123ToDate due to a ParseException.", e);
		} catch (Exception e) {
			AdLogger.errorWithThrowable("Failed to convert RFC1123ToDate due to a Exception.", e);
		}
		return null;
	}

	private static String getLastModified(Context context) {
		SharedPreferences pref = PreferenceUtils.getPreferences(context, PREF_KEY);
		return PreferenceUtils.getString(pref, LAST_MODIFIED);
	}

	private static String getCachedJs(Context context) {
		SharedPreferences pref = PreferenceUtils.getPreferences(context, PREF_KEY);
		return PreferenceUtils.getString(pref, JS_BODY);
	}

	private static String getJsUrl(Context context) {
		SharedPreferences pref = PreferenceUtils.getPreferences(context, PREF_KEY);
		return PreferenceUtils.getString(pref, JS_URL);
	}

	/**
	 * True only when a stored Expires value mentions GMT, both dates parse, and the current time
	 * is strictly before it. The format-and-parse round trip cuts the current time to whole
	 * seconds. A missing or unreadable value counts as expired, which forces a new request.
	 */
	private static Boolean isCacheValid(Context context) {
		String expires = getExpires(context);
		if(!TextUtils.isEmpty(expires) && expires.contains("GMT")) {
			Date now = parseRfc1123(formatRfc1123(new Date()));
			Date expiresDate = parseRfc1123(expires);
			if (expiresDate != null && now != null) {
				return now.before(expiresDate);
			}
		}
		return false;
	}

	public static synchronized String loadOmSdkJs(Context context, String jsUrl) {
		String jsContent = getCachedJs(context);
		String cachedJsUrl = getJsUrl(context);
		// Any one of four conditions forces a request: no stored URL, a different URL, an expired
		// or unreadable expiry, or no cached body.
		if (cachedJsUrl == null || !cachedJsUrl.equals(jsUrl) || !isCacheValid(context) || TextUtils.isEmpty(jsContent)) {
			Map<String, String> headers = createHeaders(jsUrl);
			if (cachedJsUrl == null || !cachedJsUrl.equals(jsUrl)) {
				// A body cached for another URL is not reused.
				jsContent = null;
			}

			String lastModified = getLastModified(context);
			// If-Modified-Since is sent only when a body for this same URL is held, so a 304 can
			// never leave the caller without content.
			if (!TextUtils.isEmpty(lastModified) && !TextUtils.isEmpty(jsContent)) {
				headers.put("If-Modified-Since", lastModified);
			}
			HttpResponse2 response = HttpSender.send(context, 1, jsUrl, headers);
			if (response != null && response.getStatusCode() == 200) {
				AdLogger.debug("JsLibrary request response is 200.");
				jsContent = response.getBody();
				saveJs(context, jsContent);

				Map<String, String> responseHeaders = response.getHeaders();
				// Absent headers leave the stored values untouched, because the save helpers skip
				// null.
				saveLastModified(context, responseHeaders.get("Last-Modified"));
				saveExpires(context, responseHeaders.get("Expires"));
			} else if (response != null && response.getStatusCode() == 304) {
				AdLogger.debug("JsLibrary request response is 304.");
				Map<String, String> responseHeaders = response.getHeaders();
				// On 304 the cached body already in jsContent is kept and returned.
				saveExpires(context, responseHeaders.get("Expires"));
			}
			// The URL is recorded only when a body for it is held. On failure or another status the
			// body cached for the same URL, if any, is returned.
			if (!TextUtils.isEmpty(jsContent)) {
				saveJsUrl(context, jsUrl);
			}
		} else {
			AdLogger.debug("The OM SDK JS in Preference is still valid,keep using it.");
		}

		return jsContent;
	}

	private static Map<String, String> createHeaders(String url) {
		RequestHeaders requestHeaders = new RequestHeaders(url, "YJAdSharedlib-ANDROID", "4.14.0");
		return requestHeaders.getHeaders();
	}

	private static void saveExpires(Context context, String expires) {
		if(TextUtils.isEmpty(expires)) {
			return;
		}
		SharedPreferences pref = PreferenceUtils.getPreferences(context, PREF_KEY);
		PreferenceUtils.putString(pref, EXPIRES, expires);
	}

	private static void saveLastModified(Context context, String lastModified) {
		if(lastModified == null) {
			return;
		}
		SharedPreferences pref = PreferenceUtils.getPreferences(context, PREF_KEY);
		PreferenceUtils.putString(pref, LAST_MODIFIED, lastModified);
	}

	private static void saveJs(Context context, String js) {
		if(TextUtils.isEmpty(js)) {
			return;
		}
		SharedPreferences pref = PreferenceUtils.getPreferences(context, PREF_KEY);
		PreferenceUtils.putString(pref, JS_BODY, js);
	}

	private static void saveJsUrl(Context context, String jsUrl) {
		if(TextUtils.isEmpty(jsUrl)) {
			return;
		}
		SharedPreferences pref = PreferenceUtils.getPreferences(context, PREF_KEY);
		PreferenceUtils.putString(pref, JS_URL, jsUrl);
	}

	private static String getExpires(Context context) {
		SharedPreferences pref = PreferenceUtils.getPreferences(context, PREF_KEY);
		return PreferenceUtils.getString(pref, EXPIRES);
	}

	/**
	 * Returns true when a non-empty script is available, whether cached or fetched.
	 */
	public boolean loadJs(String jsUrl) {
		this.jsContent = loadOmSdkJs(context, jsUrl);
		return !TextUtils.isEmpty(this.jsContent);
	}

	public String getJsContent() {
		return jsContent;
	}
}
