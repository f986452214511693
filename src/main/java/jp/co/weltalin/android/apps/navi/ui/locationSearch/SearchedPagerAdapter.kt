/*
 * Supplies one card page per SearchedData in mFeatures to a ViewPager. instantiateItem inflates
 * the card, tints its background white, adds the view to the pager and returns whatever
 * HomeWorkBarBinder.bindView returns. isViewFromObject compares by identity, so a page matches
 * only if the binder returns that same added view. Because getItemPosition always answers
 * POSITION_NONE, every notifyDataSetChanged destroys and rebuilds all pages. saveState returns
 * null, so no page state survives recreation. The list is stored by reference, not copied, and
 * changes to it show up only after notifyDataSetChanged.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode
import jp.co.weltalin.android.apps.navi.ui.poiDetail.HomeWorkBarBinder
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton

/**
 * ViewPager 検索結果のカードページ用アダプタ
 */

class SearchedPagerAdapter(context: Context, private val mFeatures: ArrayList<SearchedData>) : PagerAdapter() {
    private var inflater: LayoutInflater? = null
    private var activity: MainActivity? = null
    private var pressListener: PressAnimationButton.OnClickAnimationEndListener? = null
    private var clickListener: View.OnClickListener? = null

    init {
        val mode = RoutePointChangeMode.NONE
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The context must be a MainActivity; any other context throws ClassCastException here.
        this.activity = context as MainActivity
    }

    fun setChangeMode(mode: RoutePointChangeMode) {
    }

    override fun destroyItem(collection: View, position: Int, view: Any) {
        (collection as ViewPager).removeView(view as View)
    }

    override fun getCount(): Int {
        return mFeatures.size
    }

    @SuppressLint("NewApi")
    override fun instantiateItem(collection: View, position: Int): Any {
        // Inflated without a parent; the pager attaches it below.
        val view = inflater!!.inflate(R.layout.card_map_itemlist_home_work, null)
        view.background = view.context.resources.getDrawable(R.drawable.bg_card_poilist2).apply {
            this.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
        val savedPlace = mFeatures[position]
        (collection as ViewPager).addView(view)

        // Uses the click listener held at this moment, so pages built before setClickListener keep
        // a null listener until they are rebuilt.
        return HomeWorkBarBinder.bindView(activity!!, view, savedPlace, clickListener)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    fun setPressListener(listener: PressAnimationButton.OnClickAnimationEndListener?) {
        pressListener = listener
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
    }

    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun startUpdate(arg0: View) {

    }
}
