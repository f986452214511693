/*
 * Answers app-level calls from Flutter through NativeAppApi and keeps the bottom-sheet open state
 * and the screen rectangles of the Flutter widgets for native code to read. setOverlayInfo
 * rebuilds widgetRects on every call: it converts each widget's dp box to pixels offset below the
 * status bar, or stores the whole display when no message is given. setListener registers a
 * one-shot callback that fires after the first non-null overlay message and is then cleared.
 * setBottomSheetAction records the open flag and logs the open or close through BeaconLogger.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import android.content.Context
import android.graphics.Rect
import android.view.WindowManager
import navi.settings2.DebugBuildChecker
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.ConfigMessage
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.NativeAppApi
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.OpenWebViewMessage
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.SetBottomSheetActionMessage
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.SetOverlayInfoMessage
import jp.co.weltalin.android.apps.navi.utility.UiUtils

/**
 * ボトムシートの操作やウィジェットのサイズ/位置変更をハンドリングするためのクラス。
 */
class FlutterWidgetHandler(private val activity: MainActivity?) : NativeAppApi {

    /**
     * One-shot: the next non-null setOverlayInfo invokes and clears it, so it must be set before
     * that message arrives.
     */
    private var listener: WidgetRectListener? = null

    private var open = false

    /**
     * Pixel rectangles; getWidgetRects returns this same list, which setOverlayInfo clears and
     * refills in place.
     */
    private val widgetRects = ArrayList<Rect>()

    override fun getConfig(): ConfigMessage {
        val result = ConfigMessage()
        // isUnlock is true only when DebugBuildChecker reports a debug variant for the application
        // context.
        result.setIsUnlock(DebugBuildChecker.isDebugVariant(activity?.applicationContext))
        return result
    }

    override fun popViewController() {
        TODO("Not yet implemented")
    }

    override fun setBottomSheetAction(arg: SetBottomSheetActionMessage) {
        open = arg.isOpen

        if (arg.isOpen) {
            BeaconLogger.logNavimenuOpen(arg.isOnTap)
        } else {
            BeaconLogger.logNavimenuClose(arg.isOnTap)
        }

        // The log call above still sees the previous enabled value, so a disabled BeaconLogger
        // skips only this one event and logs the ones after it.
        BeaconLogger.setEnabled(true)
    }

    override fun openWebView(openWebViewMessage: OpenWebViewMessage?) {
        activity?.apply {
            // WebViewを開く
            setupWebView(WebViewType.STANDARD, 0, openWebViewMessage?.title, openWebViewMessage?.url)
            showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
        }
    }

    override fun setOverlayInfo(setOverlayInfoMessage: SetOverlayInfoMessage?) {
        // Cleared first so the list never mixes rectangles from two messages.
        widgetRects.clear()

        if (setOverlayInfoMessage == null) {
            // 画面全体の表示領域を保存
            val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // The full display size in pixels becomes the only rectangle; on this path the
            // listener is neither called nor cleared.
            val mapRect = Rect().apply {
                top = 0
                bottom = windowManager.defaultDisplay.height
                left = 0
                right = windowManager.defaultDisplay.width
            }
            widgetRects.add(mapRect)
        } else {
            // 表示領域を取得（上端は通知バーの高さ）
            val rectangle = Rect()
            val window = activity?.window
            val decorView = window?.decorView
            decorView?.getWindowVisibleDisplayFrame(rectangle)

            // ウィジェットの領域情報をdpからpxに変換して保存
            for (rect in setOverlayInfoMessage.widgetRects) {
                // Each entry is read as [left, top, width, height] in dp and must hold at least
                // four values.
                val castedRect = rect as ArrayList<Double>
                val rectLeftDp = castedRect[0].toFloat()
                val rectTopDp = castedRect[1].toFloat()
                val rectWidthDp = castedRect[2].toFloat()
                val rectHeightDp = castedRect[3].toFloat()

                val rectLeft = UiUtils.dpToPx(rectLeftDp, activity?.applicationContext)
                // Worked example: if dpToPx doubles and the status bar top is 60 px, [10, 20, 100,
                // 50] dp becomes Rect(20, 100, 220, 200).
                val rectTop = UiUtils.dpToPx(rectTopDp, activity?.applicationContext) + rectangle.top
                val rectWidth = UiUtils.dpToPx(rectWidthDp, activity?.applicationContext)
                val rectHeight = UiUtils.dpToPx(rectHeightDp, activity?.applicationContext)

                widgetRects.add(Rect(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight))
            }

            listener?.onInitialized()
            listener = null
        }
    }

    fun getWidgetRects(): ArrayList<Rect> {
        return widgetRects
    }

    fun isOpen(): Boolean {
        return open
    }

    fun setOpen(open: Boolean) {
        this.open = open
    }

    fun setListener(listener: WidgetRectListener) {
        this.listener = listener
    }

    interface WidgetRectListener {
        fun onInitialized()
    }
}
