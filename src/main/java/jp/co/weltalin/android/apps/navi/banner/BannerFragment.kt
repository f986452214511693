/*
 * Manages a ViewFlipper of status banners, one TextView per BannerType, found again by that type's
 * tag. Each show helper removes any existing view with the tag before adding a fresh one, keeping
 * at most one view per type, and dismissBanner removes it by tag. After each show or dismiss,
 * flipping starts every 5 seconds when two or more banners exist and stops when one or none
 * remains; onPause and onResume also stop and restart it. setVisible and setTopMarginIfExists
 * adjust the root container, and the binding exists only between onCreateView and onDestroyView.
 */
package jp.co.weltalin.android.apps.navi.banner

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import databinding.ViewFlipperDataBinding
import jp.co.weltalin.android.apps.navi.BaseMainFragment
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.constant.enums.BannerType
import jp.co.weltalin.android.apps.navi.utility.LayoutUtils
import jp.co.weltalin.android.apps.navi.utility.SystemBarUtils
import jp.co.weltalin.android.apps.navi.utility.UiUtils

class BannerFragment : BaseMainFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView so the view hierarchy is not kept after the
     * view is gone.
     */
    private var _binding: ViewFlipperDataBinding? = null
    /**
     * Throws NullPointerException outside the view lifetime, so showBanner and dismissBanner must
     * only be called while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * findViewWithTag returns null when no GPS banner is present, so the call then does nothing.
     */
    private fun dismissDisableGPSBanner() {
        val flipper = binding.flipper
        val disableGPS = flipper.findViewWithTag<View>(BannerType.DISABLEGPS.tag) ?: return
        flipper.removeView(disableGPS)
    }

    /**
     * Same tag lookup as the other dismiss helpers; no match means no change.
     */
    private fun dismissNoServiceBanner() {
        val flipper = binding.flipper
        val noservice = flipper.findViewWithTag<View>(BannerType.NOSERVICE.tag) ?: return
        flipper.removeView(noservice)
    }

    /**
     * Removes only the first view carrying the overheat tag, which is enough because showing
     * always dismisses first.
     */
    private fun dismissOverheatBanner() {
        val flipper = binding.flipper
        val overheat = flipper.findViewWithTag<View>(BannerType.OVERHEAT.tag) ?: return
        flipper.removeView(overheat)
    }

    private fun dismissRerouteBanner() {
        val flipper = binding.flipper
        val reroute = flipper.findViewWithTag<View>(BannerType.REROUTE_INFO.tag) ?: return
        flipper.removeView(reroute)
    }

    private fun dismissSampleBanner() {
        val flipper = binding.flipper
        val sample = flipper.findViewWithTag<View>(BannerType.SAMPLE.tag) ?: return
        flipper.removeView(sample)
    }

    /**
     * Dismissing first means repeated calls replace the GPS banner instead of stacking duplicates.
     */
    private fun showDisableGPSBanner() {
        val flipper = binding.flipper
        dismissDisableGPSBanner()
        val disableGps = TextView(activity).apply {
            tag = BannerType.DISABLEGPS.tag
            text = resources.getString(R.string.show_disable_gps)
            gravity = Gravity.CENTER
            setBackgroundColor(resources.getColor(R.color.black_medium))
            setTextColor(resources.getColor(R.color.white_medhigher))
            typeface = Typeface.DEFAULT
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Appended after existing banners; the flipper cycles in insertion order.
        flipper.addView(disableGps)
    }

    private fun showNoServiceBanner() {
        val flipper = binding.flipper
        dismissNoServiceBanner()
        val view = TextView(activity).apply {
            tag = BannerType.NOSERVICE.tag
            text = resources.getString(R.string.show_no_service)
            gravity = Gravity.CENTER
            setBackgroundColor(ContextCompat.getColor(context, R.color.black_medium))
            setTextColor(ContextCompat.getColor(context, R.color.white_medhigher))
            typeface = Typeface.DEFAULT
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        flipper.addView(view)
    }

    private fun showOverheatBanner() {
        val flipper = binding.flipper
        dismissOverheatBanner()
        val overheat = TextView(activity).apply {
            tag = BannerType.OVERHEAT.tag
            text = resources.getString(R.string.show_overheat)
            gravity = Gravity.CENTER
            setBackgroundColor(resources.getColor(R.color.black_medium))
            setTextColor(resources.getColor(R.color.white_medhigher))
            typeface = Typeface.DEFAULT
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        flipper.addView(overheat)
    }

    /**
     * Unlike the other banners, this one has a fixed 32dp height and bold 16dp text.
     */
    private fun showRerouteBanner() {
        val flipper = binding.flipper
        dismissRerouteBanner()
        val view = TextView(activity).apply {
            tag = BannerType.REROUTE_INFO.tag
            text = "ルートを変更しました"
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#A7A7A7"))
            setTextColor(resources.getColor(R.color.white_medigh_more))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            typeface = Typeface.DEFAULT_BOLD
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dpToPx(32f, activity)
            )
        }
        flipper.addView(view)
        // When the first child is displayed, showPrevious wraps to the last child, the reroute
        // view just added; from any other position it only steps back one.
        flipper.showPrevious()
        // showBanner's childCount check runs right after this, so flipping restarts when two or
        // more banners exist and the stop lasts only when this is the single banner.
        flipper.stopFlipping()
    }

    /**
     * No text colour is set, so the TextView's default colour is used on the yellow background.
     */
    private fun showSampleBanner() {
        val flipper = binding.flipper
        dismissSampleBanner()
        val view = TextView(activity).apply {
            tag = BannerType.SAMPLE.tag
            text = "SAMPLE."
            gravity = Gravity.CENTER
            setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_dark))
            typeface = Typeface.DEFAULT
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        flipper.addView(view)
    }

    /**
     * A null or unmatched type removes nothing but still runs the flipping check below.
     */
    fun dismissBanner(bannerType: BannerType?) {
        bannerType?.let {
            when (bannerType) {
                BannerType.SAMPLE -> {
                    dismissSampleBanner()
                }
                BannerType.NOSERVICE -> {
                    dismissNoServiceBanner()
                }
                BannerType.DISABLEGPS -> {
                    dismissDisableGPSBanner()
                }
                BannerType.REROUTE_INFO -> {
                    dismissRerouteBanner()
                }
                BannerType.OVERHEAT -> {
                    dismissOverheatBanner()
                }
                else -> {
                }
            }
        }

        val flipper = binding.flipper
        // With zero or one banner left there is nothing to cycle.
        if (flipper.childCount <= 1) {
            flipper.stopFlipping()
        }
    }

    /**
     * Checks _binding first, so it returns false instead of throwing once the view is destroyed.
     */
    fun isExistsBanner(): Boolean {
        return _binding != null && binding.flipper.childCount >= 1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned root itself.
        _binding = DataBindingUtil.inflate<ViewFlipperDataBinding>(
            inflater,
            R.layout.banner_fragment,
            container,
            false
        )
        // The container starts hidden and appears only after setVisible(true).
        setVisible(false)
        // 5000 ms, so each banner stays for 5 seconds before the next one.
        binding.flipper.setFlipInterval(FLIPPER_INTERVAL)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Flipping stops while paused; onResume restarts it whatever the banner count is.
        binding.flipper.stopFlipping()
    }

    override fun onResume() {
        super.onResume()
        binding.flipper.startFlipping()
    }

    /**
     * Leaves the margin untouched when the fragment has no activity. While a coach mark shows, it
     * uses the fixed banner-top dimension; otherwise it uses the window's visible top inset.
     */
    fun setTopMarginIfExists(isCoachMarkShowing: Boolean) {
        val activity = activity ?: return
        // isVisible is the fragment's visibility, not the container visibility set by setVisible.
        if (isVisible && isExistsBanner()) {
            if (isCoachMarkShowing) {
                context?.let {
                    LayoutUtils.setTopMargin(
                        this._binding?.root,
                        SystemBarUtils.getDimenPixelSize(it, R.dimen.space_navi_banner_top_margin)
                    )
                }
            } else {
                LayoutUtils.setTopMargin(
                    this._binding?.root,
                    SystemBarUtils.getVisibleTopInset(activity.window)
                )
            }

            // Skips the zero-margin reset used when no banner is visible.
            return
        }
        // バナーが表示されていない場合
        LayoutUtils.setTopMargin(this._binding?.root, 0)
    }

    /**
     * Goes through _binding, so it does nothing before onCreateView or after onDestroyView.
     */
    fun setVisible(isVisible: Boolean) {
        _binding?.root?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A null or unmatched type adds nothing but still runs the flipping check below.
     */
    fun showBanner(bannerType: BannerType?) {
        bannerType?.let {
            when (bannerType) {
                BannerType.SAMPLE -> {
                    showSampleBanner()
                }
                BannerType.NOSERVICE -> {
                    showNoServiceBanner()
                }
                BannerType.DISABLEGPS -> {
                    showDisableGPSBanner()
                }
                BannerType.REROUTE_INFO -> {
                    showRerouteBanner()
                }
                BannerType.OVERHEAT -> {
                    showOverheatBanner()
                }
                else -> {
                }
            }
        }

        val flipper = binding.flipper
        // Two or more banners start the cycle, which also undoes the stop in showRerouteBanner.
        if (flipper.childCount >= 2) {
            flipper.startFlipping()
        }
    }

    companion object {
        /**
         * Milliseconds, passed to setFlipInterval in onCreateView.
         */
        private const val FLIPPER_INTERVAL = 5000
    }
}
