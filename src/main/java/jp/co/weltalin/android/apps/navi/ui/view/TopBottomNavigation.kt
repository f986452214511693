/*
 * Runs the app's bottom tab bar: a tab tap opens the drive screen, the garage or the roadway page
 * and logs a bottom_tab event. updateSelection matches visibility and the checked tab to the shown
 * fragment type without animation. showNavigation and hideNavigation slide the bar by 56 dp,
 * switch the cover view and bottom sheet, and post BottomNavigationEvent so that subscribers
 * follow. The cover view is looked up only in setOnItemSelectedListener, so until that call every
 * overlay step does nothing.
 */
package jp.co.weltalin.android.apps.navi.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.ui.BottomNavigationEvent
import org.greenrobot.eventbus.EventBus
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.MainActivityHolder
import jp.co.weltalin.android.apps.navi.NaviFragments
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType
import jp.co.weltalin.android.apps.navi.utility.UiUtils

class TopBottomNavigation(context: Context, attrs: AttributeSet?) : BottomNavigationView(context, attrs) {
    private var overlayView: View? = null

    init {
        background = ContextCompat.getDrawable(context, 2131099781)

        val colorStateList = context.getColorStateList(2131099782)
        itemTextColor = colorStateList
        itemIconTintList = colorStateList

        inflateMenu(2131558400)
    }

    fun showNavigation() {
        // The show event is posted at once, while hideNavigation posts its event only after a
        // delay.
        MainActivityHolder.getMainActivity()?.setOverlayVisible(false)
        animateShow()
        EventBus.getDefault().post(BottomNavigationEvent(false))
    }

    fun hideNavigation() {
        val activity = MainActivityHolder.getMainActivity() ?: return
        // Hiding applies only on the drive and read-map screens; on any other screen nothing
        // changes and no event is posted.
        when (activity.shownUIFragmentType) {
            UIFragmentType.NORMAL_DRIVE,
            UIFragmentType.NORMAL_READ_MAP -> {
                MainActivityHolder.getMainActivity()?.setOverlayVisible(true)
                animateHide()
                // Waits 600 ms, past the 300 ms slide, so hidden=true is posted after the bar has
                // gone.
                postDelayed({ postHiddenEvent() }, 600)
            }
            else -> {
                // nop
            }
        }
    }

    fun setOnItemSelectedListener(mainActivity: MainActivity) {
        overlayView = mainActivity.findViewById(R.id.main_cover_view)
        setOnNavigationItemSelectedListener { item ->
            if (selectedItemId == item.itemId) {
                return@setOnNavigationItemSelectedListener false
            }
            when (item.itemId) {
                R.id.bottom_nav_car -> {
                    mainActivity.showFragment(UIFragmentType.NORMAL_DRIVE)
                    mainActivity.activeActionLogger.sendEvent("bottom_tab", hashMapOf("click" to "carnavitab"))
                    true
                }
                R.id.bottom_nav_garage -> {
                    mainActivity.showFragment(UIFragmentType.MY_GARAGE)
                    mainActivity.activeActionLogger.sendEvent("bottom_tab", hashMapOf("click" to "mygaragetab"))
                    true
                }
                R.id.bottom_nav_roadway -> {
                    mainActivity.openRoadwayInfo()
                    mainActivity.activeActionLogger.sendEvent("bottom_tab", hashMapOf("click" to "roadwaytab"))
                    true
                }
                else -> false
            }
        }
    }

    fun updateSelection(type: UIFragmentType, mainActivity: MainActivity) {
        // A running navigation hides the bar whatever the fragment type.
        if (mainActivity.isNaviRunning()) {
            hideImmediately()
            return
        }
        when (type) {
            UIFragmentType.NORMAL_DRIVE,
            UIFragmentType.NORMAL_READ_MAP -> {
                if (!mainActivity.isOverlayShown && !mainActivity.isBottomSheetShown()) {
                    showImmediately()
                    // The checked tab is chosen by its position in the inflated menu: 0 for the
                    // drive screens, 1 for the roadway web view and 2 for the garage.
                    menu.getItem(0).isChecked = true
                } else {
                    hideImmediately()
                }
            }
            UIFragmentType.COMMON_WEB_VIEW -> {
                if (mainActivity.getWebViewInfo().viewType == WebViewType.ROADWAY) {
                    showImmediately()
                    menu.getItem(1).isChecked = true
                } else {
                    hideImmediately()
                }
            }
            UIFragmentType.MY_GARAGE -> {
                showImmediately()
                menu.getItem(2).isChecked = true
            }
            else -> {
                hideImmediately()
            }
        }
    }

    private fun hideImmediately() {
        visibility = View.GONE
        overlayView?.let {
            it.visibility = View.GONE
        }
    }

    private fun showImmediately() {
        // Resets translationY because animateHide leaves the bar shifted down 56 dp.
        translationY = 0f
        visibility = View.VISIBLE
        overlayView?.let {
            it.visibility = View.VISIBLE
        }
    }

    fun animateHide() {
        // The bottom sheet and cover view are hidden before the slide starts; the bar itself goes
        // GONE only at the end.
        NaviFragments.setBottomSheetVisibility(false)
        overlayView?.let {
            it.visibility = View.GONE
        }
        animate()
            .translationY(UiUtils.dpToPx(56f, context).toFloat())
            .setDuration(300)
            .withEndAction {
                visibility = View.GONE
            }
    }

    fun animateShow() {
        // In reverse order: the bar becomes visible first, and the cover view and bottom sheet
        // return only after the 300 ms slide.
        visibility = View.VISIBLE
        animate()
            .translationY(0f)
            .setDuration(300)
            .withEndAction {
                overlayView?.let {
                    it.visibility = View.VISIBLE
                }
                NaviFragments.setBottomSheetVisibility(true)
            }
    }

    private companion object {
        fun postHiddenEvent() {
            EventBus.getDefault().post(BottomNavigationEvent(true))
        }
    }
}
