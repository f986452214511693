package jp.co.weltalin.android.apps.navi.ui.flutter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType
import jp.co.weltalin.android.apps.navi.utility.SystemUtils
import mycar.MyCarManager

/**
 * Flutterで表示されるフラグメント (no file held it; NaviFragments keeps one).
 *
 * It holds the bottom sheets that Flutter draws over the map: the top sheet (my car, notices) on
 * the map screens and the guidance sheet on the navi screens. It binds the native side of their
 * Pigeon channels (NativeTopApi, NativeNaviApi, NativeAppApi, NativeMyGarageApi) on the shared engine's messenger and
 * passes the native state to Flutter through FlutterTopApi and FlutterNaviApi.
 */
class FlutterMainFragment : Fragment() {

    /** Whether the sheet is open: Flutter reports it through setBottomSheetAction. */
    private var widgetHandler = FlutterWidgetHandler(null)

    /** The app's method channels, bound to the activity while the fragment is attached. */
    private var channels = emptyList<MethodChannel>()

    private fun messenger(): BinaryMessenger? =
        FlutterEngineManager.getEngine()?.dartExecutor?.binaryMessenger

    val isBottomSheetOpen: Boolean
        get() = widgetHandler.isOpen()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = context as? MainActivity ?: return
        widgetHandler = FlutterWidgetHandler(activity).also { it.setOpen(widgetHandler.isOpen()) }
        val messenger = messenger() ?: return
        PigeonMessages.NativeTopApi.setUp(messenger, FlutterMyCarHandler(activity))
        PigeonMessages.NativeNaviApi.setUp(messenger, NativeNaviApi(activity))
        PigeonMessages.NativeAppApi.setUp(messenger, widgetHandler)
        // The my garage page (MY_GARAGE) that this fragment draws.
        PigeonMessages.NativeMyGarageApi.setUp(messenger, FlutterNavigationHandler(activity))
        // The app's method channels on the same engine (each registers itself on the messenger).
        channels = listOf(
            NaviChannelHandler(messenger, activity),
            PermissionChannelHandler(messenger, activity),
            SharedPreferencesChannelHandler(messenger, activity),
            LauncherChannelHandler(messenger, activity)
        )
    }

    override fun onDetach() {
        widgetHandler = FlutterWidgetHandler(null).also { it.setOpen(widgetHandler.isOpen()) }
        messenger()?.let { messenger ->
            PigeonMessages.NativeTopApi.setUp(messenger, null)
            PigeonMessages.NativeNaviApi.setUp(messenger, null)
            PigeonMessages.NativeAppApi.setUp(messenger, null)
            PigeonMessages.NativeMyGarageApi.setUp(messenger, null)
        }
        channels.forEach { it.setMethodCallHandler(null) }
        channels = emptyList()
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The Flutter view's place: no Flutter renderer draws into it here.
        return FrameLayout(inflater.context)
    }

    /**
     * Shows the sheet on the screens that have one: the top sheet on the map screens, the
     * guidance sheet on the navi screens, the my garage page on MY_GARAGE; hides it on the others.
     */
    fun controlFlutterFragment(type: UIFragmentType) {
        val shown = when (type) {
            UIFragmentType.NORMAL_DRIVE, UIFragmentType.NORMAL_READ_MAP,
            UIFragmentType.NAVI_GENERAL_ROAD, UIFragmentType.NAVI_CONFIRM_ROUTE,
            UIFragmentType.NAVI_SUSPEND, UIFragmentType.NAVI_TOLL_ROAD,
            UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER, UIFragmentType.MY_GARAGE -> true
            else -> false
        }
        view?.visibility = if (shown) View.VISIBLE else View.GONE
    }

    /** Starts the my garage page with the user's sign-in, car list and resale prices. */
    fun initializeMyGarage(isLogin: Boolean) {
        val messenger = messenger() ?: return
        PigeonMessages.FlutterMyGarageApiProxy(messenger).initialize(PigeonMessages.MyGarageInitializeMessage().apply {
            setIsLogin(isLogin)
            setIsTablet(context?.let { SystemUtils.isTablet(it) } ?: false)
            setMyCarResponseJson(MyCarManager.getCachedMyCarList()?.rawText)
            setResaleResponseJson(MyCarManager.resaleInfo?.rawJson)
        }) {}
    }

    /** The my garage page is shown again. */
    fun resumeMyGarage() {
        val messenger = messenger() ?: return
        PigeonMessages.FlutterMyGarageApiProxy(messenger).onResume {}
    }

    /** Opens or closes the guidance sheet. */
    fun setBottomSheetState(enabled: Boolean) {
        widgetHandler.setOpen(enabled)
        val messenger = messenger() ?: return
        PigeonMessages.FlutterNaviApiProxy(messenger).setBottomSheetState(
            PigeonMessages.BottomSheetStateMessage().apply { setIsOpen(enabled) }) {}
    }

    /** Opens or closes the top sheet. */
    fun setTopBottomSheetState(enabled: Boolean) {
        widgetHandler.setOpen(enabled)
        val messenger = messenger() ?: return
        PigeonMessages.FlutterTopApiProxy(messenger).setBottomSheetState(
            PigeonMessages.BottomSheetStateMessage().apply { setIsOpen(enabled) }) {}
    }

    /** Hides the sheet while the bottom navigation is shown, and shows it again after. */
    fun setBottomSheetVisibility(visibility: Boolean) {
        view?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * The my car part of the top sheet: whether the user is signed in, and the car list and its
     * sub information (null when not loaded).
     */
    fun setMyCarInfo(hasMyCar: Boolean, carId: String?, modelName: String?) {
        val messenger = messenger() ?: return
        val message = PigeonMessages.SetMyCarInfoMessage().apply {
            setIsLogin(hasMyCar)
            setIsTablet(context?.let { SystemUtils.isTablet(it) } ?: false)
            setMyCarResponseJson(carId)
            setMyCarSubInfoResponseJson(modelName)
        }
        PigeonMessages.FlutterTopApiProxy(messenger).setMyCarInfo(message) {}
    }

    /** The my car list has been loaded with the access token: the top sheet shows it. */
    fun updateTopBottomSheet(accessToken: String) {
        setMyCarInfo(accessToken.isNotEmpty(), MyCarManager.getCachedMyCarList()?.rawText, null)
    }

    fun setNaviPauseState(isPausing: Boolean) {
        val messenger = messenger() ?: return
        PigeonMessages.FlutterNaviApiProxy(messenger).setNaviPauseState(
            PigeonMessages.NaviPauseStateMessage().apply { setIsPaused(isPausing) }) {}
    }

    fun setNaviRouteConditionState(condition: NativeNaviApi.RouteCondition) {
        val messenger = messenger() ?: return
        PigeonMessages.FlutterNaviApiProxy(messenger).setNaviRouteConditionState(
            PigeonMessages.NaviRouteConditionMessage().apply { setRouteCondition(condition.ordinal.toLong()) }) {}
    }

    fun setNaviRouteShownState(isShown: Boolean) {
        val messenger = messenger() ?: return
        PigeonMessages.FlutterNaviApiProxy(messenger).setNaviRouteShownState(
            PigeonMessages.NaviRouteShownStateMessage().apply { setIsRouteShown(isShown) }) {}
    }

    /** Whether home is registered (DomicileRegisterFragment passes it after a registration). */
    fun setRegisterHomeFlag(isAddFromMyPlace: Boolean) {
        val messenger = messenger() ?: return
        PigeonMessages.FlutterTopApiProxy(messenger).setRegisterHomeFlag(
            PigeonMessages.RegisterHomeFlagMessage().apply { setIsRegisteredHome(isAddFromMyPlace) }) {}
    }
}
