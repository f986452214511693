package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;

/**
 * The search screen (UIFragmentType.LOCATION_SEARCH; written from its callers and the files beside
 * it): shows the results of the activity's search condition as a list (half or whole screen) or,
 * once a result is picked, as the mini card of that result. Sliding a card up opens the POI detail.
 */
public class LocationSearchFragment extends AbstractUIFragment {

    /** How the results are shown; the search condition keeps it. */
    public enum ScreenMode {
        HALF_LIST,
        ALL_LIST,
        MINI_POI
    }

    private SimpleAppBar appBar;
    private SimpleLocationResultList resultList;
    private LocationSearchMiniView miniView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_search, container, false);
        appBar = view.findViewById(R.id.location_search_app_bar);
        resultList = view.findViewById(R.id.location_search_result_list);
        miniView = view.findViewById(R.id.location_search_mini_view);

        MainActivity activity = getMainActivity();
        SearchCondition condition = activity != null ? activity.getSearchCondition() : null;
        if (condition != null) {
            ArrayList<SearchedData> results = condition.getResults();
            LocationSearchHelper.prepareSearch(activity, condition, results);
            appBar.setText(condition.getSearchWord() != null ? condition.getSearchWord() : condition.getLabel());
            showResults(condition);
        }
        appBar.setBackClickListener(v -> onBackPressed());
        miniView.setOnSlideUpListener(card -> {
            MainActivity main = getMainActivity();
            if (main != null) {
                main.showFragment(UIFragmentManager.UIFragmentType.POI_DETAIL);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The result list posts the row that was selected. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPositionEvent(PositionEvent event) {
        SearchCondition condition = currentCondition();
        if (condition != null) {
            condition.setPosition(event.getPosition());
        }
    }

    /**
     * Lists the condition's results (once the search has set them) in its screen mode. The list's
     * adapter has a view type a row, so a search that found nothing leaves the list empty.
     */
    void showResults(SearchCondition condition) {
        if (condition.getResults() != null && !condition.getResults().isEmpty()) {
            resultList.setItems(condition.getResults(), condition);
        }
        resultList.setOnItemClickListener((parent, row, position, id) -> showResult(position));
        showScreenMode(condition);
    }

    /** Shows one result as its mini card; the list mode it came from is kept for going back. */
    private void showResult(int position) {
        SearchCondition condition = currentCondition();
        if (condition == null || condition.getResults() == null) {
            return;
        }
        condition.setPosition(position);
        condition.setScreenMode(ScreenMode.MINI_POI);
        miniView.showResultPages(condition.getResults(), position);
        showScreenMode(condition);
    }

    private void showScreenMode(SearchCondition condition) {
        boolean mini = condition.getScreenMode() == ScreenMode.MINI_POI;
        miniView.setVisibility(mini ? View.VISIBLE : View.GONE);
        resultList.setVisibility(mini ? View.GONE : View.VISIBLE);
    }

    private SearchCondition currentCondition() {
        MainActivity activity = getMainActivity();
        return activity != null ? activity.getSearchCondition() : null;
    }

    @Override
    public void onBackPressed() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        SearchCondition condition = activity.getSearchCondition();
        if (condition != null && condition.getScreenMode() == ScreenMode.MINI_POI) {
            // Back from a card goes back to the list it was opened from.
            condition.setScreenMode(condition.getDisplayScreenMode());
            showScreenMode(condition);
            return;
        }
        activity.showMainScreen();
    }
}
