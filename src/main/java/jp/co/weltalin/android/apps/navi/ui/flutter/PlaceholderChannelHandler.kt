/*
 * Method channel whose constructor installs a handler forwarding every call to a stateless
 * companion function: one method name gets false as its reply and any other gets notImplemented.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import jp.co.weltalin.android.apps.navi.MainActivity

class PlaceholderChannelHandler(messenger: BinaryMessenger?, mainActivity: MainActivity?) :
    MethodChannel(
        messenger, ""
    ) {
    companion object {
        private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {

            when (call.method) {
                "hoge" -> {
                    call.arguments<String>().toString()
                    result.success(false);
                }
                else -> {
                    // 実装していないメソッドが呼ばれた場合
                    result.notImplemented();
                }
            }
        }
    }

    init {
        // The lambda only forwards call and result, since the companion function uses no instance
        // state.
        this.setMethodCallHandler({ call, result -> handleMethodCall(call, result) })

    }
}
