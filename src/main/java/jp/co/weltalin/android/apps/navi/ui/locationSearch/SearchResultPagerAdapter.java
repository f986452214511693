/*
 * Builds one card page for each search result. Each page inflates a card, picks which action
 * button to show from the route point change mode, and shows a parking reservation block only for
 * reserved parking that has a reservation URL. Binding is done by SearchResultBinder, whose return
 * value becomes the page key. getItemPosition always returns POSITION_NONE, so
 * notifyDataSetChanged rebuilds every page; no state is saved or restored. Listeners and the mode
 * are read once as each page is built, so they must be set before pages are instantiated.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.ui.poiDetail.SearchResultBinder;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;

/**
 * 検索結果表示のためのPagerAdapterクラス
 */
public class SearchResultPagerAdapter extends PagerAdapter {
    /**
     * Held by reference; getCount and instantiateItem read it live, so changing it needs
     * notifyDataSetChanged.
     */
    private final ArrayList<SearchedData> results;
    private LayoutInflater inflater = null;

    private View.OnClickListener clickListener = null;

    private PressAnimationButton.OnClickAnimationEndListener animationEndListener = null;

    private RoutePointChangeMode routePointChangeMode = RoutePointChangeMode.NONE;

    public SearchResultPagerAdapter(Context context, ArrayList<SearchedData> results) {
        super();
        this.results = results;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compared by identity, so a page matches only if bindSearchedData returns the same layout
        // that was added to the container.
        return view == object;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * START_POINT_OVERRIDE shows changeStartPoint, goal add or override shows changeGoalPoint, via
     * add or override shows changeViaPoint; NONE and any other mode fall back to the reserve
     * button.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        PressAnimationButton button;
        View layout = inflater.inflate(2131493037, null);
        if (routePointChangeMode == RoutePointChangeMode.START_POINT_OVERRIDE) {
            button = (PressAnimationButton)layout.findViewById(R.id.changeStartPoint);
        } else if (routePointChangeMode == RoutePointChangeMode.GOAL_POINT_ADD ||
                routePointChangeMode == RoutePointChangeMode.GOAL_POINT_OVERRIDE) {
            button = (PressAnimationButton)layout.findViewById(R.id.changeGoalPoint);
        } else if (routePointChangeMode == RoutePointChangeMode.VIA_POINT_ADD ||
                routePointChangeMode == RoutePointChangeMode.VIA_POINT_OVERRIDE) {
            button = (PressAnimationButton)layout.findViewById(R.id.changeViaPoint);
        } else {
            button = (PressAnimationButton)layout.findViewById(R.id.reserve);
        }
        final LinearLayout parkingReservationLayout = layout.findViewById(R.id.parking_reservation_layout);
        final PressAnimationButton infoReserve = layout.findViewById(R.id.info_reserve);
        final TextView parkingName = layout.findViewById(R.id.info_parking_name);
        button.setVisibility(View.VISIBLE);
        button.setClickable(true);
        button.setOnClickAnimationEndListener(animationEndListener);
        button.setStopClickAnimationEndEvent(true);
        Drawable background =  layout.getContext().getResources().getDrawable(2131231250);
        // SRC_ATOP paints white only where the drawable is opaque, so the card keeps its shape.
        background.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        layout.setBackground(background);
        final SearchedData result = results.get(position);
        // Both the action button and infoReserve receive the same animation listener, so the
        // listener has to tell them apart by view. The action button gets extra left padding only
        // on these cards.
        if(result.isReservedParking() && !TextUtils.isEmpty(result.getReservationUrl())) {
            parkingReservationLayout.setVisibility(View.VISIBLE);
            infoReserve.setVisibility(View.VISIBLE);
            parkingName.setVisibility(View.VISIBLE);
            infoReserve.setClickable(true);
            infoReserve.setOnClickAnimationEndListener(animationEndListener);
            infoReserve.setStopClickAnimationEndEvent(true);
            int paddingLeft = layout.getContext().getResources().getDimensionPixelSize(2131166612);
            int padding = layout.getContext().getResources().getDimensionPixelSize(2131166630);
            button.setPadding(paddingLeft, padding, padding, padding);
        }
        ((ViewPager)container).addView(layout);
        return SearchResultBinder.bindSearchedData(layout, result, clickListener);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void finishUpdate(View container) {
    }

    public void setAnimationEndListener(PressAnimationButton.OnClickAnimationEndListener listener) {
        animationEndListener = listener;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setRoutePointChangeMode(RoutePointChangeMode changeMode) {
        routePointChangeMode = changeMode;
    }
}
