/*
 * Null-tolerant helpers for private SharedPreferences: a null context or an empty name yields
 * null, and the string helpers then return false or null.
 */
package app.ad.verify;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	public static SharedPreferences getPreferences(Context context, String preferenceName) {
		if (context == null || preferenceName == null || preferenceName.isEmpty()) {
			return null;
		}

		return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	}

	public static boolean putString(SharedPreferences pref, String key, String value){
		if (pref == null) {
			return false;
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// apply() writes in the background, so true means the edit was queued.
		editor.apply();
		return true;
	}

	public static String getString(SharedPreferences pref, String key){
		if (pref == null) {
			return null;
		}
		return pref.getString(key, null);
	}
}
