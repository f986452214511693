package jp.co.weltalin.android.hssens;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * This is a utility class for ULT parameters and device information.
 */
final class UltUtil {

	/**
	 * Page parameter keys that isValidPageParam() rejects. "_p" is still accepted by
	 * isValidUltKey().
	 */
	protected static final String[] reservedKeys = {
		"ltarget", "_p", "viewtime", "scrnpos", "aid", "appv", "dpr"
	};

	/**
	* Check if a string contains a control character.
	* @param str Checking character string.
	* @return true if a control character is included.
	*/
	static boolean containsControlChars(String str) {
	    // Throws on null. isValidUltKey() checks for null before calling this. Both U+0000–U+001F
	    // and U+007F–U+009F count as control characters.
	    for (char c : str.toCharArray()) {
	        if (Character.isISOControl(c)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Convert boolean to "on" and "off" string.
	 * @param flag Boolean-type flag value.
	 * @return Flag string.
	 */
	static String toOnOff(boolean flag) {
		return flag ? "on" : "off";
	}
	
	/**
	 * Check if a key character string set by the user is proper.
	 * @param key Check target character string.
	 * @return It returns true if the string is appropriate, false otherwise.
	 */
	public static boolean isValidUltKey(String key) {
		boolean ret = true;
		String message = "";
		// Rules are checked in order and only the first failure is logged. "_abcdefghi" is
		// reported for its underscore, not its length. The length limit counts chars, so an 8-char
		// key passes.
		if ((key == null) || (key.equals(""))) {
			ret = false;
			message = "ULTキーとしてnullまたは空文字は設定できません。";
		} else if ((key.startsWith("_"))
				&& !key.equals("_p")
				&& !key.equals("_err_mtd")
				&& !key.equals("_err_st")) {
			ret = false;
			message = "ULTキーとしてアンダーバー「_」で始まる文字列（" + key + "）は設定できません。";
		} else if ((key.length() > 8)) {
			ret = false;
			message = "ULTキーとして8文字より大きい文字列（" + key + "）は設定できません。";
		} else if (UltUtil.containsControlChars(key)) {
			ret = false;
			message = "ULTキーとして制御文字（" + key + "）は設定できません。";
		}
		if (!ret) {
			SdkUtils.logError(SdkUtils.ErrorCategory.USAGE, SdkUtils.LogCategory.PRMCONTEXT, message);
		}
		return ret;	
	}
	
	/**
	 * Check if a parameter key character string set by the user is proper as the page parameter.
	 * @param key Check target character string.
	 * @return It returns true if the string is appropriate, false otherwise.
	 */
	static boolean isValidPageParam(String key) {
		boolean ret = true;
		String message = "";
		if ((key == null) || (key.equals(""))) {
			ret = false;
			message = "ULTのページパラメータキーとしてnullまたは空文字は設定できません。";
		} else if (key.startsWith("A_")) {
			ret = false;
			message = "ULTのページパラメータキーとして「A_」で始まる文字列（" + key + "）は予約語に含まれるため、設定できません。";
		} else {
			for (String reservedWord : reservedKeys) {
				if (key.equals(reservedWord)) {
					ret = false;
					message = "ULTのページパラメータキーとして " + key + " は予約語に含まれるため、設定できません。";
					break;
				}
			}
		}
		if (!ret) {
			SdkUtils.logError(SdkUtils.ErrorCategory.USAGE, SdkUtils.LogCategory.PRMCONTEXT, message);
		}
		return ret;
	}
	
	/**
	 * Get the present network type name.
	 * @return Network type.
	 */
	static String getNetworkTypeName() {
		// If it does not pass the context.
		Context context = HSSensCore.getInstance().context;
		// "NA" covers a missing context (before start()), a missing permission, no connection and
		// an empty type name.
		if (context == null) {
			return "NA";
		}
		PackageManager pm = HSSensCore.getInstance().context.getPackageManager();
		if (pm == null) {
			return "NA";
		}
		boolean hasPermission = PackageManager.PERMISSION_DENIED != pm.checkPermission(
				"android.permission.ACCESS_NETWORK_STATE", HSSensCore.getInstance().context.getPackageName());
		// If you are not allowed permission, should return without processing.
		if (!hasPermission) {
			SdkUtils.logErrorMessage("ACCESS_NETWORK_STATE が許可されていません");
			return "NA";
		}
		ConnectivityManager cm = 
			(ConnectivityManager)HSSensCore.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return "NA";
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected() && !info.getTypeName().equals("")) {
			// Network type
			return info.getTypeName();
		}
		return "NA";
	}
	
	/**
	 * Obtain the application name.
	 * @param applicationContext Application context.
	 * @return The label of this application.
	 */
	static String getAppName(Context applicationContext) {
		PackageManager packageManager = applicationContext.getPackageManager();
		ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();
		return packageManager.getApplicationLabel(applicationInfo).toString();
	}

	/**
	 * Obtain the version name (name shown to users) of this application.
	 * @return versionName is returned.
	 */
	static String getAppVersion() {
		String ret = "";
		try {
			// Throws on a null context, which the catch below does not handle.
			PackageManager pm = HSSensCore.getInstance().context.getPackageManager();
			if (pm == null) {
				return "";
			}
			PackageInfo info = pm.getPackageInfo(
					HSSensCore.getInstance().context.getPackageName(), 0);
			if (info == null) {
				return "";
			}
			ret = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			SdkUtils.logDebug("パッケージビルドバージョン取得に失敗しました");
			SdkUtils.logException("HSSensULTUtil.getAppVersion", e);
		}
		return ret;
	}

	/**
	 * Obtain the version code (kept only inside) of this application.
	 * @param applicationContext Application context.
	 * @return versionCode is returned.
	 */
	static String getAppVersionCode(Context applicationContext) {
		String ret = "";
		// Application version code
		try {
			PackageInfo info = applicationContext.getPackageManager()
				.getPackageInfo(applicationContext.getPackageName(), 0);
			ret = Integer.toString(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			SdkUtils.logException("HSSensULTUtil.getAppVersionCode", e);
		}
		return ret;
	}


	/**
	 * Collect information on Google Play.
	 * @return Version.
	 */
	static String getGooglePlayVersion() {

		String ret = "";
		try {
			PackageManager pm = HSSensCore.getInstance().context.getPackageManager();
			if (pm == null) {
				return ret;
			}
			// Get package information to confirm the existence of Google Play.
			ApplicationInfo aInfo = pm.getApplicationInfo("com.android.vending", 0);
			// When there is Google Play.
			if (aInfo != null && aInfo.packageName.equals("com.android.vending")) {
				// Get version information.
				PackageInfo pInfo = pm.getPackageInfo("com.android.vending", 0);
				if (pInfo != null) {
					ret = pInfo.versionName;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			SdkUtils.logDebug("GooglePlayのバージョン取得失敗");
		} catch (Exception e) {
			SdkUtils.logDebug("GooglePlayのバージョン取得失敗");
			SdkUtils.logException("HSSensULTUtil.getGooglePlayVersion", e);
		}
		return ret;
	}

	/**
	 * Obtain the screen size.
	 * @return Resolution.
	 */
	static String getScreenSize() {
		Context context = HSSensCore.getInstance().context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return "";
		}
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		int width;
		int height;
		StringBuilder str = new StringBuilder();
		// Portlait display
		if (HSSensCore.getInstance().getOrientationCode().equals("0")) {
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		} else { // Landscape display
			width = metrics.heightPixels;
			height = metrics.widthPixels;
		}
		str.append(Integer.toString(width));
		str.append('x');
		str.append(Integer.toString(height));
		return str.toString();
	}

	/**
	 * Obtain the display density.
	 * @return Density.
	 */
	static String getDisplayDensity() {
		Context context = HSSensCore.getInstance().context;
		// Formatted by Float.toString, so 2.0f becomes "2.0".
		return Float.toString(
				context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Obtain the phone type.
	 * @return Checks the type of telephone that can acquire the signal and returns a string.
	 */
	static String getPhoneTypeName() {
		TelephonyManager tMan = 
			(TelephonyManager) HSSensCore.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tMan == null) {
			return "";
		}
		String phoneTypeName = "UNKNOWN";
		// Types not listed, including PHONE_TYPE_NONE, give "UNKNOWN". "" means only that the
		// service was unavailable.
		final int phoneType = tMan.getPhoneType();
		if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
			phoneTypeName = "CDMA";
		} else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
			phoneTypeName = "GSM";
		} else if (phoneType == TelephonyManager.PHONE_TYPE_SIP) {
			phoneTypeName = "SIP";
		}
		return phoneTypeName;
	}

	/**
	 * Get the mobile country code.
	 * @return Country code.
	 */
	static String getMcc() {
		TelephonyManager tMan = 
			(TelephonyManager)HSSensCore.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tMan == null) {
			return "";
		}
		String simOperator = tMan.getSimOperator();
		// The operator string is the MCC followed by the MNC. Anything shorter than 5 chars gives
		// "". "12345" yields "123".
		if (simOperator == null || simOperator.equals("") || simOperator.length() < 5) {
			return "";
		}
		// Get the first three.		
		return simOperator.substring(0, 3);
	}

	/**
	 * Get Mobile network code.
	 * @return code.
	 */
	static String getMnc() {
		TelephonyManager tMan = (TelephonyManager) HSSensCore.getInstance().context.getSystemService(
				Context.TELEPHONY_SERVICE);
		if (tMan == null) {
			return "";
		}
		String ret = "";
		String simOperator = tMan.getSimOperator();
		// Same length rule as getMcc(). The MNC is everything after the first three chars, so
		// "12345" gives "45" and "123456" gives "456".
		if (simOperator == null || simOperator.equals("") || simOperator.length() < 5) {
			ret = "";
		} else {
			ret = simOperator.substring(3);
		}
		return ret;
	}

}
