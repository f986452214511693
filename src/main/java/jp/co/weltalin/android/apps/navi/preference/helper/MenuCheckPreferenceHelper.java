/*
 * Reads and resets an integer under "myroute" in the private "menu_check" file; 1 is the default
 * when the key is unset or no file is open, and it is also the value that resetMyRoute writes.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class MenuCheckPreferenceHelper extends BasePreferenceHelper {

	private SharedPreferences mPref = null;

	public MenuCheckPreferenceHelper(Context context){
		mPref = openPreferences(context, Context.MODE_PRIVATE);
	}

	@Override
	public String getPreferenceName() {
		return "menu_check";
	}

	public int getMyRoute() {
		int myroute = 1;
		if(null != mPref) {
			myroute = mPref.getInt("myroute", 1);
		}
		return myroute;
	}

	public boolean resetMyRoute() {
		return putInt(mPref, "myroute", 1);
	}
}
