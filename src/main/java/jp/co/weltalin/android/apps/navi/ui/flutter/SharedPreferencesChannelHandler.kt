/*
 * Serves preference lookups that Flutter requests over a named method channel, and wires up its
 * handler during construction. The three recognized methods reply with fixed values: getBool and
 * containsKey answer true and getInt answers 0, whatever key is sent. Any other method name is
 * answered with notImplemented, which the Dart caller receives as a missing-plugin error rather
 * than a result.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import jp.co.weltalin.android.apps.navi.MainActivity

class SharedPreferencesChannelHandler(messenger: BinaryMessenger, activity: MainActivity) : MethodChannel(messenger, "jp.co.weltalin.YNaviApp/sharedPreferences") {

    init {
        setMethodCallHandler { methodCall: MethodCall, result: MethodChannel.Result ->
            handleSharedPreferencesCall(methodCall, result)
        }
    }

    private fun handleSharedPreferencesCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getBool" -> {
                call.arguments<String>().toString()
                result.success(true)
            }
            "getInt" -> {
                result.success(0)
            }
            "containsKey" -> {
                call.arguments<String>().toString()
                result.success(true)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
