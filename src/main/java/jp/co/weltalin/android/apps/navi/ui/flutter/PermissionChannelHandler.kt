/*
 * Answers permission queries sent from Flutter over a named method channel, and registers its
 * handler as soon as the object is constructed. Only the "hoge" method is recognized, and it
 * always replies false. Every other method name gets notImplemented, so the Dart caller receives a
 * missing-implementation error instead of a value.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import jp.co.weltalin.android.apps.navi.MainActivity

class PermissionChannelHandler(messenger: BinaryMessenger, activity: MainActivity) : MethodChannel(messenger, "jp.co.weltalin.YNaviApp/permission") {

    init {
        setMethodCallHandler { methodCall: MethodCall, result: MethodChannel.Result ->
            handlePermissionCall(methodCall, result)
        }
    }

    private fun handlePermissionCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "hoge" -> {
                call.arguments<String>().toString()
                result.success(false)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
