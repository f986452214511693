/*
 * Drives the workplace address picker, one level per screen instance. onCreateView builds a
 * WorkPlaceAddressSelectView, whose layout depends on the address stored in MainActivity, and
 * wires its clicks; onResume then asks the view to load that level's data. Choosing an entry
 * either stores a new selected address and shows WORKPLACE_ADDRESS_SELECT again, so the next
 * instance goes one level deeper, or stores a SearchCondition and shows WORKPLACE_REGISTER. Back
 * pops one level, or returns to WORKPLACE_MENU at the top.
 */
package jp.co.weltalin.android.apps.navi.ui.workPlaceAddressSelect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.PageViewLogger;
import app.database.AreaPair;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressItem;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressPair;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;

public class WorkPlaceAddressSelectFragment extends AbstractUIFragment implements View.OnClickListener {

    /**
     * Still null in onResume when onCreateView returned early. The click handlers read its name
     * lookups, which the data response fills.
     */
    private WorkPlaceAddressSelectView mCreateView = null;

    /**
     * Installs handlers that match the layout the view built: the expandable list for the top
     * level, or the primary and secondary lists for lower levels. The app bar handlers are set in
     * both cases.
     */
    private void setViewClickListener(final WorkPlaceAddressSelectView view) {
        final MainActivity mainActivity = getMainActivity();

        if (view.getExpandableListView() != null) {

            ExpandableListView v = view.getExpandableListView();
            v.setClickable(true);
            v.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    ExpandableListAdapter expadap = parent.getExpandableListAdapter();
                    // Children of this adapter are AddressPair objects. The second element becomes
                    // the area code of the new selection, which has no aza code.
                    AddressPair pair = (AddressPair) expadap.getChild(groupPosition, childPosition);

                    AreaPair areaPair = new AreaPair(pair.getSecond(), null);
                    if (mainActivity != null) {
                        mainActivity.setSelectedAddress(areaPair);
                        // Showing the same fragment type again rebuilds the screen. Because an
                        // address is now selected, the new view uses the list layout and requests
                        // that area's entries.
                        mainActivity.showFragment(UIFragmentType.WORKPLACE_ADDRESS_SELECT);
                    }
                    // Returning false leaves the click unconsumed.
                    return false;
                }
            });
        } else if (view.getPrimaryListView() != null && view.getSecondaryListView() != null) {
            ListView primary = view.getPrimaryListView();
            ListView secondary = view.getSecondaryListView();

            primary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView listView = (ListView) parent;
                    AddressItem item = (AddressItem) listView.getItemAtPosition(position);
                    // The display name is the key into the view's maps from the last response, so
                    // entries are looked up by name, not by position.
                    String text = item.getName();

                    if (mCreateView.getSubAddressCount() != 0) {

                        // isLeaf returns the entry's isNext flag. True stores the entry's codes
                        // and shows the picker again for the next level. False goes straight to
                        // registration with those codes and the current area name.
                        if (mCreateView.isLeaf(text)) {
                            AreaPair areaPair = new AreaPair(mCreateView.getAddress(text), mCreateView.getSubAddress(text));
                            if (mainActivity != null) {
                                mainActivity.setSelectedAddress(areaPair);
                                mainActivity.showFragment(UIFragmentType.WORKPLACE_ADDRESS_SELECT);
                            }
                        }  else {
                            SearchCondition searchCondition = new SearchCondition(
                                    mCreateView.getAddress(text),
                                    mCreateView.getSubAddress(text),
                                    mCreateView.getAreaName());
                            mainActivity.setSearchCondition(searchCondition);
                            mainActivity.showFragment(UIFragmentType.WORKPLACE_REGISTER);
                        }
                    } else {
                        if (mCreateView.isLeaf(text)) {
                            AreaPair areaPair = new AreaPair(mCreateView.getAddress(text), mCreateView.getSubAddress(text));
                            getMainActivity().setSelectedAddress(areaPair);
                            mainActivity.showFragment(UIFragmentType.WORKPLACE_ADDRESS_SELECT);
                        } else {
                            SearchCondition searchCondition = new SearchCondition(
                                    mCreateView.getAddress(text),
                                    mCreateView.getSubAddress(text),
                                    mCreateView.getAreaName());
                            mainActivity.setSearchCondition(searchCondition);
                            mainActivity.showFragment(UIFragmentType.WORKPLACE_REGISTER);
                        }
                    }
                }
            });

            // scrolls the address list to the first entry of the selected initial
            secondary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView list = (ListView) parent;
                    // pos counts every entry, matching or not, so it equals the entry's index in
                    // the primary list. For example, labels A, A, B with B chosen scroll to index
                    // 2 if that entry is selected. Each match scrolls, so with several matches the
                    // last one decides.
                    int pos = 0;
                    String selectString = (String) list.getItemAtPosition(position);
                    for(AddressItem listItem : mCreateView.getAddressList()) {

                        if (listItem.getLabel().equals(selectString)) {
                            if(listItem.isSelected()) {
                                shiftChengeAddressListItem(pos);
                            }
                        }
                        ++pos;
                    }
                }
            });
        }

        // This getRootView belongs to the view wrapper and returns its inflated layout, in which
        // the app bar is looked up.
        SimpleAppBar bar = view.getRootView().findViewById(R.id.simple_appbar);
        bar.setText(getString(R.string.tabs_add_workplace));
        bar.setBackClickListener(v -> onBackPressed());
        bar.setOption1ClickListener(v -> {
            if (mainActivity != null) {
                mainActivity.closeSettingMenu();
            }
        });
    }

    /**
     * Puts the given index at the top edge of the primary list; it does nothing before the view
     * exists.
     */
    private void shiftChengeAddressListItem(int position) {
        if(mCreateView != null) {
            mCreateView.getPrimaryListView().setSelectionFromTop(position,0);
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // A selected address means a deeper level is showing, so popping it and reshowing the
            // picker goes back one level.
            if (mainActivity.getSelectedAddress() != null) {
                mainActivity.popSelectedAddress();
                mainActivity.showFragment(UIFragmentType.WORKPLACE_ADDRESS_SELECT);
            } else {
                mainActivity.showFragment(UIFragmentType.WORKPLACE_MENU);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.address_draw_map_button) {
            if (getMainActivity() != null && mCreateView != null) {
                // An empty area name means no response has filled the view yet, or the response
                // had no features, so the tap is ignored.
                if (mCreateView.getAreaName().equals("")) {
                    return;
                }
                // The codes come from the address stored in MainActivity rather than from a list
                // entry, so the whole current area is registered.
                SearchCondition searchCondition = new SearchCondition(
                        getMainActivity().getSelectedAddress().getAreaCode(),
                        getMainActivity().getSelectedAddress().getAzaCode(),
                        mCreateView.getAreaName());

                getMainActivity().setSearchCondition(searchCondition);
                getMainActivity().showFragment(UIFragmentType.WORKPLACE_REGISTER);
                return;
            }

            if (getMainActivity() != null) {
                getMainActivity().showFragment(UIFragmentType.WORKPLACE_MENU);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The page view is logged before the activity check, so it is recorded even when no view
        // gets built.
        PageViewLogger.logPageView(getMainActivity(), "2080380411");
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return null;
        }

        mCreateView = new WorkPlaceAddressSelectView(this, inflater, container);
        mCreateView.setButtonClickListener(this);
        setViewClickListener(mCreateView);

        // A missing root means no layout was built, so this screen is popped and no view is
        // returned.
        if (mCreateView.getRootView() == null) {
            mainActivity.popFragment();
            return null;
        }

        return mCreateView.getRootView();
    }

    @Override
    public void onResume() {
        // No view means onCreateView bailed out, so the screen falls back to WORKPLACE_MENU.
        // super.onResume runs on both paths.
        if (mCreateView == null) {
            if (getMainActivity() != null) {
                getMainActivity().showFragment(UIFragmentType.WORKPLACE_MENU);
            }
            super.onResume();
            return;
        }

        // Starts an asynchronous request. The lists are filled later in the view's onCallbackAjax,
        // so they are still empty when this returns.
        mCreateView.loadAddressData(getActivity());

        super.onResume();
    }
}
