/*
 * Shows a two-row menu for registering a workplace either on the map or by address. onCreateView
 * logs a page view and, when the activity has page parameters, creates a beacon logger, registers
 * it with the activity and sends a view event. It then builds the icons, the list rows, the
 * divider tint and the app bar. Tapping a row sends a click event through that logger, if one
 * exists, and switches the main activity to the address-select or map-register fragment. Back
 * either reopens location search centered on the saved workplace or returns to the main screen.
 */
package jp.co.weltalin.android.apps.navi.ui.workPlaceMenu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import analytics.PageViewLogger;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import app.navi.history.NaviController;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.ItemListAdapter;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDivider;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleList;
import jp.co.weltalin.android.apps.navi.ui.components.StyleConfig;
import jp.co.weltalin.android.apps.navi.ui.components.ThemeUtils;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONObject;

public class WorkPlaceMenuFragment extends AbstractUIFragment {
    /**
     * Logger for view and click events. It stays null when the activity or its page parameters are
     * missing, so every click path checks it before use.
     */
    private ActionLogger mBeaconer = null;
    @Override
    public void onBackPressed() {
        MainActivity mainActivity = getMainActivity();
        if(mainActivity != null) {
            // Back goes to location search only when a workplace is saved and the activity allows
            // search. Otherwise, including when no workplace exists, the main screen is shown.
            LocationModel locationModel = NaviController.instance.getWorkplace();
            if ((locationModel != null) && mainActivity.isSearchAllowed()) {
                // The condition is centered on the workplace's guide coordinates and labeled as
                // the search center point before the switch, so the search screen finds it in
                // place when it opens.
                SearchCondition searchCondition = new SearchCondition(new LatLng(locationModel.getGuideLat(), locationModel.getGuideLng()));
                searchCondition.setLabel(mainActivity.getString(R.string.search_center_point));
                mainActivity.setSearchCondition(searchCondition);
                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
            } else {
                mainActivity.showMainScreen();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page view is logged before the activity null check, so it runs even when no beacon
        // logger is created.
        PageViewLogger.logPageView(getMainActivity(),"");
        if(getMainActivity() != null) {
            final JSONObject paginfo = getMainActivity().getPageParams();
            if (paginfo != null) {
                mBeaconer = LogHelper.newLogger(getMainActivity(), "", paginfo);
                getMainActivity().registerBeaconer(mBeaconer);

                // The view event is sent once per view creation, with the activity's current log
                // page parameters.
                mBeaconer.sendViewWithData("",
                        LogHelper.createLinkHolder("", paginfo),
                        LogHelper.buildPageParams("",
                                getMainActivity().getLogPageParam()));

                DebugLog.writeDebug("navidev","domicile_menu "+mBeaconer);
            }
        }

        final View view = inflater.inflate(R.layout.fragment_workplace_menu, container,false);
        // A clickable root consumes touches, so taps on empty areas do not reach views behind this
        // fragment.
        view.setClickable(true);
        ImageView workplaceIcon = (ImageView) view.findViewById(R.id.workmark);
        // The end-of-route icon is shown in portrait and hidden in landscape. For any other
        // orientation value, its visibility is left as the layout defines it.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            workplaceIcon.setImageResource(R.drawable.ic_route_end);
            workplaceIcon.setVisibility(View.VISIBLE);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            workplaceIcon.setVisibility(View.GONE);
        }

        ImageView workplaceIcon2 = (ImageView) view.findViewById(R.id.workmark_reg);
        workplaceIcon2.setImageResource(R.drawable.ic_map_make);

        SimpleList list = (SimpleList) view.findViewById(R.id.workplace_menu_list);
        ArrayList<StyleConfig> arr = new ArrayList<StyleConfig>();
        // Rows are added only when the activity is present. Otherwise the adapter gets an empty
        // list and the menu shows no items. When present, the order is map first, then address.
        if(getMainActivity() !=null) {
            StyleConfig styleConfig = new StyleConfig();
            styleConfig.setGapSize(12);
            styleConfig.setTitleSize(2131231402);
            styleConfig.setTitleText(getMainActivity().getResources().getString(R.string.workplace_menu_map));
            arr.add(styleConfig);


            StyleConfig styleConfig2 = new StyleConfig();
            styleConfig2.setGapSize(12);
            styleConfig2.setTitleSize(2131231268);
            styleConfig2.setTitleText(getMainActivity().getResources().getString(R.string.workplace_menu_address));
            arr.add(styleConfig2);
        }

        // Each row is inflated from the front-setting item layout and filled from its StyleConfig.
        ItemListAdapter adapter = new ItemListAdapter(getMainActivity(), R.layout.fragment_front_setting_item, arr);

        list.setAdapter(adapter);
        list.setClickable(true);
        final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                MainActivity mainActivity = getMainActivity();
                // The clicked row is read back from the list as the StyleConfig it was built from.
                StyleConfig item = (StyleConfig) ((ListView) parent).getItemAtPosition(position);
                if (getMainActivity() !=null) {
                    //住所に店舗を登録
                    if (item.getTitleText() == getMainActivity().getResources().getString(R.string.workplace_menu_address)) {
                        if (mBeaconer != null) {
                            DebugLog.writeDebug("navidev", "domicilemenu > address " + mBeaconer);
                            mBeaconer.sendClickWithLabel("", "workplace","home_store_by_address","");
                        }
                        // Before address selection the activity's search state is reset. The map
                        // branch below instead installs a new SearchCondition.
                        mainActivity.resetSearchState();
                        getMainActivity().switchFragment(UIFragmentManager.UIFragmentType.WORKPLACE_ADDRESS_SELECT);
                    //マップで自宅/店舗を登録
                    } else if (item.getTitleText() == getMainActivity().getResources().getString(R.string.workplace_menu_map)) {
                        if (mBeaconer != null) {
                            DebugLog.writeDebug("navidev", "domicilemenu > map " + mBeaconer);
                            mBeaconer.sendClickWithLabel("", "workplace","home_store_by_map","");
                        }
                        // WorkPlaceRegisterFragment reads this condition in onCreateView, so the
                        // register screen starts from the new condition rather than from an
                        // earlier search.
                        mainActivity.setSearchCondition(new SearchCondition());
                        getMainActivity().switchFragment(UIFragmentManager.UIFragmentType.WORKPLACE_REGISTER);
                    }
                }
            }
        };

        list.setListener(onItemClickListener);

        SimpleAppBar appBar = (SimpleAppBar) view.findViewById(R.id.appbar);
        appBar.setText(this.getString(R.string.main_menu_destination));

        if(getMainActivity()!=null) {
            // The divider takes its color from the theme's ripple attribute and its alpha from the
            // bg_alpha_b integer divided by 100. For example, 40 gives 0.4.
            int tintColor = ThemeUtils.resolveThemeAttr(R.attr.food_search_item_ripple_alpha, getMainActivity());
            float layerAlpha = getMainActivity().getResources().getInteger(R.integer.bg_alpha_b) / 100f;
            SimpleDivider simpleDivider = (SimpleDivider) view.findViewById(R.id.workplace_color_card_menu_divider);
            simpleDivider.setColor(tintColor);
            simpleDivider.setAlpha(layerAlpha);
        }
        // The app bar's back button runs the same logic as the system back.
        appBar.setBackClickListener(buttonView -> onBackPressed());

        // The footer is turned on only if the fragment type current at view creation is
        // LOCATION_SEARCH.
        if(getMainActivity() != null && getMainActivity().getCurrentFragmentType().equals(
                UIFragmentManager.UIFragmentType.LOCATION_SEARCH)) {
            getMainActivity().setFooterVisible(true);
        }

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
    }
}
