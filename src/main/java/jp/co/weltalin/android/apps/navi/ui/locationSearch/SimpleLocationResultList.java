/*
 * Shows search results as a vertical list, with the selected row highlighted and its place marked
 * on the map. setItems turns each result into a StyleConfig row and keeps the SearchCondition
 * whose count is the selected index. It also installs the adapter and the click and scroll
 * listeners, so the selection methods need it to have run first. Tapping a row records the index,
 * posts a PositionEvent on the default EventBus and shows the marker; selectItem moves the
 * highlight and marker without posting. Rows are matched by title text, so when titles repeat, the
 * first visible one wins.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.map.figures.SelectedLocationFigures;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.components.ItemListAdapter;
import jp.co.weltalin.android.apps.navi.ui.components.StyleConfig;

public class SimpleLocationResultList extends LinearLayout {
    private List<StyleConfig> items = new ArrayList<>();
    /**
     * This and the route listener are passed to the adapter only inside setItems, so they must be
     * set before it.
     */
    private ItemListAdapter.OnItemClickListener reserveButtonListener;
    private ItemListAdapter.OnItemClickListener routeButtonListener;

    private ItemListAdapter resultAdapter;
    private Context context;
    /**
     * The row last highlighted; it stays null until highlightCurrentItem finds a match, and
     * selectItem moves the highlight only when it is non-null.
     */
    public View selectedView;
    private ListView listView;
    /**
     * The SearchCondition passed to setItems; its count holds the selected index. It is null until
     * setItems runs.
     */
    private SearchCondition selectionState;
    private MainActivity mainActivity;

    private EventBus eventBus = EventBus.getDefault();

    public SimpleLocationResultList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The hosting context must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) getContext();

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View root = inflater.inflate(2131493033, this);
        listView = (ListView) root.findViewById(R.id.list_item);
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * The marker animates unless the condition is pinned, and the index is stored before the event
     * is posted.
     */
    private void selectAndOpen(final ArrayList<SearchedData> results, final int position) {
        selectionState.setCount(position);
        eventBus.post(new PositionEvent(position));
        SelectedLocationFigures.SelectedLocationMarkerType markerStyle = SearchedData.getSelectedLocationMarkerType(results.get(position));
        MapFacade.showSelectedLocationMarker(results.get(position).getLocation(), markerStyle, !selectionState.isPinned());
    }

    private void onItemClick(final ArrayList<SearchedData> results, AdapterView<?> parent, View view, int position, long id) {
        selectAndOpen(results, position);
    }

    /**
     * The icon follows the activity's route point change mode: via modes, start override and goal
     * modes each have their own. Any other mode, or no activity, gets the default.
     */
    private int getIconButtonResource() {
        if (mainActivity == null) {
            return 2131231424;
        }
        switch (mainActivity.getRoutePointChangeMode()) {
            case VIA_POINT_ADD:
            case VIA_POINT_OVERRIDE:
                return 2131231267;
            case START_POINT_OVERRIDE:
                return 2131231440;
            case GOAL_POINT_ADD:
            case GOAL_POINT_OVERRIDE:
                return 2131231357;
        }
        return 2131231424;
    }

    /**
     * ハイライト表示を変えるべきViewを変更する
     */
    private void highlightCurrentItem(){
        // An index past the end falls back to the first item; an empty list highlights nothing.
        final int currentIndex = selectionState.getCount();
        StyleConfig currentItem = currentIndex < resultAdapter.getCount()
                ? resultAdapter.getItem(selectionState.getCount())
                : resultAdapter.isEmpty() ? null : resultAdapter.getItem(0);
        if (listView == null || currentItem == null) {
            return;
        }
        // ハイライトをつけるLayoutを変更する
        for (int i=0; i<listView.getChildCount(); i++) {
            TextView titleTextView = listView.getChildAt(i).findViewById(2131297371);
            // Only visible children are searched; if the current row is scrolled off screen
            // nothing changes, and the next scroll callback tries again.
            if (currentItem.getTitleText().contentEquals(titleTextView.getText())) {
                selectedView = listView.getChildAt(i);
                selectedView.setSelected(true);
                return;
            }
        }
    }

    /**
     * Counts the rows built by setItems, not the rows currently visible.
     */
    public boolean isSingleItem(){
        return getListSize() == 1;
    }

    /**
     * 指定位置の項目を選択状態にし、地図にマーカーを表示する
     */
    public void selectItem(final ArrayList<SearchedData> results, final int position, final boolean isNeedMarkerAnimation) {
        // UI処理
        if (selectedView != null && resultAdapter != null) {
            // The old row is unselected first; if no visible row has the new title, nothing stays
            // highlighted while selectedView still holds the old row.
            selectedView.setSelected(false);
            selectionState.setCount(position);
            StyleConfig currentItem = resultAdapter.getItem(position);
            // Returning here also skips the marker update.
            if (currentItem == null) {
                return;
            }
            // ハイライトをつけるLayoutを変更する
            for (int i=0; i<listView.getChildCount(); i++) {
                View currentRootView = listView.getChildAt(i);
                TextView titleTextView = listView.getChildAt(i).findViewById(2131297371);
                if (titleTextView.getText().equals(currentItem.getTitleText())) {
                    currentRootView.setSelected(true);
                    selectedView = currentRootView;
                    break;
                }
            }
        }
        SelectedLocationFigures.SelectedLocationMarkerType markerStyle = SearchedData.getSelectedLocationMarkerType(results.get(position));
        // 固定中の場合はアニメーションを無効にする
        boolean needAnimation = isNeedMarkerAnimation;
        if (selectionState.isPinned()){
            needAnimation = false;
        }
        // results must be the same list given to setItems, since position indexes both it and the
        // adapter.
        MapFacade.showSelectedLocationMarker(results.get(position).getLocation(), markerStyle, needAnimation);
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    public int getListSize() {
        return items.size();
    }

    /**
     * Pixel offset of the first visible row from the list's top padding, negative when the row is
     * partly scrolled off. Example: row top 20 and padding 32 give -12. Pass it with
     * getFirstVisiblePosition to scrollToPosition to restore the scroll.
     */
    public int getTopOffset() {
        View child = listView.getChildAt(0);
        if (child == null) {
            return 0;
        }
        return child.getTop() - listView.getPaddingTop();
    }

    public void setItems(final ArrayList<SearchedData> results, SearchCondition searchCondition) {
        if (items == null || results == null || searchCondition == null) {
            return;
        }
        items.clear();
        for (SearchedData search : results) {
            StyleConfig item = new StyleConfig();
            item.setTitleText(search.getName());
            if (search.getGenreName() != null) {
                String descriptionText = search.getAddress();
                // Example: genre "Cafe" and address "Shibuya" give "Cafe|Shibuya"; an empty genre
                // gives the address alone, and a null genre gives no subtitle.
                if (!search.getGenreName().equals("")) {
                    descriptionText = search.getGenreName() + "|" + descriptionText;
                }
                item.setSubtitleText(descriptionText);
            }
            item.setGapSize(0);
            item.setTextGravity(9);
            item.setIconSize(getIconButtonResource());
            // Same rule as the pager cards: a tag only for reserved parking with a non-empty
            // reservation URL.
            if(search.isReservedParking() && !TextUtils.isEmpty(search.getReservationUrl())) {
                item.setSubtitleSize(2131231902);
                item.setTagText(context.getResources().getString(2131756203));
            }
            item.setChips(new SearchChipBuilder().buildChips(context, search));
            items.add(item);
        }
        // Set before the listeners below are installed, because their handlers read it.
        this.selectionState = searchCondition;
        resultAdapter = new ItemListAdapter(context, 2131493232, items);
        // The lambda keeps this results list; a later setOnItemClickListener replaces it.
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(results, parent, view, position, id));
        resultAdapter.setOnPrimaryClickListener(routeButtonListener);
        resultAdapter.setOnTertiaryClickListener(reserveButtonListener);
        listView.setAdapter(resultAdapter);

        // カレントのViewのハイライトを表示させる
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An inactive activity skips the highlight; the next scroll while active applies
                // it.
                if (mainActivity == null || !mainActivity.isActive()){
                    return;
                }
                highlightCurrentItem();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    /**
     * offset is in pixels from the list's top.
     */
    public void scrollToPosition(int index, int offset) {
        listView.setSelectionFromTop(index, offset);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Replaces the handler from setItems, so taps no longer record the selection or post
        // PositionEvent unless the new listener does; calling setItems again restores it.
        listView.setOnItemClickListener(listener);
    }

    public void setOnReserveButtonClickListener(ItemListAdapter.OnItemClickListener listener) {
        this.reserveButtonListener = listener;
    }

    public void setOnRouteButtonClickListener(ItemListAdapter.OnItemClickListener listener) {
        this.routeButtonListener = listener;
    }
}
