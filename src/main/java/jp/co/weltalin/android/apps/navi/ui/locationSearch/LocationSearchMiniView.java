/*
 * Wraps a MiniViewPager and a bottom sheet card from an inflated layout, and installs one of three
 * pager adapters depending on which show method is called. Click, press-animation and route point
 * change mode settings are stored first and handed to each adapter as a show method builds it, so
 * they must be set before showing. clearListeners drops those settings, strips the listeners from
 * the installed adapter, detaches it and releases the pager. After that, show calls build an
 * adapter but install nothing, and getPosition returns 0. The static adapterType records the kind
 * of adapter installed last, across every instance.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;

public class LocationSearchMiniView extends LinearLayout {

    private MiniViewPager viewPager = null;

    private View sheet;

    private OnClickListener clickListener = null;

    private PressAnimationButton.OnClickAnimationEndListener animationEndListener = null;

    private RoutePointChangeMode routePointChangeMode = RoutePointChangeMode.NONE;

    private ViewPager.OnPageChangeListener pageChangeListener = null;

    public LocationSearchMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
        // Inflated without a parent, so the root is attached by the addView call below.
        View view = inflater.inflate(2131493036, null);
        viewPager = (MiniViewPager)view.findViewById(R.id.ysnMiniView);
        sheet = view.findViewById(R.id.bottomsheetCard);
        addView(view);
    }

    /**
     * Each adapter keeps its own listener references, so nulling the fields here does not reach
     * them; the switch below clears them on the installed adapter before it is detached.
     */
    public void clearListeners() {
        clickListener = null;
        animationEndListener = null;
        pageChangeListener = null;
        if (viewPager != null) {
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            if (pagerAdapter != null) {
                // The cast is picked from the class of the adapter installed in this pager.
                switch (pagerAdapter instanceof SearchResultPagerAdapter ? 0
                        : pagerAdapter instanceof SearchedPagerAdapter ? 1
                        : pagerAdapter instanceof SingleCardPagerAdapter ? 2 : -1) {
                    case 0: {
                        SearchResultPagerAdapter p = (SearchResultPagerAdapter)pagerAdapter;
                        p.setClickListener(null);
                        p.setAnimationEndListener(null);
                        break;
                    }
                    case 1: {
                        SearchedPagerAdapter p = (SearchedPagerAdapter)pagerAdapter;
                        p.setClickListener(null);
                        p.setPressListener(null);
                        break;
                    }
                    case 2: {
                        SingleCardPagerAdapter p = (SingleCardPagerAdapter)pagerAdapter;
                        p.setClickListener(null);
                        p.setPressListener(null);
                        break;
                    }
                }
            }
            // The adapter is detached before the pager reference is dropped, so the pager no
            // longer holds the adapter's pages or listeners.
            viewPager.setAdapter(null);
            viewPager = null;
        }
    }

    /**
     * Shows the single route point card with no result list. A stored listener that is null is not
     * passed on, so the new adapter keeps its own default.
     */
    public void showRoutePointPages() {
        SingleCardPagerAdapter pagerAdapter = new SingleCardPagerAdapter(getContext());
        if (clickListener != null) {
            pagerAdapter.setClickListener(clickListener);
        }
        if (animationEndListener != null) {
            pagerAdapter.setPressListener(animationEndListener);
        }
        if (viewPager != null) {
            pagerAdapter.setChangeMode(routePointChangeMode);
            viewPager.setAdapter(pagerAdapter);
            adapterType = 2;
            // The adapter is already installed here, so this notify rebuilds its pages with the
            // mode set above.
            viewPager.getAdapter().notifyDataSetChanged();
            //reset index always
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Same steps as showResultPages, but with SearchedPagerAdapter, which takes the animation
     * listener through setPressListener; selectedIndex picks the card shown first.
     */
    public void showSimpleResultPages(ArrayList<SearchedData> results, int selectedIndex) {
        SearchedPagerAdapter pagerAdapter = new SearchedPagerAdapter(getContext(), results);
        if (clickListener != null) {
            pagerAdapter.setClickListener(clickListener);
        }
        if (animationEndListener != null) {
            pagerAdapter.setPressListener(animationEndListener);
        }
        if (viewPager != null) {
            pagerAdapter.setChangeMode(routePointChangeMode);
            viewPager.setAdapter(pagerAdapter);
            adapterType = 1;
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    /**
     * This adapter takes the animation listener through setAnimationEndListener and the mode
     * through setRoutePointChangeMode, unlike the other two adapters.
     */
    public void showResultPages(ArrayList<SearchedData> results, int selectedIndex) {
        SearchResultPagerAdapter pagerAdapter = new SearchResultPagerAdapter(getContext(), results);
        if (clickListener != null) {
            pagerAdapter.setClickListener(clickListener);
        }
        if (animationEndListener != null) {
            pagerAdapter.setAnimationEndListener(animationEndListener);
        }
        if (viewPager != null) {
            pagerAdapter.setRoutePointChangeMode(routePointChangeMode);
            viewPager.setAdapter(pagerAdapter);
            adapterType = 0;
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    /**
     * Shared by every instance: 0 is SearchResultPagerAdapter, 1 is SearchedPagerAdapter and 2 is
     * SingleCardPagerAdapter. The show methods set it.
     */
    public static int adapterType = 0;

    /**
     * Returns 0 both for the first card and once clearListeners has released the pager.
     */
    public int getPosition() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    public View getSheet() {
        return sheet;
    }

    /**
     * Only adapters built by a later show call receive this; the installed adapter keeps its old
     * listener.
     */
    public void setOnClickAnimationEndListener(PressAnimationButton.OnClickAnimationEndListener listener) {
        animationEndListener = listener;
    }

    /**
     * Overrides View.setOnClickListener, but the listener is not attached to this layout; it only
     * goes to the card adapters built by later show calls.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(listener);
        }
    }

    /**
     * Not stored, so it is lost if the pager has already been released.
     */
    public void setOnSlideUpListener(MiniViewPager.OnSlideUpListener listener) {
        if (viewPager != null) {
            viewPager.setOnSlideUpListener(listener);
        }
    }

    /**
     * Read only when a show method builds its adapter; pages already shown keep their buttons.
     */
    public void setRoutePointChangeMode(RoutePointChangeMode changeMode) {
        routePointChangeMode = changeMode;
    }
}
