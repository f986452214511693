/*
 * Lists up to 20 saved routes taken from MainActivity, logs the page view and clicks, and lets the
 * user either start a route search from a row or, in edit mode, invert a route's auto-display flag
 * and save it through NaviController. onCreateView loads the list, inflates the binding and then
 * calls updateMyRouteList, which builds the adapter and wires its row callbacks. setEditable and
 * onItemClick then work on that adapter and on the same list. mIsEditable is shared by the
 * buttons, the adapter and the click handling, so the two tap paths behave differently depending
 * on its value.
 */
package jp.co.weltalin.android.apps.navi.ui.myrouteSelect;

import databinding.MyRouteSelectDataBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.databinding.DataBindingUtil;

import analytics.PageViewLogger;
import app.navi.history.NaviController;
import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.RouteCondition;

import org.json.JSONObject;

public class MyRouteSelectFragment extends AbstractUIFragment implements AdapterView.OnItemClickListener {

    private static final int CHECK_OVER_50KM = 50000;

    /**
     * Stays null when the route list is null or empty; setEditable and onItemClick check for this.
     */
    private MyRouteListAdapter mListAdapter = null;

    private MyRouteSelectDataBinding binding;

    /**
     * Set in onCreateView and stays null without a MainActivity; the adapter is built on this same
     * list object.
     */
    private List<MyRouteDataModel> mMyRouteDataList = null;
    private boolean mIsEditable = false;

    /**
     * Created only when the activity supplies beacon parameters; every send checks for null first.
     */
    private ActionLogger mBeaconer = null;

    /**
     * 編集状態反転
     */
    private void setEditable() {
        // The flag flips even without an adapter, but the list is only refreshed when one exists.
        // invalidateViews is needed because the adapter reads the flag only when building rows.
        // Entering edit mode also clears the selected route.
        mIsEditable = !mIsEditable;
        if (mListAdapter != null) {
            mListAdapter.setEditable(mIsEditable);
            binding.list.invalidateViews();
            if (mIsEditable) {
                binding.title.setText("");
                if (getMainActivity() != null) {
                    getMainActivity().setSelectedMyRoute(null);
                }
            } else {
                binding.title.setText("");
            }
        }
    }


    private void updateMyRouteList() {
        // Captured once so that the row callbacks use the activity present when the list was
        // built.
        final MainActivity mainActivity = getMainActivity();
        if (mMyRouteDataList != null && mMyRouteDataList.size() > 0) {
            MyRouteListAdapter adapter = new MyRouteListAdapter(getActivity(), 0, mMyRouteDataList);
            mListAdapter = adapter;
            adapter.setListener(new MyRouteListAdapter.ItemListener() {
                @Override
                public void onItemClick(View view, MyRouteDataModel model) {
                    if (mainActivity != null) {
                        if (mBeaconer != null) {
                            mBeaconer.sendClickWithLabel("", "myroute_list", "line_item_setting", "");
                        }
                        mainActivity.setSelectedMyRoute(model);
                        mainActivity.showFragment(UIFragmentManager.UIFragmentType.MYROUTE_DETAIL);
                    }
                }

                @Override
                public void onToggle(View view, MyRouteDataModel model, boolean checked) {
                    if (mBeaconer != null) {
                        mBeaconer.sendClickWithLabel("", "myroute_list", "line_item_display", "");
                    }
                    // The stored flag is inverted rather than set from checked, then the model is
                    // saved, then the redraw updates bold text and icons.
                    model.setIsAutoDisplay(!model.isAutoDisplay());
                    NaviController.instance.addMyRoute(model);
                    mListAdapter.notifyDataSetChanged();
                }
            });
            mListAdapter.setEditable(mIsEditable);
            binding.list.setAdapter(adapter);
            // The subtitle appears only when there are no routes, and in that case the title is
            // hidden too.
            binding.subtitle.setVisibility(View.GONE);
        } else {
            binding.subtitle.setVisibility(View.VISIBLE);
            binding.title.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.setSelectedMyRoute(null);
            activity.resetSearchState();
            activity.clearRouteState();
            activity.closeFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PageViewLogger.logPageView(getMainActivity(), "");
        JSONObject dataBundle =  getMainActivity().getBeaconParams();
        if (dataBundle != null) {
            // The same logger is handed to the activity before the page-view event is sent.
            mBeaconer = LogHelper.newLogger(getActivity(), "", dataBundle);
            getMainActivity().setBeaconer(mBeaconer);
            mBeaconer.sendViewWithData(
                    "",
                    LogHelper.createLinkHolder("", dataBundle),
                    LogHelper.buildPageParams("", getMainActivity().getPageParamValue()));
        }

        if (getMainActivity() != null) {
            // At most 20 routes are requested.
            mMyRouteDataList = getMainActivity().getMyRouteList(20);
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.my_route_select, container, false);
        binding.setRouteSelect(new ButtonHandler());
        binding.list.setOnItemClickListener(this);
        binding.appBar.setBackClickListener(view -> onBackPressed());

        // Must run after the binding is inflated, because it sets the adapter on binding.list.
        updateMyRouteList();

        if (getMainActivity() != null) {
            if (mMyRouteDataList != null) {
                // The route count is appended to whatever text the label already holds.
                binding.label.setText(binding.label.getText() + "" + mMyRouteDataList.size() + "");
            }
        }

        // A null list leaves the scroll view hidden and summary and layout untouched; an empty
        // list shows only the scroll view, and a non-empty list shows summary and layout instead.
        binding.scrollView.setVisibility(View.GONE);
        if (mMyRouteDataList != null) {
            if (mMyRouteDataList.size() == 0) {
                binding.scrollView.setVisibility(View.VISIBLE);
                binding.summary.setVisibility(View.GONE);
                binding.layout.setVisibility(View.GONE);
            } else {
                binding.scrollView.setVisibility(View.GONE);
                binding.summary.setVisibility(View.VISIBLE);
                binding.layout.setVisibility(View.VISIBLE);
            }
        }

        return binding.getRoot();
    }

    public class ButtonHandler {
        /**
         * Captured when the handler is created in onCreateView; if it was null then, config and
         * close do nothing.
         */
        final MainActivity activity = getMainActivity();
        public void onConfigClicked(View v) {
            if(activity != null){
                activity.resetSearchState();
                activity.clearRouteState();
                activity.setSelectedMyRoute(null);
                activity.showFragment(UIFragmentManager.UIFragmentType.MYROUTE_CONFIG);
            }
        }

        public void onEditClicked(View v) {
            setEditable();
        }

        public void onCloseClicked(View v) {
            if (activity != null) {
                activity.closeFragment();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            // Positions match the list's indexes because the adapter was built on this same list.
            MyRouteDataModel model = mMyRouteDataList.get(position);
            if (model != null && mListAdapter != null) {
                if (mIsEditable) {
                     // In edit mode a tap does the same invert-and-save as the row toggle instead
                     // of searching.
                     model.setIsAutoDisplay(!model.isAutoDisplay());
                     NaviController.instance.addMyRoute(model);
                     mListAdapter.notifyDataSetChanged();
                } else {
                    if (mBeaconer != null) {
                        mBeaconer.sendClickWithLabel("", "myroute_list", "line_item_route", "");
                    }
                    // Route state is cleared before the departure and a copy of the saved
                    // condition are applied, so the search uses only this route's settings.
                    activity.clearRouteState();
                    activity.setDeparture(model.getDeparture(), true);
                    activity.setRouteCondition(new RouteCondition(model.getRouteCondition()));
                    activity.searchRoute(model.getDeparture(), model.getDestinations());
                }
            }
        }
    }
}
