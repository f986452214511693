/*
 * Shows the first layer of the brand icon settings: a list of brand categories read from
 * BrandIconRepository. When the view is created it logs the page, brings the activity's brand icon
 * set in line with the repository's full icon list, fills the list and wires the app bar. Tapping
 * a category stores its code on the activity and switches to the second-layer fragment, which
 * reads that code back. Back sends a click beacon when a logger exists, then pops this fragment.
 */
package jp.co.weltalin.android.apps.navi.ui.brandIconConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import analytics.PageViewLogger;

import brand.BrandCategory;
import brand.BrandCategoryAdapter;

import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.haas.R;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;

import org.json.JSONObject;

public class BrandIconConfigFragment extends AbstractUIFragment implements AdapterView.OnItemClickListener {

    private ListView mBrandIconListView = null;

    private ActionLogger mBeaconer = null;

    /**
     * The beacon is sent only when onCreateView found log parameters and built a logger.
     */
    private void back() {
        if (mBeaconer != null) {
            mBeaconer.sendClickWithLabel( "", "facility_layer1", "line_item", "");
        }
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.popFragment();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PageViewLogger.logPageView(getMainActivity(), "");

        // set the viewId to be used.
        int viewId = R.layout.fragment_brand_icon_config;

        // change the view.
        View view = inflater.inflate(viewId, container, false);

        // bind widgets.
        mBrandIconListView = (ListView) view.findViewById(R.id.brand_icon_list_view);
        SimpleAppBar simpleAppBar = (SimpleAppBar) view.findViewById(R.id.app_bar);

        // handle taps on list items.
        mBrandIconListView.setClickable(true);
        mBrandIconListView.setOnItemClickListener(this);

        MainActivity activity = getMainActivity();

        if (activity !=null){
            JSONObject logParams = activity.getLogParams();

            // Without log parameters no logger is built, and because mBeaconer stays null, back
            // and onItemClick skip their beacons.
            if (logParams != null) {
                //ビーコン生成
                mBeaconer = LogHelper.newLogger(activity, "", logParams);
                activity.setActionLogger(mBeaconer);
                mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", logParams), LogHelper.buildPageParams("", activity.isDriveMode()));
            }
        }


        // Keeps the activity's icon set in line with the repository. A count of 0 loads every
        // icon, and any other count that differs from the full list replaces the set. With 40
        // icons in the repository, a count of 38 causes a replace, while a count of 40 leaves the
        // set unchanged.
        if (activity != null) {
            if (activity.getIconSelectionCount() == 0) {
                activity.setBrandIcons(BrandIconRepository.getInstance(getActivity().getAssets()).getAllIconItems());
            } else {
                List<BrandIcon> allIconItems = BrandIconRepository.getInstance(activity.getAssets()).getAllIconItems();//全件数

                //現状の選択件数と全件数が一致する場合は何もせず
                if (!(activity.getIconSelectionCount() == allIconItems.size())){
                    activity.replaceBrandIcons(BrandIconRepository.getInstance(getActivity().getAssets()).getAllIconItems());
                }
            }
        }
        initBrandIconListView();

        simpleAppBar.setBackClickListener(view12 -> {
            onBackPressed();
        });

        simpleAppBar.setOption1ClickListener(view1 -> {
            if (activity != null) {
                activity.showMenu();
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (mBeaconer != null) {
            mBeaconer.sendClickWithLabel( "", "facility_layer1", "line_item", "");
        }

        // The cast below relies on the list's adapter being the BrandCategoryAdapter that
        // initBrandIconListView builds from BrandCategory objects.
        if (adapterView.getId() == mBrandIconListView.getId()) {
            // group selected
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.setSelectedBrandCode(
                        ((BrandCategory) adapterView.getAdapter().getItem(position)).getCode());
                activity.switchFragment(UIFragmentManager.UIFragmentType.BRANDICON_CONFIG_SECOND);
            }
        }
    }

    private void initBrandIconListView() {
        // The repository is a single shared instance, so the assets passed here are used only if
        // it has not been created yet.
        List<BrandCategory> brandCategoryList = BrandIconRepository.getInstance(getActivity().getAssets()).getAllGroups();
        BrandCategoryAdapter brandCategoryAdapter = new BrandCategoryAdapter(getMainActivity(), 0, brandCategoryList);
        mBrandIconListView.setAdapter(brandCategoryAdapter);
    }
}
