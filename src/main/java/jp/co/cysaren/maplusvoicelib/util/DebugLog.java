/*
 * Sends debug messages to the Android log under an MV_FRAMEWORK-prefixed tag, only while
 * Constant.debugEnabled is true.
 */
package jp.co.cysaren.maplusvoicelib.util;

import android.util.Log;

import jp.co.cysaren.maplusvoicelib.conf.Constant;

public class DebugLog {
    public DebugLog() {
    }
    
    public static void debug(String className, String message) {
		if(Constant.debugEnabled){
        	Log.d("MV_FRAMEWORK "+className, message);
        } 
    }
}
