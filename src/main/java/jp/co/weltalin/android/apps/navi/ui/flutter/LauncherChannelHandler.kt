/*
 * Method channel that answers Dart calls on the launcher channel: construction installs a handler
 * forwarding every call to a stateless companion function, which replies to one method name and
 * marks all others as not implemented.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import jp.co.weltalin.android.apps.navi.MainActivity

class LauncherChannelHandler(messenger: BinaryMessenger?, mainActivity: MainActivity?) :
    MethodChannel(
        messenger, "jp.co.weltalin.YNaviApp/launcher"
    ) {
    companion object {
        private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
            if (call.method == "hoge") {
                call.arguments<String>().toString()
                // The reply is always false, whatever argument came with the call.
                result.success(false)
            } else {
                // 実装していないメソッドが呼ばれた場合
                result.notImplemented();
            }
        }
    }
    init {

        // flutterからnativeのメソッドチャンネル呼び出す場合
        this.setMethodCallHandler({ call, result -> handleMethodCall(call, result) })
    }
}
