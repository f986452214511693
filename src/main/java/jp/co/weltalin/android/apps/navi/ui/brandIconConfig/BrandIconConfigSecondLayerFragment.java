/*
 * Shows the icons of one brand category, each with a checkbox, and a button that checks or clears
 * them all. onCreateView reads the category code the first layer stored on the activity and loads
 * that category's icons into mList. initBrandIconListView then checks each icon whose code is
 * among the activity's selected brand ids. The adapter's switch callback, the all-items button and
 * setBrandIcon all read or change the checked flags in mList, and setBrandIcon saves them when the
 * user goes back or opens the menu.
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
import brand.BrandIconAdapter;
import brand.SwitchListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.haas.R;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONObject;

public class BrandIconConfigSecondLayerFragment extends AbstractUIFragment implements AdapterView.OnItemClickListener,SwitchListener {
    private ListView mBrandIconListView = null;

    private SimpleButton mHoleItem;

    private final List<BrandIcon> mList = new ArrayList<>();

    private ActionLogger mBeaconer = null;

    /**
     * Passed to the adapter's setChecked in initBrandIconListView; onCreateView sets it from the
     * category code.
     */
    private boolean isParking = false;


    private void back() {

        MainActivity activity = getMainActivity();
        if (activity != null) {
            setBrandIcon();
            activity.popFragment();
        }
    }

    /**
     * Splits the current category's icons into checked and unchecked codes and hands both lists,
     * plus an empty third list, to the activity. Long.parseLong throws NumberFormatException for
     * any code that is not a decimal number.
     */
    private void setBrandIcon(){
        MainActivity activity = getMainActivity();
        if (activity != null) {

            List<Long> showItem = new ArrayList<>(); //表示チェック状態
            List<Long> hideItem = new ArrayList<>(); //非表示
            List<Long> trunkItem = new ArrayList<>();

            for (BrandIcon brandIcon : mList) {
                if (brandIcon.isChecked()) {
                    showItem.add(Long.parseLong(brandIcon.getCode()));
                } else {
                    hideItem.add(Long.parseLong(brandIcon.getCode()));
                }
            }
            activity.saveBrandIcons(showItem, trunkItem, hideItem);
        }
    }

    private void initBrandIconListView() {
        MainActivity activity = getMainActivity();

        if (activity != null) {

            List<Long> selectedBrandIds = activity.getSelectedBrandIds();

            // Marks each icon from the activity's saved selection before the adapter is built, so
            // the first drawing and the button text set by onSwitch already match it.
            for (BrandIcon brandIcon : mList) {
                brandIcon.setChecked(selectedBrandIds.contains(Long.parseLong(brandIcon.getCode())));
            }

            BrandIconAdapter brandIconAdapter = new BrandIconAdapter(getActivity(), 0, mList, this);
            brandIconAdapter.setChecked(isParking);
            onSwitch(); //ボタン表示文言をセット
            mBrandIconListView.setAdapter(brandIconAdapter);

            //listViewの高さ設定
            View view = brandIconAdapter.getView(0, null, mBrandIconListView);
            view.measure(0, 0);
            ViewGroup.LayoutParams params = mBrandIconListView.getLayoutParams();
            params.height = (view.getMeasuredHeight() * mList.size()) + (mBrandIconListView.getDividerHeight() * mList.size());
            mBrandIconListView.setLayoutParams(params);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PageViewLogger.logPageView(getMainActivity(), "");

        int viewId = R.layout.fragment_brand_icon_config_second;
        // change the view.
        View view = inflater.inflate(viewId, container, false);

        MainActivity activity = getMainActivity();

        if (activity != null) {
            // Switches the activity theme while this screen is shown; onDestroy sets
            // AppTheme_BrandIcon back.
            activity.setTheme(jp.co.weltalin.android.haas.R.style.AppBaseTheme);

            JSONObject logParams = activity.getLogParams();

            if (logParams != null) {
                //ビーコン生成
                mBeaconer = LogHelper.newLogger(activity, "", logParams);
                activity.setActionLogger(mBeaconer);
                mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", logParams), LogHelper.buildPageParams("", activity.isDriveMode()));
                DebugLog.writeDebug("navidev","normal_drive");
            }
        }

        if (activity != null) {

            String code = activity.getSelectedBrandCode();

            // Without a stored category code, the first layer is shown instead and the list is
            // never filled, because this return skips initBrandIconListView.
            if (code == null) {
                activity.switchFragment(UIFragmentManager.UIFragmentType.BRANDICON_CONFIG);
                return view;
            }

            BrandIconRepository repository = BrandIconRepository.getInstance(getActivity().getAssets());

            // bind widgets.
            mBrandIconListView = (ListView) view.findViewById(R.id.brand_icon_list_view);
            SimpleAppBar simpleAppBar = (SimpleAppBar) view.findViewById(R.id.app_bar);

            //ヘッダ名の設定
            BrandCategory brandCategory = repository.getGroup(code);
            simpleAppBar.setText(brandCategory.getName());

            mHoleItem = (SimpleButton) view.findViewById(R.id.hole_item);
            mHoleItem.setSize(-1, -1);

            if (brandCategory.getCode().equals("")) { //駐車場・駐輪場
                isParking = true;
            }

            //クリックアクション
            mHoleItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHoleItemClick();
                }
            });

            // handle taps on list items.
            mBrandIconListView.setClickable(true);
            mBrandIconListView.setOnItemClickListener(this);

            simpleAppBar.setBackClickListener(view12 -> {
                onBackPressed();
            });

            // Saves the checkbox state before the menu opens, just as back() does before popping,
            // so both ways out keep the user's choices.
            simpleAppBar.setOption1ClickListener(view1 -> {
                setBrandIcon();
                activity.showMenu();
            });

            // Clearing first stops a recreated view from listing each icon twice when the fragment
            // instance is reused.
            mList.clear();
            mList.addAll(repository.getIconItems(code));
        }
        initBrandIconListView();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * Restores the theme swapped in during onCreateView and detaches the button listener, the list
     * adapter and the item listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.setTheme(R.style.AppTheme_BrandIcon);
        }

        if (null != mHoleItem){
            mHoleItem.setOnClickListener(null);
        }
        if (null != mBrandIconListView) {
            mBrandIconListView.setAdapter(null);
            mBrandIconListView.setOnItemClickListener(null);
        }
    }

    @Override
    public void onBackPressed() {

        if (mBeaconer != null) {
            DebugLog.writeDebug("navidev","brand_icon_second > back");
            mBeaconer.sendClickWithLabel( "", "facility_layer2", "line_item", "");
        }

        back();
    }

    /**
     * チェックボックスのオンオフにより、ボタンの文言変更
     */
    @Override
    public void onSwitch() {
       // When every icon is checked, or the list is empty, the button gets the hide label and
       // offers to clear them; otherwise it gets the show label and offers to check them all.
       if (isAllShownBrandIconGenreData()){
           mHoleItem.setText(this.getString(R.string.hide_icon));
       } else {
           mHoleItem.setText(this.getString(R.string.show_icon));
       }
    }

    private boolean isAllShownBrandIconGenreData() {
        boolean isAll = true;
        for (BrandIcon brandIcon : mList) {
            if(!brandIcon.isChecked()){
                isAll = false;
            }
        }
        return isAll;
    }

    /**
     * The order matters. The flags are flipped first, then onSwitch reads the new state for the
     * label, and invalidateViews redraws the rows so their checkboxes match mList.
     */
    private void onHoleItemClick() {

        //チェックボックスの全件切り替え
        switchIconList();

        if (mBeaconer != null){
            DebugLog.writeDebug("navidev","brand_icon_second > genre_all_close");
            mBeaconer.sendClickWithLabel("", "facility_layer2", "genre_all", "2");
        }

        //ボタン文字列切り替え
        this.onSwitch();

        //チェックボックス表示更新
        mBrandIconListView.invalidateViews();
    }

    /**
     * If every icon is checked, all are cleared; otherwise all are checked. With 3 of 5 checked,
     * all 5 become checked, and a second tap clears them.
     */
    private void switchIconList() {

        boolean isAllShow = this.isAllShownBrandIconGenreData();

        //全件表示が選択されていなければ全件表示
        for (BrandIcon brandIcon : mList) {
            brandIcon.setChecked(!isAllShow);
        }
    }
}
