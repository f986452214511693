/*
 * Holds one process-wide Flutter engine, created from an engine group and running the default Dart
 * entrypoint. Call initialize before reset, because reset builds the replacement engine from the
 * group that initialize creates. getEngine returns null until initialize has run.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import android.content.Context

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineGroup

/**
 * Flutterエンジンを管理するクラス
 */
object FlutterEngineManager {
    private var engineGroup: FlutterEngineGroup? = null
    private var engine: FlutterEngine? = null

    @JvmStatic
    fun initialize(context: Context) {
        engineGroup = FlutterEngineGroup(context)
        engine = engineGroup?.createAndRunEngine(context, io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint.createDefault())
    }

    @JvmStatic
    fun reset(context: Context) {
        engine?.destroy()
        engine = engineGroup?.createAndRunEngine(context, io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint.createDefault())
    }

    fun getEngine() = engine
}
