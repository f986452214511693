/*
 * Shows the home (domicile) menu: a two-row list whose rows lead either to address-based selection
 * or to map-based registration. onCreateView inflates the data-bound layout, optionally sets up an
 * action logger, builds both rows and wires the click handler, divider style and app-bar back
 * button. A click is matched to its row by comparing the row's title text with the same string
 * resources used to build the rows. Back navigation reopens location search centred on the stored
 * domicile's guide point when the activity allows it. Otherwise it falls back to the default
 * screen.
 */
package jp.co.weltalin.android.apps.navi.ui.domicileMenu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import analytics.PageViewLogger;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import databinding.AppBarListDataBinding;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.ItemListAdapter;
import jp.co.weltalin.android.apps.navi.ui.components.StyleConfig;
import jp.co.weltalin.android.apps.navi.ui.components.ThemeUtils;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import app.navi.history.NaviController;

import org.json.JSONObject;

public class DomicileMenuFragment extends AbstractUIFragment {
    // データバインディング
    private AppBarListDataBinding binding;
    /**
     * Stays null unless the activity supplies parent beacon data, which is why the click handler
     * checks for null before logging.
     */
    private ActionLogger mBeaconer = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            LocationModel model = NaviController.instance.getDomicile();
            // Needs both a stored domicile and the activity's permission to return. A missing
            // domicile or a refusal sends the user to the default screen. A null activity does
            // nothing.
            if (model != null && activity.canReturnToLocationSearch()) {
                // The search is centred on the domicile's guide latitude and longitude, not on any
                // other coordinate the model may hold.
                SearchCondition condition = new SearchCondition(
                        new LatLng(
                                model.getGuideLat(),
                                model.getGuideLng()));
                condition.setLabel(activity.getString(2131756035));
                activity.setSearchCondition(condition);
                activity.showFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
            }else{
                activity.showDefaultFragment();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 解析用
        PageViewLogger.logPageView(getMainActivity(), "");
        if (getMainActivity() != null) {
            JSONObject parent = getMainActivity().getParentBeaconData();
            if (parent != null) {
                // The logger is also handed to the activity, which then shares the logger this
                // fragment uses for click events.
                this.mBeaconer = LogHelper.newLogger(getMainActivity(), "", parent);
                getMainActivity().setBeaconer(this.mBeaconer);
                mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", parent), LogHelper.buildPageParams("", getMainActivity().getPageParamSource()));
                DebugLog.writeDebug("navidev", "domicile_menu " + mBeaconer);
            }
        }
        // データバインド生成
        binding = DataBindingUtil.inflate(inflater, R.layout.domicile_menu_fragment, container, false);
        // A clickable root consumes touches itself, so they don't fall through to views
        // underneath.
        binding.getRoot().setClickable(true);

        // Orientations other than portrait and landscape leave the image as inflated.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.image.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.image.setVisibility(View.GONE);
        }

        ArrayList<StyleConfig> dummy = new ArrayList<StyleConfig>();

        // Without an activity no rows are added and the list starts empty.
        if (getMainActivity() != null) {
            StyleConfig config = new StyleConfig();
            config.setTextGravity(12);
            config.setTitleSize(2131231402);
            config.setTitleText(getMainActivity().getResources().getString(2131755295));
            dummy.add(config);

            StyleConfig config2 = new StyleConfig();
            config2.setTextGravity(12);
            config2.setTitleSize(2131231268);
            config2.setTitleText(getMainActivity().getResources().getString(2131755294));
            dummy.add(config2);
        }
        // リストセット
        binding.list.setAdapter(new ItemListAdapter(getMainActivity(), 2131493232, dummy));
        binding.list.setClickable(true);
        binding.list.setListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity activity = getMainActivity();
                // The activity must still be attached here, since the address branch calls
                // resetAddressSelect on it. The row is identified by its title text, so if both
                // string resources were equal the address branch would always win.
                StyleConfig config = (StyleConfig) ((ListView) parent).getItemAtPosition(position);
                if (getMainActivity() != null) {
                    if (config.getTitleText().equals(getMainActivity().getResources().getString(2131755294))) {
                        if (getBeaconer() != null) {
                            DebugLog.writeDebug("navidev", "domicilemenu > address " + getBeaconer());
                            getBeaconer().sendClickWithLabel("", "home", "home_store_by_address", "");
                        }
                        activity.resetAddressSelect();
                        activity.showFragment(UIFragmentManager.UIFragmentType.DOMICILE_ADDRESS_SELECT);
                    } else if (config.getTitleText().equals(getMainActivity().getResources().getString(2131755295))) {
                        if (getBeaconer() != null) {
                            DebugLog.writeDebug("navidev", "domicilemenu > map " + getBeaconer());
                            getBeaconer().sendClickWithLabel("", "home", "home_store_by_map", "");
                        }
                        // A fresh SearchCondition is set before opening registration, replacing
                        // any earlier search state.
                        activity.setSearchCondition(new SearchCondition());
                        activity.showFragment(UIFragmentManager.UIFragmentType.DOMICILE_REGISTER);
                    }
                }
            }
        });

        // スタイル適用
        // divider線
        if (getMainActivity() != null) {
            int color = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, getMainActivity());
            // The integer resource is a percentage; for example, a value of 40 gives an alpha of
            // 0.4.
            float alpha = ((float) getMainActivity().getResources().getInteger(2131361795)) / 100;
            binding.divider.setColor(color);
            binding.divider.setAlpha(alpha);
        }
        // The app-bar arrow shares onBackPressed's logic, so both back paths behave the same way.
        binding.appBar.setBackClickListener(view -> onBackPressed());
        // The overlay is hidden only when the activity reports location search as its current
        // screen.
        if(getMainActivity()!=null && getMainActivity().getCurrentFragmentType().equals(UIFragmentManager.UIFragmentType.LOCATION_SEARCH)) {
            getMainActivity().setOverlayHidden(true);
        }

        return binding.getRoot();
    }

    private ActionLogger getBeaconer() {
        return mBeaconer;
    }


}
