/*
 * Shows a chip that invites the user to register a home, but only on the drive and read-map
 * screens, only while no domicile is set and only under the 30-day rule. Two one-way flags gate
 * it: a SnackBarShownEvent and the first DeviceCheckNotifier update must both arrive, and
 * whichever comes second applies the latest fragment type, kept from FragmentTypeChangeEvent.
 * Subscriptions to EventBus and DeviceCheckNotifier last only while the view is attached. Either
 * click stores the current time in the application config, which restarts the 30-day wait, and
 * logs a beacon event.
 */
package jp.co.weltalin.android.apps.navi.ui.view

import mycar.MyCarManager
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import app.domain.DomainRegistry
import app.navi.history.NaviController
import app.ui.BottomNavigationEvent
import app.ui.SnackBarShownEvent
import beacon2.ActionLogger
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.MainActivityHolder
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.deviceCheck.DeviceCheckNotifier
import jp.co.weltalin.android.apps.navi.ui.DriveModeChangeEvent
import jp.co.weltalin.android.apps.navi.ui.FragmentTypeChangeEvent
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType
import jp.co.weltalin.android.apps.navi.ui.components.SimpleToolChip
import jp.co.weltalin.android.apps.navi.utility.UiUtils
import java.util.Observable
import java.util.Observer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeRegisterToolChip(context: Context, attrs: AttributeSet?) : SimpleToolChip(context, attrs), Observer {

    private val eventBus = EventBus.getDefault()

    var showedSnackBar = false
        private set
    var deviceCheckCompleted = false
        private set
    private var currentFragmentType: UIFragmentType? = null

    init {
        setLegDirections(3)

        setLegPositions(1)

        setImageResource(2131231336)
        setColors(4)
        labelText = context.getString(2131756285)
        setTypography(0)
        // A negative right padding of 8 dp lets the chip's content reach past its right edge.
        setPadding(0, 0, -UiUtils.dpToPx(8f, getContext()), 0)

        // Click listeners are set only if a MainActivity exists when the chip is built; otherwise
        // the chip never reacts to clicks.
        MainActivityHolder.getMainActivity()?.let { activity ->
            setClickListeners(activity)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The screen shown before the chip was attached is not posted again.
        currentFragmentType = MainActivityHolder.getMainActivity()?.currentFragmentType
        // Registration is paired with unregister in onDetachedFromWindow, because EventBus rejects
        // a subscriber that is already registered.
        eventBus.register(this)
        DeviceCheckNotifier.getInstance().addObserver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        eventBus.unregister(this)
        DeviceCheckNotifier.getInstance().deleteObserver(this)
    }

    /**
     * On the drive screens the chip is left as it is when there is no activity or an overlay is
     * shown; any other type hides it.
     */
    private fun updateVisibility(type: UIFragmentType?) {
        when (type) {
            UIFragmentType.NORMAL_DRIVE,
            UIFragmentType.NORMAL_READ_MAP -> {
                MainActivityHolder.getMainActivity()?.takeIf { !it.isOverlayShown }?.let {
                    showIfNeeded()
                }
            }
            else -> {
                visibility = View.GONE
            }
        }
    }

    /**
     * Inside with(activity), visibility resolves to the chip, while showFragment and
     * activeActionLogger resolve to the activity.
     */
    private fun setClickListeners(activity: MainActivity) = with(activity) {
        setOnLeftClickListener { v ->
            visibility = View.GONE
            val applicationConfig = DomainRegistry.ensureInstance().configRepository.applicationConfig
            applicationConfig.showHomeRegisterToolChip().set(System.currentTimeMillis())
            activeActionLogger.sendEvent("top_home_register_bubble", hashMapOf("event" to "close"))
        }

        // This opens the domicile menu without hiding the chip directly.
        setOnLayoutClickListener { v ->
            showFragment(UIFragmentType.DOMICILE_MENU)
            val applicationConfig = DomainRegistry.ensureInstance().configRepository.applicationConfig
            applicationConfig.showHomeRegisterToolChip().set(System.currentTimeMillis())
            activeActionLogger.sendEvent("top_home_register_bubble", hashMapOf("event" to "click"))
        }
    }

    private fun showIfNeeded() {
        val activity = MainActivityHolder.getMainActivity()
        // An open bottom sheet leaves the visibility unchanged rather than hiding the chip.
        if (activity != null && activity.isBottomSheetShown) {
            return
        }

        if (NaviController.instance.domicile != null) {
            visibility = View.GONE
        } else {
            if (shouldShowRegisterBubble()) {
                visibility = View.VISIBLE
                // The show event is logged every time this branch runs, even when the chip was
                // already visible.
                ActionLogger(context, "", "").sendEvent("top_home_register_bubble", hashMapOf("event" to "show"))
            } else {
                visibility = View.GONE
            }
        }
    }

    fun createLayoutParams(newConfig: Configuration): RelativeLayout.LayoutParams {
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Example: with no car registered and a portrait screen, the margins come to 27 dp at the
        // start and 120 dp at the bottom.
        val bottomMargin: Int = when {
            MyCarManager.hasMyCar() && !MyCarManager.hasAnyContent() ->
                UiUtils.dpToPx(80f, context)
            else -> UiUtils.dpToPx(120f, context)
        }
        val startMargin: Int = when {
            newConfig.orientation == Configuration.ORIENTATION_PORTRAIT -> UiUtils.dpToPx(27f, context)
            newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE -> UiUtils.dpToPx(20f, context)
            else -> 0
        }
        // Anchors the chip above the global navigation layout.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.global_nav_relative)
        layoutParams.setMargins(startMargin, 0, 0, bottomMargin)
        return layoutParams
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FragmentTypeChangeEvent) {
        currentFragmentType = event.fragmentType
        // The type is always recorded, so a later snackbar or device-check update still applies
        // the newest screen.
        if (showedSnackBar && deviceCheckCompleted) {
            updateVisibility(event.fragmentType)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SnackBarShownEvent) {
        showedSnackBar = true
        if (deviceCheckCompleted) {
            updateVisibility(currentFragmentType)
        }
    }

    @Subscribe
    fun onEvent(event: DriveModeChangeEvent) {
        // These handlers check only the 30-day rule, not the domicile or the snackbar and
        // device-check flags; the event alone decides VISIBLE or GONE.
        if (shouldShowRegisterBubble()) {
            visibility = if (!event.driveMode) View.VISIBLE else View.GONE
        }
    }

    @Subscribe
    fun onEvent(event: BottomNavigationEvent) {
        if (shouldShowRegisterBubble()) {
            visibility = if (!event.hidden) View.VISIBLE else View.GONE
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        if (o is DeviceCheckNotifier) {
            // Only the first notification counts; later ones return at once.
            if (deviceCheckCompleted) {
                return
            }
            deviceCheckCompleted = true
            if (!showedSnackBar) {
                return
            }

            // Like the snackbar path, this applies the current fragment type.
            updateVisibility(currentFragmentType)
        }
    }

    // Shown when never dismissed, or when the last dismissal is more than 30 days old
    fun shouldShowRegisterBubble(): Boolean {
        val applicationConfig = DomainRegistry.ensureInstance().configRepository.applicationConfig
        val displayed = applicationConfig.showHomeRegisterToolChip().get()
        // If the stored time is later than now, the interval is negative and the chip stays
        // hidden.
        val interval = System.currentTimeMillis() - displayed
        // Long arithmetic gives 2,592,000,000 ms; in Int the same product would overflow. The test
        // is strict, so exactly 30 days still hides the chip.
        return displayed == 0L || interval > 30L * 24 * 3600 * 1000
    }
}
