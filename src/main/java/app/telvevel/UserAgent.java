/*
 * Builds and caches a user-agent string. refresh first loads a base string once from a temporary
 * WebView's settings, falling back to one assembled from Build and Locale fields. It then appends
 * any validated extra text and a fixed suffix, and stores the result. The dirty flag is set by
 * setExtraUserAgent and cleared after each build, so buildUserAgent can reuse the cached userAgent
 * until the extra text changes.
 */
package app.telvevel;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

/* *
 * UserAgentを保持するクラスです。
 */
public class UserAgent {

	/* ユーザーエージェント */
	private String userAgent = null;
	/* UA追加文字列 */
	private String extraUserAgent = null;
	/* ベースUA */
	private String baseUserAgent = "";
	/* UAが更新されているか */
	private boolean userAgentDirty = true;

	/**
	 * Androidの標準UAを構築して返却します。
	 * @return 標準UA
	 */
	private String getSystemUserAgent() {
    	String ua;
    	try {
    		StringBuffer arch = new StringBuffer();
    		String model = "";
    		String buildid = "";

    		// An empty release string is replaced by "1.0".
    		arch.append((android.os.Build.VERSION.RELEASE.length() > 0) ? android.os.Build.VERSION.RELEASE : "1.0");
    		arch.append("; ");

    		// Language and country are lowercased and joined by a hyphen, so a locale ja_JP gives
    		// "ja-jp"; an empty country is left out.
    		Locale l = Locale.getDefault();
    		String language = l.getLanguage();
    		if (language != null) {
				arch.append(language.toLowerCase());
				String country = l.getCountry();
				if (country != null && country.length() > 0) {
				    arch.append("-");
				    arch.append(country.toLowerCase());
				}
    		}
    		else {
    			arch.append("ja-jp");
    		}

    		model = Build.MODEL;

    		buildid = Build.ID;

    		if (model.length() > 0) {
    			arch.append("; ");
    			arch.append(model);
    		}

    		if (buildid.length() > 0) {
    			arch.append(" Build/");
    			arch.append(buildid);
    		}

    		// With model and build ID empty, this gives "Mozilla/5.0 (Linux; U; Android 1.0;
    		// en-us)".
    		ua = String.format("Mozilla/5.0 (Linux; U; Android %s)", arch);
    	}
    	catch (Exception e) {
    		// Any exception while reading these values leaves an empty base string.
    		ua = "";
    	}

    	return ua;
	}

	/**
	 * WebViewのUAをベースにし、その後ろにTEのUAを連結して1つの文字列にし、それを返却します。
	 * @param context コンテキスト
	 * @return ユーザーエージェント
	 */
	private String buildUserAgent(Context context) {

		// The cache is reused only if it has been built and no extra text was set since.
		if (userAgentDirty == false && userAgent != null) {
			return userAgent;
		}

	    if (extraUserAgent == null) {
	    	extraUserAgent = "";
	    }

	    // The extra text already ends in a space, so with extra "abc" this is base + " abc " +
	    // suffix; with no extra it is base + " " + suffix.
	    userAgent = baseUserAgent + " " + extraUserAgent + "YJAd-ANDROID/1.0.6";

	    DebugLog.debug("Phone's user-agent is: " + userAgent);

	    userAgentDirty = false;

	    return userAgent;
	}

	/**
	 * ベースとなるWebViewのUAを読み込みます。
	 * @param context コンテキスト
	 */
	private void loadWebViewUserAgent(Context context) {
		// The base starts as "", so it is loaded only while it is still empty; an empty result
		// from either source is retried on the next refresh.
		if (!"".equals(baseUserAgent)) {
			return;
		}

		try {
			// Let WebKit set the user-agent string correctly.
			WebView webView = new WebView(context);
			WebSettings webSettings = webView.getSettings();
			baseUserAgent = webSettings.getUserAgentString();

			webView.destroy();
		}
		catch (Throwable throwable) {
			// Catching Throwable lets any failure while creating or querying the WebView fall back
			// to the string built from Build fields.
			baseUserAgent = this.getSystemUserAgent();
		}
	}

	/**
	 * ユーザーエージェントを返却します。
	 * @return ユーザーエージェント
	 */
	public String getUserAgent() {
		// Returns null until refresh or setUserAgent has run.
		return userAgent;
	}

	/**
	 * WebViewのユーザーエージェントなどを取得しなおし、ユーザーエージェントを再構築します。
	 * @param context コンテキスト
	 */
	public void refresh(Context context) {
	    // The base must be loaded before building, because buildUserAgent reads it.
	    loadWebViewUserAgent(context);
	    String userAgent = buildUserAgent(context);
	    setUserAgent(userAgent);
	}

	/**
	 * 追加のユーザーエージェント文字列を設定します。<br />
	 * 既存の文字列がある場合は上書きされます。
	 * @param ua 追加するユーザーエージェント文字列
	 */
	public void setExtraUserAgent(String ua) {
	    if (ua == null) {
			DebugLog.error("Failed to set extra user-agent string. This string is null.");
	    	return;
	    }

	    // Null, too long or disallowed input only logs an error and keeps the previous extra text.
	    if (ua.length() > 50) {
			DebugLog.error("Failed to set extra user-agent string. This string is too long.");
			return;
	    }

	    String checkExp = "[0-9a-zA-Z!,\\.\\+\\- _;:\\[\\]/\\(\\)]+";
	    if (ua.matches(checkExp) == false) {
	    	DebugLog.error("Failed to set extra user-agent string. This string contains wrong characters.");
	    	return;
		}

	    // Setting dirty makes the next refresh rebuild instead of returning the cached string.
	    extraUserAgent = ua + " ";
	    userAgentDirty = true;

	    DebugLog.debug("Set extra user-agent string: " + extraUserAgent);
	}

	/**
	 * ユーザーエージェント文字列を設定します。
	 * @param ua ユーザーエージェント文字列
	 */
	public void setUserAgent(String ua) {
	    // This writes the same field that buildUserAgent caches, so a value set here is what
	    // refresh returns until the extra text changes.
	    this.userAgent = ua;
	}
}
