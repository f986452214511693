/*
 * Drives the address-select screen. At construction it picks one of two layouts from the
 * activity's area pair and voice setting. fetchAddressDirectory then calls the address-directory
 * API, and onCallbackAjax passes the JSON through AddressResponseParser. From the parsed result it
 * fills the title, an address list and a name list, and builds name-keyed maps that callers query
 * through getNameByLabel, getNextFlag and getExtraCodeByLabel. A failed request shows a
 * connection-error dialog whose buttons route back through the activity. The list views exist only
 * after setupListViews; in the other layout only the prefecture list is created.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import analytics.PageViewLogger;
import app.database.AreaPair;
import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.connection.specific.APIAddressDirectory;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.dialog.ConnectionErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.DialogResultListener;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelectPresenter implements JsonCallback, DialogResultListener
{
    private ViewGroup container = null;
    private View rootView = null;

    private ListView addressListView = null;
    private ListView nameListView = null;
    private ExpandableListView prefectureListView = null;

    private AddressSelectFragment fragment = null;

    private View actionView = null;

    /**
     * Each map is keyed by an item's name: labelToName maps it to the area code. Entries are only
     * ever added, so a name from an earlier response stays until the same name overwrites it.
     */
    private final HashMap<String, String> labelToName = new HashMap<>();
    private final HashMap<String, String> labelToExtraCode = new HashMap<>();
    private final HashMap<String, Boolean> labelToHasNext = new HashMap<>();

    private ArrayList<FeatureInfo> features = null;
    private AddressSelectResult result = null;
    private ArrayList<AddressItem> addresses = null;

    private LayoutInflater inflater = null;

    /**
     * Chosen in applyLevel and passed to the page-view logger, the activity and the action logger.
     */
    private String level = null;

    private ConnectionErrorDialogFragment errorDialog = null;
    /**
     * コンストラクタ
     * @param fragment AddressSelectFragment
     * @param inflater LayoutInflater
     * @param container ViewGroup
     */
    public AddressSelectPresenter(AddressSelectFragment fragment, LayoutInflater inflater, ViewGroup container)
    {
        this.inflater = inflater;
        this.container = container;
        this.fragment = fragment;
        this.errorDialog = new ConnectionErrorDialogFragment();
        errorDialog.setDialogListener(this);
        setupView(fragment.getActivity());
    }

    /**
     * 階層を決定する
     * @param req 住所階層APIレスポンス（nullの場合もある）
     */
    private void applyLevel(JSONObject req)
    {
        // setupExpandableList passes null. For a real response, the depth comes from the number of
        // AddressElement entries in the first feature; for example, two elements give nextLevel 3.
        try {
            if (req == null) {
                level = "";
            } else {
                JSONArray featureArray = req.getJSONArray("Feature");
                JSONObject featureObject = featureArray.getJSONObject(0);
                JSONObject propertyObject = featureObject.getJSONObject("Property");
                JSONArray addressArray = propertyObject.getJSONArray("AddressElement");

                int nextLevel = addressArray.length() + 1;

                switch (nextLevel) {
                    case 2:
                        level = "";
                        break;
                    case 3:
                        level = "";
                        break;
                    case 4:
                        level = "";
                        break;
                    case 5:
                        level = "";
                        break;
                    default:
                        level = "";
                }

            }

            // level is stored before these checks, so getLevel returns it even when no activity is
            // attached and nothing is logged.
            if(fragment == null) {
                return;
            }

            MainActivity activity = (MainActivity) fragment.getActivity();
            if (activity == null) {
                return;
            }

            PageViewLogger.logPageView(activity, level);
            activity.setPageLevel(level);
            JSONObject link = activity.getLinkData();
            // Action logging happens only when the activity holds link data, and the new logger
            // replaces the activity's current one through setActionLogger.
            if (link != null) {
                ActionLogger logger = LogHelper.newLogger(activity, level, link);
                activity.setActionLogger(logger);
                logger.sendViewWithData(
                        "",                                 // 対象
                        LogHelper.createLinkHolder(level, link), // リンクに関するデータ
                        LogHelper.buildPageParams(level, activity.getPageData())                       // ページに関するデータ
                );
                DebugLog.writeDebug("debuguser", "address_select " + logger);
            }
        } catch (JSONException e) {
            // A malformed response skips level selection and logging; level keeps its previous
            // value, which is null before the first success.
            DebugLog.logException(e);
        }
    }

    /**
     * 住所選択画面の表示形式を自動で決定する
     * @param activity MainActivity
     */
    private void setupView(Activity activity)
    {
        // The cast assumes the host is a MainActivity. The list layout is used only when an area
        // or aza code exists and voice is off; every other case shows the prefecture list and
        // clears the address-search flag.
        MainActivity act = (MainActivity)activity;
        AreaPair areaPair = act.getAreaPair();

        if (areaPair != null && (areaPair.getAreaCode() != null || areaPair.getAzaCode() != null)) {
            if (!act.isVoiceOn()) {
                setupListViews();
            } else {
                setupExpandableList();
                act.setAddressSearchFlag(false);
            }
        } else {
            // エリアリストだけ表示する
            setupExpandableList();
            act.setAddressSearchFlag(false);
        }

    }

    /**
     * タイトルの更新
     */
    private void updateTitle() {
        // The area title exists only in the list layout; when it is missing, nothing is updated.
        // getFeatureName gives the first parsed feature's name or an empty string.
        TextView areaTitleText = (TextView) rootView.findViewById(R.id.navi_address_select_area_title);
        if (areaTitleText != null) {
            SimpleAppBar appBar = (SimpleAppBar) rootView.findViewById(R.id.navi_address_select_top_title);
            appBar.setText(getFeatureName());
            areaTitleText.setText(("" + getFeatureName() + "」の地図を見る"));
        }
    }

    /**
     *  住所選択画面に遷移する
     * @param activity MainActivity
     */
    private void showAddressSelect(MainActivity activity)
    {
        // With an area pair, the activity prepares and shows the address-select fragment again;
        // without one, it falls back to the area list.
        if (activity == null) {
            return;
        }
        if (activity.getAreaPair() != null) {
            activity.prepareAddressSelect();
            activity.showFragment(UIFragmentManager.UIFragmentType.ADDRESS_SELECT);
        } else {
            activity.showAreaList();
        }
    }

    /**
     * initialsを見て有効な行政区画の状態を調べる
     * @param _initials 住所階層情報リスト
     * @return 1 = ラベル付きの有効な区画がなく、ラベルなしの有効な区画がある 0 = それ以外
     */
    private long checkInitialsState(ArrayList<AddressInitialItem> _initials)
    {
        // 行政区画の状態を確認
        boolean has_labeled = false;
        boolean has_empty = false;

        // The first loop stops at the first labelled, non-empty initial; the second scans every
        // initial for an unlabelled, non-empty one. For example, [("", not empty)] gives 1, while
        // [("A", not empty), ("", not empty)] gives 0.
        for (AddressInitialItem initial : _initials) {
            if (!initial.getLabel().equals("") && !initial.isEmpty()) {
                has_labeled = true;
                break;
            }
        }

        for (AddressInitialItem initial : _initials) {
            if (initial.getLabel().equals("") && !initial.isEmpty()) {
                has_empty = true;
            }
        }

        // Becomes 1 only when no labelled entry is usable but an unlabelled one is; an empty list
        // gives 0.
        long result = 0L;
        // 名称種別が一個もない
        if (!has_labeled && has_empty) {
            result = 1L;
        }
        return result;
    }

    /**
     * 住所リストをセットアップする
     * @param activity Activity
     */
    private void setupAddressList(Activity activity)
    {
        // Each row is indexed by name: its area code, its next flag, and its extra code when one
        // was parsed. If two rows share a name, the later row's values win.
        ArrayList<AddressItem> items = result.getAddresses();
        for (int i = 0; i < items.size(); i++) {
            AddressItem item = items.get(i);
            String name = item.getName();
            String areaCode = item.getAreaCode();
            boolean hasNext = item.isNext();
            String extraCode = item.getExtraCode();

            labelToName.put(name, areaCode);
            labelToHasNext.put(name, hasNext);

            if (extraCode != null) {
                labelToExtraCode.put(name, extraCode);
            }

        }
        AddressListAdapter adapter = new AddressListAdapter(
                activity.getApplicationContext(),
                R.layout.navi_address_select_item,
                items);
        // Kept so that getAddresses returns the same list the adapter shows.
        addresses = items;
        addressListView.setAdapter(adapter);
    }

    /**
     * 地名リストをセットアップする
     * @param activity Activity
     */
    private void setupNameList(Activity activity)
    {
        // Only non-empty initials are listed, in parse order, and their label strings become the
        // rows.
        ArrayList<AddressInitialItem> items = result.getInitials();

        ArrayList<String> names = new ArrayList<>();
        for(int i = 0; i < result.getInitialCount(); i++) {
            if(!items.get(i).isEmpty()) {
                names.add(items.get(i).getLabel());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                activity.getApplicationContext(),
                R.layout.navi_address_select_item,
                names);
        nameListView.setAdapter(adapter);
    }

    /**
     * 都道府県表示
     */
    private void setupExpandableList()
    {
        // Level selection runs with no response before the layout is inflated, so the prefecture
        // screen is logged as soon as the presenter is built.
        applyLevel(null);
        rootView = inflater.inflate(R.layout.navi_address_prefecture_main, container, false);
        PrefectureExpandableAdapter prefectureAdapter = new PrefectureExpandableAdapter();
        prefectureListView = (ExpandableListView)rootView.findViewById(R.id.navi_address_prefecture_main_prefecture_list_expand);
        prefectureListView.setAdapter(prefectureAdapter);
    }

    /**
     * エリアリスト表示
     */
    private void setupListViews()
    {
        // Only this layout creates the address, name and action views; after setupExpandableList
        // they stay null.
        rootView = inflater.inflate(R.layout.navi_address_select_main, container, false);
        addressListView = (ListView) rootView.findViewById(R.id.address_select_address_list);
        nameListView = (ListView) rootView.findViewById(R.id.address_select_name_list);
        actionView = rootView.findViewById(R.id.address_select_top_clickable);
    }

    public ArrayList<AddressItem> getAddresses()
    {
        return addresses;
    }

    /**
     * Returns null for a name that has not been loaded, so unboxing the result can throw.
     */
    public Boolean getNextFlag(String name)
    {
        return labelToHasNext.get(name);
    }

    public ExpandableListView getPrefectureListView()
    {
        return prefectureListView;
    }

    public String getFeatureName()
    {
        if(features == null) {
            return "";
        }
        if(features.size()>0) {
            return features.get(0).getName();
        }
        return "";
    }

    public String getLevel()
    {
        return level;
    }

    public ListView getAddressList()
    {
        return addressListView;
    }

    public ListView getNameList()
    {
        return nameListView;
    }

    public View getRootView()
    {
        return rootView;
    }

    @Override
    public void onCallbackAjax(JSONObject jsonObject, Exception e, AjaxConfig ajaxConfig) {
        // The cast assumes a MainActivity; when the fragment is detached, the callback does
        // nothing.
        MainActivity mainActivity = (MainActivity) this.fragment.getActivity();
        if (mainActivity == null) {
            return;
        }
        // A null or JSON-null response counts as a failed request. The error dialog is shown only
        // while the fragment is visible and the dialog is not already added. Any real response
        // dismisses a dialog that is still open.
        if (JSONObject.NULL.equals(jsonObject)) {

            if(fragment.getIsVisibleFragment()) {
                if(errorDialog != null && !errorDialog.isAdded()) {
                    errorDialog.show(mainActivity.getSupportFragmentManager(), "");
                }
            }
            return ;
        }else{
            if(errorDialog != null && errorDialog.isAdded()) {
                errorDialog.dismiss();
            }
        }

        // With no area pair, the response is ignored, and the address-select screen is reset and
        // shown again.
        if (mainActivity.getAreaPair() == null) {
            mainActivity.setAddressSearchFlag(false);
            mainActivity.resetAddressSelect();
            mainActivity.showFragment(UIFragmentManager.UIFragmentType.ADDRESS_SELECT);
            return;
        }

        AddressResponseParser parser = new AddressResponseParser(jsonObject);

        // レスポンスが無効の場合
        if(!parser.isValid()) {
            showAddressSelect(mainActivity);
            return;
        }

        // The order matters: features must be set before updateTitle reads getFeatureName, and
        // both lists are filled before the name list may be hidden.
        result = parser.getResult();
        features = result.getFeatures();
        long state = checkInitialsState(result.getInitials());
        updateTitle();
        setupAddressList(fragment.getActivity());
        setupNameList(fragment.getActivity());

        // State 1 means only unlabelled initials are usable, so the name list is hidden; level
        // selection and logging run after this check.
        if (1L == (state)) {
            nameListView.setVisibility(View.GONE);
        } else if (0L != (state)) {
            // 住所選択へ遷移するべき
            showAddressSelect(mainActivity);
            return;
        }
        applyLevel(jsonObject);

    }

    @Override
    public void onCancelledAjax(AjaxConfig ajaxConfig) {

    }

    /**
     * クリックリスナーをセットする
     * @param listener OnClickListener
     */
    public void setActionListener(View.OnClickListener listener)
    {
        // Only the list layout creates actionView, so in the prefecture layout the listener is not
        // attached.
        if (actionView != null) {
            actionView.setClickable(true);
            actionView.setOnClickListener(listener);
        }

    }

    /**
     * 住所階層APIを叩く
     * @param activity Activity
     */
    public void fetchAddressDirectory(Activity activity)
    {
        // No request is sent under the same conditions that made setupView choose the prefecture
        // layout: no area pair, neither code set, or voice on. The response arrives in
        // onCallbackAjax.
        MainActivity act = (MainActivity)activity;
        AreaPair areaPair = act.getAreaPair();
        if (areaPair == null) {
            return;
        }
        if (areaPair.getAreaCode() == null && areaPair.getAzaCode() == null) {
            return;
        }

        if (act.isVoiceOn()) {
            return;
        }

        String areaCode = areaPair.getAreaCode();
        String azaCode = areaPair.getAzaCode() != null ? areaPair.getAzaCode() : null;

        // Both branches send output=json, detail=full and mode=2 together with the area code; the
        // aza code is added as an extra parameter only when present.
        if (azaCode == null) {

            AjaxConfig config = APIAddressDirectory.API.createDefaultSetting();
            config.addQueryParam("output", "json");
            config.addQueryParam(
                    "detail", "full");
            config.addQueryParam("", areaCode);
            config.addQueryParam("mode", "2");

            AjaxRequests.execJson(activity, config.enableDialog(), this);
        } else {

            AjaxConfig config = APIAddressDirectory.API.createDefaultSetting();
            config.addQueryParam("output", "json");
            config.addQueryParam(
                    "detail", "full");
            config.addQueryParam("", areaCode);
            config.addQueryParam("", azaCode);
            config.addQueryParam("mode", "2");

            AjaxRequests.execJson(activity, config.enableDialog(), this);
        }
    }

    @Override
    public void onNegativeClick(String sender) {
        // The dialog's negative button returns to the activity's previous fragment.
        if (fragment == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        if (mainActivity == null) {
            return;
        }
        mainActivity.showFragment(mainActivity.getPreviousFragmentType());
    }

    @Override
    public void onPositiveClick(String sender) {
        if (fragment == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        if (mainActivity == null) {
            return;
        }
        // The positive button shows the address-select screen again, or the area list when there
        // is no area pair.
        showAddressSelect(mainActivity);

    }

    public String getNameByLabel(String name)
    {
        return labelToName.get(name);
    }

    /**
     * Counts the names that carried an extra code, across every response loaded so far.
     */
    public int getExtraSize()
    {
        return labelToExtraCode.size();
    }

    public String getExtraCodeByLabel(String name)
    {
        return labelToExtraCode.get(name);
    }

}
