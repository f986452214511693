/*
 * Fills the header part of a POI detail view from a SearchedData: name, optional genre and
 * address, the shared click listener for the review and photo buttons, and a row of chips.
 * fillChips can also run on its own through refreshChips, to rebuild the chip row without
 * rebinding the rest.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleChip;
import jp.co.weltalin.android.apps.navi.ui.components.ViewFinder;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.utility.LayoutUtils;

public class SearchResultBinder {

    public static View bindSearchedData(View view, SearchedData searchedData, View.OnClickListener clickListener) {
        // With null data the view is returned unchanged, and no listeners are attached.
        if (searchedData == null) {
            // 与えられたデータなし
            return view;
        }

        final TextView name = (TextView) view.findViewById(R.id.detail_textview_name);

        final TextView genre = (TextView) view.findViewById(R.id.detail_textview_genre_category);

        final TextView address = (TextView) view.findViewById(R.id.detail_textview_address);

        View user_review = view.findViewById(R.id.detail_user_review_button);
        View user_photo = view.findViewById(R.id.detail_user_photo_button);

        // Both buttons are optional in the layout and share one listener, so the listener has to
        // tell them apart by the clicked view.
        if (user_review != null) {
            user_review.setClickable(true);
        }
        if (user_photo != null) {
            user_photo.setClickable(true);
        }

        if (user_review != null) {
            user_review.setOnClickListener(clickListener);
        }
        if (user_photo != null) {
            user_photo.setOnClickListener(clickListener);
        }

        String nameStr = searchedData.getName();
        if (name != null) {
            name.setText(nameStr);
        }
        String genreStr = searchedData.getGenreName();
        // The genre is made visible only when non-empty, and is never hidden here, so an empty
        // genre keeps whatever visibility the view already had.
        if (genre != null
                && genreStr != null
                && !genreStr.equals("") ) {
            genre.setVisibility(View.VISIBLE);
            genre.setText(genreStr);
        }
        String addressStr = searchedData.getAddress();
        // The address is also skipped when it equals the name, so a POI whose name is its address
        // shows only one line.
        if (address != null
                && addressStr != null
                && !addressStr.equals("")
                && !addressStr.equals(nameStr)) {
            address.setVisibility(View.VISIBLE);
            address.setText(addressStr);
        }

        fillChips(view, searchedData.getChips());

        return view;
    }

    /**
     * Unlike bindSearchedData, there is no null check on searchedData here.
     */
    public static void refreshChips(View view, SearchedData searchedData) {
        fillChips(view, searchedData.getChips());
    }

    private static void fillChips(View view, ArrayList<SimpleChip> chips) {
        // A null or empty chip list returns before the pool is touched, so chips from an earlier
        // bind stay on screen.
        if (chips == null) {
            return;
        } else if (chips.size() <= 0) {
            // 表示するタグなし
            return;
        }
        LinearLayout chipsPool = (LinearLayout) ViewFinder.findViewCached(view, R.id.detail_chip_container_pool_b);
        chipsPool.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated calls from stacking duplicate chips.
        chipsPool.removeAllViews();
        for (SimpleChip simpleChip : chips) {
            Space space = new Space(view.getContext());
            space.setLayoutParams(new LinearLayout.LayoutParams(view.getContext().getResources().getDimensionPixelSize(R.dimen.margin_chip), ViewGroup.LayoutParams.MATCH_PARENT));
            // 既に親がある場合は外してから追加する
            ViewGroup cabinet = (ViewGroup) simpleChip.getParent();
            // A View can belong to only one parent, and addView throws IllegalStateException
            // otherwise, so a chip reused from another container must be detached first.
            if (cabinet != null) {
                cabinet.removeView(simpleChip);
            }
            chipsPool.addView(simpleChip);
            // A Space of margin_chip width follows every chip, including the last one.
            chipsPool.addView(space);
        }
        // 一行の中での切り詰めに対応
        LayoutUtils.hideOverflowChips(chipsPool);
    }

}
