/*
 * Hooks a Flutter widget into the activity over the shared engine: attaching registers the Pigeon
 * host handler, then tells Dart which entrypoint to show.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import jp.co.weltalin.android.apps.navi.MainActivity

open class FlutterWidgetBridge (mainActivity: MainActivity, private val entrypoint: String) {
    private val naviHandler = NaviChannelHandler(
        FlutterEngineManager.getEngine()?.dartExecutor?.binaryMessenger, mainActivity)
    
    // Flutterウィジェットをアタッチする
    fun attachWidget(mainActivity: MainActivity) {
        // setup pigeon part
        val widgetHandler = FlutterWidgetHandler(mainActivity)
        PigeonMessages.NativeAppApi.setUp(
            FlutterEngineManager.getEngine()?.dartExecutor?.binaryMessenger,
            widgetHandler
        )
        // Sent after setUp, so the Pigeon handler is already registered when Dart gets the
        // entrypoint.
        naviHandler.invokeMethod("setWidget", listOf(entrypoint))
    }
}
