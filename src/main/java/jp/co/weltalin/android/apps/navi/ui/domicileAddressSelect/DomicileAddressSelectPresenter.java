/*
 * Shows the home-address (domicile) picker and fills it from an address-directory JSON request.
 * The constructor picks either an expandable layout or a two-list layout, using the same domicile
 * and voice checks that loadAddress uses before sending a request. So a response only arrives when
 * the list layout exists. onCallbackAjax parses the reply into selectResult and areaItems, then
 * fills the title, the area list, the initials list and three name-keyed lookup maps. Failed
 * requests show a shared error dialog, and that dialog's buttons route back to this presenter
 * through the DialogResultListener callbacks.
 */
package jp.co.weltalin.android.apps.navi.ui.domicileAddressSelect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;

import app.database.AreaPair;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.connection.specific.APIAddressDirectory;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressInitialItem;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressItem;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressListAdapter;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressResponseParser;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressSelectResult;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.FeatureInfo;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.PrefectureExpandableAdapter;
import jp.co.weltalin.android.apps.navi.ui.dialog.ConnectionErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.DialogResultListener;

import org.json.JSONObject;

public class DomicileAddressSelectPresenter implements JsonCallback, DialogResultListener {

    private DomicileAddressSelectFragment fragment;
    private ViewGroup container = null;
    private LayoutInflater inflater = null;
    private View rootView = null;
    private ListView prefectureList = null;
    private ListView cityList = null;
    private ExpandableListView expandableList = null;
    private View emptyView = null;
    private ArrayList<AddressItem> addressList = null;
    /**
     * Maps an address item's name to its area code. The three maps below are filled together by
     * populateAreaList and are never cleared here, so a later response adds to or overwrites
     * earlier entries.
     */
    private final HashMap<String, String> addressNames = new HashMap<String, String>();
    /**
     * Holds only the items whose extra code is non-null, so getAliasCount can be smaller than the
     * item count.
     */
    private final HashMap<String, String> addressAliases = new HashMap<String, String>();
    private final HashMap<String, Boolean> addressFlags = new HashMap<String, Boolean>();

    private AddressSelectResult selectResult = null;
    private ArrayList<FeatureInfo> areaItems = null;

    private ConnectionErrorDialogFragment errorDialog = null;

    /**
     * The error dialog is created once and reused for every failure. initView runs last because it
     * needs the inflater and container already stored.
     */
    public DomicileAddressSelectPresenter(DomicileAddressSelectFragment fragment,
                                          LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        this.container = container;
        this.fragment = fragment;
        errorDialog = new ConnectionErrorDialogFragment();
        errorDialog.setDialogListener(this);
        initView(fragment.getActivity());
    }

    private void initView(Activity activity) {
        MainActivity mainActivity = (MainActivity) activity;

        AreaPair pair = mainActivity.getDomicileAreaPair();
        // The list layout needs a stored pair with at least one code and voice turned off. Every
        // other case falls back to the expandable layout and switches list mode off.
        if (pair != null && (pair.getAreaCode() != null || pair.getAzaCode() != null)) {
            if (mainActivity.isVoiceOn()) {
                this.inflateExpandableView();
                mainActivity.setAddressListMode(false);
            } else {
                this.inflateListView();
            }
        } else {
            this.inflateExpandableView();
            mainActivity.setAddressListMode(false);
        }
    }

    private void updateTitle() {
        TextView title = (TextView) rootView.findViewById(2131296487);
        String areaName = getFirstAreaName();
        // With no features, getFirstAreaName returns "", so the title still gets its fixed suffix.
        String text = "" + areaName + "」の地図を見る";
        title.setText(text);
    }

    private void navigateToAddressSelect(MainActivity mainActivity) {
        if (mainActivity != null) {
            AreaPair pair = mainActivity.getDomicileAreaPair();
            // With a pair present, address selection is prepared and the same screen is shown
            // again. Without one, the app returns to its default screen. A null activity does
            // nothing.
            if (pair != null) {
                mainActivity.prepareAddressSelect();
                mainActivity.showFragment(UIFragmentManager.UIFragmentType.DOMICILE_ADDRESS_SELECT);
            } else {
                mainActivity.showDefaultFragment();
            }
        }
    }


    /**
     * Returns 1 only when no non-empty initial has a label and at least one non-empty initial has
     * an empty label; otherwise it returns 0. For example, an unlabelled non-empty initial plus a
     * labelled empty one gives n=0 and c=1, so the result is 1. Labels must be non-null, since
     * equals is called on them.
     */
    private long computeListState(ArrayList<AddressInitialItem> initials) {
        long c = 0;
        long n = 0;
        for (AddressInitialItem item : initials) {
            String label = item.getLabel();
            // The first loop can stop at the first match because it only needs to know whether a
            // match exists.
            if (!label.equals("") && !item.isEmpty()) {
                n = 1;
                break;
            }
        }

        for (AddressInitialItem item : initials) {
            String label = item.getLabel();
            if (label.equals("") && !item.isEmpty()) {
                c = 1;
            }
        }

        // Covers the cases "some labelled initial has content" and "no unlabelled initial has
        // content".
        if (1 == n || 0 == c) c = 0;
        else if (0 == n && 1 == c) c = 1;

        return c;
    }

    private void populateAreaList(Activity activity) {
        // Needs selectResult set and prefectureList inflated; onCallbackAjax guarantees both
        // before calling.
        ArrayList<AddressItem> items = selectResult.getAddresses();
        for (int i = 0; i < items.size(); i++) {
            AddressItem item = items.get(i);

            String name = item.getName();
            String code = item.getAreaCode();
            String addrcode = item.getExtraCode();
            Boolean isNext = (item.isNext());
            // When two items share a name, the later item's values replace the earlier ones in
            // every map.
            addressNames.put(name, code);
            addressFlags.put(name, isNext);
            if (addrcode != null) {
                addressAliases.put(name, addrcode);
            }
        }

        AddressListAdapter adapter =
                new AddressListAdapter(activity.getApplicationContext(), 2131492904, items);
        addressList = items;
        this.prefectureList.setAdapter(adapter);
    }

    private void populateCityList(Activity activity) {
        ArrayList<AddressInitialItem> items = selectResult.getInitials();
        ArrayList<String> strlist = new ArrayList<String>();
        // The loop is bounded by getInitialCount rather than items.size(), so that count must not
        // exceed the list length. Empty initials are left out, which means row positions may not
        // match indexes in the initials list.
        for (int i = 0; i < selectResult.getInitialCount(); i++) {
            if (!items.get(i).isEmpty()) {
                strlist.add(items.get(i).getLabel());
            }
        }
        ArrayAdapter adapter =
                new ArrayAdapter<String>(activity.getApplicationContext(), 2131492904, strlist);
        this.cityList.setAdapter(adapter);
    }

    private void inflateExpandableView() {
        rootView = inflater.inflate(2131492986, container, false);
        PrefectureExpandableAdapter adapter = new PrefectureExpandableAdapter();
        expandableList = (ExpandableListView) rootView.findViewById(2131296481);
        expandableList.setAdapter(adapter);
    }

    private void inflateListView() {
        rootView = inflater.inflate(2131492987, container, false);

        prefectureList = (ListView) rootView.findViewById(2131296484);
        cityList = (ListView) rootView.findViewById(2131296485);
        emptyView = rootView.findViewById(2131296486);
    }

    /**
     * Returns null until a successful response has been handled.
     */
    public ArrayList<AddressItem> getAddressList() {
        return addressList;
    }

    /**
     * Returns null for a name that no response has supplied.
     */
    public Boolean getAddressFlag(String addrname) {
        return addressFlags.get(addrname);
    }

    public ExpandableListView getExpandableList() {
        return expandableList;
    }

    /**
     * Returns "" both before any response and when the response has no features.
     */
    public String getFirstAreaName() {
        if (areaItems == null) {
            return "";
        }

        if (areaItems.size() > 0) {
            return areaItems.get(0).getName();
        }
        return "";
    }

    public ListView getPrefectureList() {
        return prefectureList;
    }

    public ListView getCityList() {
        return cityList;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onCallbackAjax(final JSONObject responseBody, Exception e, AjaxConfig ajaxConfig) {
        // A null activity means the fragment is no longer attached, so the response is dropped.
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        if (mainActivity == null) {
            return;
        }

        if (responseBody == null) {
            // 失敗
            if ((fragment.getIsVisibleFragment()) && errorDialog != null && !errorDialog.isAdded()) {
                errorDialog.show(mainActivity.getSupportFragmentManager(), "");
            }
            return;
        }

        if (errorDialog != null && errorDialog.isAdded()) {
            errorDialog.dismiss();
        }
        // If the domicile was cleared while the request was in flight, the reply is ignored and
        // selection restarts from scratch.
        if (mainActivity.getDomicileAreaPair() == null) {
            mainActivity.setAddressListMode(false);
            mainActivity.resetAddressSelect();
            mainActivity.showFragment(UIFragmentManager.UIFragmentType.DOMICILE_ADDRESS_SELECT);
            return;
        }

        AddressResponseParser response = new AddressResponseParser(responseBody);
        if (!response.isValid()) {
            navigateToAddressSelect(mainActivity);
            return;
        }

        // selectResult and areaItems must be set before updateTitle and the populate calls,
        // because those calls read them.
        selectResult = response.getResult();
        areaItems = selectResult.getFeatures();

        long state = computeListState(selectResult.getInitials());

        updateTitle();
        populateAreaList(fragment.getActivity());
        populateCityList(fragment.getActivity());
        // A state of 1 (only unlabelled initials have content) hides the initials list and leaves
        // just the area list.
        if (1L == state) {
            cityList.setVisibility(View.GONE);
        } else if (0L != state) {
            navigateToAddressSelect(mainActivity);
        }
    }

    @Override
    public void onCancelledAjax(AjaxConfig ajaxConfig) {
    }

    /**
     * emptyView exists only in the list layout, so with the expandable layout this does nothing.
     */
    public void setEmptyViewListener(View.OnClickListener listener) {
        if (this.emptyView != null) {
            this.emptyView.setClickable(true);
            this.emptyView.setOnClickListener(listener);
        }
    }

    public void loadAddress(Activity activity) {
        MainActivity mainActivity = (MainActivity) activity;
        AreaPair pair = mainActivity.getDomicileAreaPair();

        // These early returns mirror initView's layout choice, so no request is sent when the list
        // views were not inflated.
        if (pair == null) {
            return;
        }
        if (pair.getAreaCode() == null && pair.getAzaCode() == null) {
            return;
        }
        if (mainActivity.isVoiceOn()) {
            return;
        }

        String areaCode = pair.getAreaCode();
        // areaCode may be null when only an aza code is stored; the value is still appended as it
        // stands.
        String azaCode = null;
        if (pair.getAzaCode() != null) {
            azaCode = pair.getAzaCode();
        }

        // Both branches send the same output, detail and mode parameters. The second branch also
        // appends the aza code after the area code.
        if (azaCode == null) {
            AjaxConfig config = APIAddressDirectory.API.createDefaultSetting();
            config.addQueryParam("output", "json");
            config.addQueryParam("detail", "full");

            config.addQueryParam("", areaCode);

            config.addQueryParam("mode", "2");
            // ajax 送信
            AjaxRequests.execJson(activity, config.enableDialog(), this);
        } else {
            AjaxConfig config = APIAddressDirectory.API.createDefaultSetting();
            config.addQueryParam("output", "json");
            config.addQueryParam("detail", "full");

            config.addQueryParam("", areaCode);
            config.addQueryParam("", azaCode);

            config.addQueryParam("mode", "2");
            // ajax 送信
            AjaxRequests.execJson(activity, config.enableDialog(), this);
        }
    }

    /**
     * Cancelling the error dialog returns to the screen recorded as previous.
     */
    @Override
    public void onNegativeClick(String result) {
        // エラーダイアログキャンセル時
        if (fragment != null) {
            MainActivity activity = ((MainActivity) fragment.getActivity());
            if (activity != null) {
                activity.showFragment(activity.getPreviousFragmentType());
            }
        }
    }

    /**
     * The positive button re-enters address selection, or goes to the default screen if the
     * domicile is gone.
     */
    @Override
    public void onPositiveClick(String result) {
        if (fragment != null) {
            MainActivity activity = ((MainActivity) fragment.getActivity());
            if (activity != null) {
                navigateToAddressSelect(activity);
            }
        }
    }

    /**
     * Despite the method name, this returns the area code stored for the given item name, or null.
     */
    public String getAddressName(String name) {
        return addressNames.get(name);
    }

    /**
     * Counts only the names that had a non-null extra code.
     */
    public int getAliasCount() {
        return addressAliases.size();
    }

    public String getAlias(String name) {
        return addressAliases.get(name);
    }
}
