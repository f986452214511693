/*
 * Builds and fills the layout for one level of the workplace address picker. The constructor picks
 * the layout from MainActivity's state: with a selected address that has an area or aza code and
 * the reset flag off, it inflates the two-list layout; otherwise it inflates the expandable
 * top-level list and clears the flag. loadAddressData, called from the fragment's onResume,
 * requests the selected area's entries. onCallbackAjax parses the reply and fills the name maps,
 * the title and both lists, which the fragment reads through getAddress, getSubAddress and isLeaf.
 */
package jp.co.weltalin.android.apps.navi.ui.workPlaceAddressSelect;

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
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.connection.specific.APIAddressDirectory;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressInitialItem;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressItem;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressListAdapter;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressResponseParser;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressSelectResult;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.FeatureInfo;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.PrefectureExpandableAdapter;

import org.json.JSONObject;

public class WorkPlaceAddressSelectView implements JsonCallback {
    private ViewGroup container = null;
    private View rootView = null;

    private ListView primaryList = null;
    private ListView secondaryList = null;
    private ExpandableListView expandableList = null;
    private WorkPlaceAddressSelectFragment fragment = null;
    private View registerButton = null;

    /**
     * The three maps are keyed by display name, so when two entries share a name only the later
     * one's values remain. Entries are added on each response and never removed.
     */
    private final HashMap<String,String> nameToAddress = new HashMap<>();
    private final HashMap<String,String> nameToSubAddress = new HashMap<>();
    /**
     * Holds each entry's isNext flag, which isLeaf returns.
     */
    private final HashMap<String,Boolean> nameToSelectable = new HashMap<>();

    /**
     * Features of the last response. The first feature's name is the area name used in the title
     * and in the search condition.
     */
    private ArrayList<FeatureInfo> areaList = null;
    private AddressSelectResult addressResult = null;
    private ArrayList<AddressItem> addressList = null;
    private LayoutInflater inflater = null;

    public WorkPlaceAddressSelectView(WorkPlaceAddressSelectFragment fragment, LayoutInflater inflater, ViewGroup container){
        this.inflater = inflater;
        this.container = container;
        this.fragment = fragment;

        initViews(fragment.getActivity());
    }

    /**
     * Used when the reply is missing or invalid. With a selected address, it pops one level and
     * shows DOMICILE_ADDRESS_SELECT; without one, it closes the setting menu.
     */
    private void handleNoResult(MainActivity mainActivity) {
        if (mainActivity != null) {
            if (mainActivity.getSelectedAddress() != null) {
                mainActivity.popSelectedAddress();
                mainActivity.showFragment(UIFragmentType.DOMICILE_ADDRESS_SELECT);
            } else {
                mainActivity.closeSettingMenu();
            }
        }
    }

    // returns 1 when only the "\u305d\u306e\u4ed6" initial has entries
    private long checkOtherCategory(ArrayList<AddressInitialItem> initial) {
        // hasOtherCategory becomes true when any initial other than the fixed label has entries;
        // isEmptyOtherCategory becomes true when the fixed-label initial has entries. Example: [X
        // empty, fixed non-empty] gives 1; [X non-empty, fixed non-empty] gives 0, and so does an
        // empty fixed-label initial.
        boolean hasOtherCategory = false;
        boolean isEmptyOtherCategory = false;

        for(AddressInitialItem item : initial) {
            if (item.getLabel().equals("\u305d\u306e\u4ed6") == false && item.isEmpty() == false) {
                hasOtherCategory = true;
                break;
            }
        }

        for(AddressInitialItem item : initial) {
            if (item.getLabel().equals("\u305d\u306e\u4ed6") && item.isEmpty() == false) {
                isEmptyOtherCategory = true;
            }
        }

        // The two comparisons reduce to !hasOtherCategory && isEmptyOtherCategory.
        if (1L != (hasOtherCategory ? 1L:0L) && 0L != (isEmptyOtherCategory ? 1L:0L)) {
            return 1L;
        }
        return 0L;
    }

    /**
     * Records each entry's area code, extra code and isNext flag under its name, then shows the
     * entries in the primary list. An entry without an extra code adds nothing to
     * nameToSubAddress, so getSubAddressCount counts only entries that have one.
     */
    private void populateAddressList(Activity activity) {

        ArrayList<AddressItem> addresses = this.addressResult.getAddresses();
        for (int i = 0; i < addresses.size(); i++) {
            AddressItem item = addresses.get(i);
            String name = item.getName();
            String address = item.getAreaCode();
            boolean isNext = item.isNext();
            String subAddress = item.getExtraCode();

            nameToAddress.put(name, address);
            nameToSelectable.put(name, isNext);

            if (subAddress != null) {
                nameToSubAddress.put(name, subAddress);
            }
        }

        AddressListAdapter adapter = new AddressListAdapter(
                activity.getApplicationContext(), R.layout.address_list_item, addresses);

        // Keeps the same list the adapter shows, so its indexes match the primary list positions
        // that the secondary list's scroll handler computes.
        this.addressList = addresses;

        this.primaryList.setAdapter(adapter);
    }

    private void populateSubAddressList(Activity activity) {
        ArrayList<AddressInitialItem> initials = this.addressResult.getInitials();
        ArrayList<String> labels = new ArrayList<>();

        // Empty initials are skipped, so secondary list positions can differ from indexes in
        // initials; the click handler therefore matches by label, not by index.
        for (int i = 0; i < this.addressResult.getInitialCount(); i++) {
            if (initials.get(i).isEmpty()) {
                continue;
            }
            labels.add(initials.get(i).getLabel());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                activity.getApplicationContext(), R.layout.address_list_item, labels);

        this.secondaryList.setAdapter(adapter);
    }

    private void initExpandableView() {
        // Inflated without attaching, because the fragment returns rootView from onCreateView and
        // the framework attaches it.
        rootView = inflater.inflate(R.layout.address_select_view, container, false);
        // The adapter takes no arguments here. primaryList stays null in this layout, so
        // loadAddressData sends no request for it.
        PrefectureExpandableAdapter adapter = new PrefectureExpandableAdapter();
        expandableList = (ExpandableListView) rootView.findViewById(R.id.expandable_listview_world_address);
        expandableList.setAdapter(adapter);
    }

    private void initListView() {
        rootView = inflater.inflate(R.layout.address_list_view, container, false);

        primaryList = (ListView) rootView.findViewById(R.id.address_layout_primary_list);
        secondaryList = (ListView) rootView.findViewById(R.id.address_layout_secondary_list);
        registerButton = rootView.findViewById(R.id.address_draw_map_button);
    }

    private void initViews(Activity activity) {
        // The cast requires the fragment to be hosted by MainActivity.
        MainActivity mainActivity = (MainActivity) activity;
        AreaPair selectedAddress = mainActivity.getSelectedAddress();
        if (selectedAddress != null && (selectedAddress.getAreaCode() != null || selectedAddress.getAzaCode() != null)
                && mainActivity.isAddressSelectReset() == false) {

            initListView();
            return;
        }

        initExpandableView();
        // The reset flag is cleared only on the top-level path, so after a selection the next
        // instance takes the list layout.
        mainActivity.setAddressSelectReset(false);
    }

    private void updateTitle() {
        View v = rootView.findViewById(R.id.address_layout_title);
        TextView title = (TextView)v;
        // Wraps getAreaName in fixed text, so this must run after areaList is set.
        title.setText("\u300c" + getAreaName() + "\u300d\u306e\u5730\u56f3\u3092\u898b\u308b");
    }

    public void loadAddressData(Activity activity) {
        MainActivity mainActivity = (MainActivity) activity;
        AreaPair selectedAddress = mainActivity.getSelectedAddress();
        // Same condition as in initViews, and the list layout must have been built. When it
        // fails, nothing is requested.
        if (selectedAddress != null && (selectedAddress.getAreaCode() != null || selectedAddress.getAzaCode() != null)
                && mainActivity.isAddressSelectReset() == false && this.primaryList != null) {

            String areaCode = selectedAddress.getAreaCode();
            String azaCode = selectedAddress.getAzaCode();

            if (selectedAddress.getAzaCode() != null) {
                azaCode = selectedAddress.getAzaCode();
            }

            // Without an aza code only ac is sent; with one, az is added. Both requests share
            // output, detail and mode and pass this view as the callback, so the reply arrives in
            // onCallbackAjax.
            if (azaCode == null) {
                AjaxConfig config = APIAddressDirectory.API.createDefaultSetting();
                config.addQueryParam("output", "json");
                config.addQueryParam("detail", "full");
                config.addQueryParam("ac", areaCode);
                config.addQueryParam("mode", "2");

                AjaxRequests.execJson(
                        activity,
                        config.enableDialog(),
                        this
                );
            } else {
                AjaxConfig config = APIAddressDirectory.API.createDefaultSetting();
                config.addQueryParam("output", "json");
                config.addQueryParam("detail", "full");
                config.addQueryParam("ac", areaCode);
                config.addQueryParam("az", azaCode);
                config.addQueryParam("mode", "2");

                AjaxRequests.execJson(
                        activity,
                        config.enableDialog(),
                        this
                );
            }
        }
    }

    public String getAddress(String key) {
        return this.nameToAddress.get(key);
    }

    public int getSubAddressCount() {
        return this.nameToSubAddress.size();
    }

    public String getSubAddress(String key) {
        return this.nameToSubAddress.get(key);
    }

    public ArrayList<AddressItem> getAddressList() {
        return  addressList;
    }

    /**
     * Returns null for a name missing from the response; the fragment's handler unboxes the
     * result, so names must come from the current list.
     */
    public Boolean isLeaf(String key) {
        return this.nameToSelectable.get(key);
    }

    public ExpandableListView getExpandableListView() {
        return this.expandableList;
    }

    public String getAreaName() {
        // Returns an empty string before any response, or when the response has no features; the
        // fragment's register button treats empty as not ready.
        if (this.areaList == null) {
            return "";
        }

        if (this.areaList.size() > 0) {
            return this.areaList.get(0).getName();
        }

        return "";
    }

    public ListView getPrimaryListView() {
        return this.primaryList;
    }

    public ListView getSecondaryListView() {
        return this.secondaryList;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onCallbackAjax(JSONObject jo, Exception throwable, AjaxConfig config) {
        // A null activity means the fragment is detached, so the reply is dropped.
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        if (mainActivity == null) {
            return;
        }

        // A null object covers a failed request; the exception argument is not inspected.
        if (jo == null) {
            handleNoResult(mainActivity);
            return;
        }

        // If the selected address was cleared while the request ran, the picker is reset and
        // restarts at DOMICILE_ADDRESS_SELECT instead of filling this view.
        if (mainActivity.getSelectedAddress() == null) {
            mainActivity.setAddressSelectReset(false);
            mainActivity.clearAddressSelectHistory();

            mainActivity.showFragment(UIFragmentType.DOMICILE_ADDRESS_SELECT);
            return;
        }

        AddressResponseParser parser = new AddressResponseParser(jo);
        if (!parser.isValid()) {
            handleNoResult(mainActivity);
            return;
        }

        this.addressResult = parser.getResult();

        // areaList must be set before updateTitle, which reads the area name from it.
        this.areaList = this.addressResult.getFeatures();
        long hasOtherCategory =
                this.checkOtherCategory(this.addressResult.getInitials());

        this.updateTitle();
        this.populateAddressList(fragment.getActivity());
        this.populateSubAddressList(fragment.getActivity());

        // A result of 0 leaves the secondary list visible, showing the non-empty initials.
        if (1L == hasOtherCategory) {
            // only "\u305d\u306e\u4ed6" exists, so the initial index is not needed
            this.secondaryList.setVisibility(View.GONE);
        } else if (0L != hasOtherCategory) {
            handleNoResult(mainActivity);
        }
    }

    @Override
    public void onCancelledAjax(AjaxConfig config) {
        // Not used
    }

    /**
     * Only the list layout has the button, so on the expandable layout no listener is set.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        if (registerButton != null) {
            registerButton.setClickable(true);
            registerButton.setOnClickListener(listener);
        }
    }
}
