/*
 * Drives a drill-down address picker: the presenter shows either an expandable list of groups with
 * children or a flat address list beside a name index list. Each choice either pushes an AreaPair
 * onto the activity's address stack and reopens this same screen one level deeper, or builds a
 * SearchCondition and moves to location search; back pops that stack. Two EvnoNixActionHandler
 * subclasses, picked in onResume by which lists exist, turn external actions into moves of the
 * fragment's cursor fields and redraw through the two highlightRowView overloads. Taps,
 * drill-downs and back presses also send an ActionLogger click labelled by the presenter's level
 * string.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;

import beacon2.ActionLogger;
import app.database.AreaPair;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ad.NaviStartFromParamManager;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SearchOptions;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

public class AddressSelectFragment extends AbstractUIFragment implements View.OnClickListener {
    /**
     * Built only in onCreateView when a MainActivity is present; most handlers bail out or
     * redirect when it is null.
     */
    private AddressSelectPresenter mCreateView = null;
    /**
     * Refreshed from the activity's getBeaconer() right before each use rather than kept from an
     * earlier call.
     */
    private ActionLogger mBeaconer = null;
    /**
     * Cursor for the flat address list: -1 stands for the shop-search-here button above the rows,
     * 0 and up index rows in the address list adapter.
     */
    private int mDataCursor = -1;
    /**
     * Group index of the cursor in the expandable list, starting at the first group.
     */
    private int mRegionCursor = 0;
    /**
     * Child index inside the group at mRegionCursor, or -1 when the cursor rests on the group
     * header itself.
     */
    private int mChildCursor = -1;
    /**
     * Holds whichever handler setAddressEvnoNixHandler built for the current layout.
     */
    private EvnoNixActionHandler mEvnoNixHandler;

    /**
     * Handles external actions for the flat address list layout, moving and acting on the outer
     * fragment's mDataCursor and reading the row count from the ListView it was given.
     */
    private static class ListEvnoNixHandler extends EvnoNixActionHandler {
        private ListView listView;
    
        ListEvnoNixHandler(MainActivity activity, AbstractUIFragment fragment, ListView listView) {
            super(activity, fragment);
            this.listView = listView;
        }
        
        @Override
        public void handleAction106() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }
        }
        
        @Override
        public void handleAction107() {
            // The fragment is looked up from the base handler on every action, so a missing
            // fragment ends the action quietly.
            if (getFragment3() == null) {
                return;
            }
            // Passes -2, which is neither the button's -1 nor a row that scrolling targets, so the
            // button goes back to its normal color and nothing scrolls.
            getFragment3().highlightRowView(-2, false);
        }
        
        @Override
        public void handleAction69() {
            if (getFragment3() == null) {
                return;
            }
            
            // With the cursor on the button this runs the same search as tapping it; on a row it
            // reuses the tap path in itemClick with the cursor as the position.
            if (getFragment3().mDataCursor == -1) {
                MainActivity activity = getMainActivity();
                if (activity != null) {
                    // An empty feature name leaves the action without effect, matching onClick.
                    if (getFragment3().mCreateView.getFeatureName().equals("")) {
                        return;
                    }
                    AreaPair region = activity.getAddressArea();
                    if (region == null) {
                        // With no area on the stack there are no codes for a search, so the screen
                        // is reopened instead.
                        activity.changeFragment(UIFragmentManager.UIFragmentType.ADDRESS_SELECT);
                        return;
                    }
                    activity.setSearchCondition(new SearchCondition(region.getAreaCode(), region.getAzaCode(), getFragment3().mCreateView.getFeatureName()));
                    activity.changeFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
                    NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.ADDRESS);
                }
            } else {
                getFragment3().itemClick(getFragment3().mCreateView.getAddressList(), getFragment3().mDataCursor);
            }
        }
        
        @Override
        public void handleAction65() {
            if (getFragment3() == null) {
                return;
            }
            
            // From a row the cursor moves up by one; from -1 it is raised to 0 and then lowered
            // back to -1, so moving up from the button keeps the button highlighted.
            if (getFragment3().mDataCursor == -1) {
                getFragment3().mDataCursor = 0;
            }
            if (getFragment3().mDataCursor > -1) {
                getFragment3().mDataCursor--;
                getFragment3().highlightRowView(getFragment3().mDataCursor, true);
            }
        }
        
        @Override
        public void handleAction66() {
            if (getFragment3() == null) {
                return;
            }
            
            // Stops at the last adapter row; e.g. with 5 rows the cursor can reach 4 and further
            // moves change nothing.
            if (getFragment3().mDataCursor < listView.getAdapter().getCount() - 1) {
                getFragment3().mDataCursor++;
                getFragment3().highlightRowView(getFragment3().mDataCursor, true);
            }
        }
        
        @Override
        public void handleAction72() {
            if (getFragment3() == null) {
                return;
            }
            getFragment3().onBackPressed();
        }
        
        @Override
        public void handleAction74() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                // The two SearchOptions flags are set before the switch so the keyword screen can
                // read them when it starts.
                SearchOptions searchOptions = new SearchOptions(true, false);
                activity.setSearchOptions(searchOptions);
                activity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }
        }
    
        /**
         * Casts the base handler's fragment; this handler is only built with an
         * AddressSelectFragment.
         */
        AddressSelectFragment getFragment3() {
            return (AddressSelectFragment) getFragment();
        }
    }
    
    /**
     * Handles external actions for the expandable layout, walking a two-level cursor
     * (mRegionCursor, mChildCursor) over groups and their children and reading expansion state
     * from each AddressGroup.
     */
    private static class ExpandableListEvnoNixHandler extends EvnoNixActionHandler {
        private ExpandableListView expandableListView;
        
        ExpandableListEvnoNixHandler(MainActivity activity, AbstractUIFragment fragment, ExpandableListView expandableListView) {
            super(activity, fragment);
            this.expandableListView = expandableListView;
        }
        
        @Override
        public void handleAction106() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }
        }
        
        @Override
        public void handleAction107() {
            if (getFragment2() == null) {
                return;
            }
            // -2 for both indexes places the selection on no group header or child.
            getFragment2().highlightRowView(-2, -2, false);
        }
        
        @Override
        public void handleAction69() {
            if (getFragment2() == null) {
                return;
            }
            
            ExpandableListAdapter adapter = expandableListView.getExpandableListAdapter();
            AddressGroup group = (AddressGroup) adapter.getGroup(getFragment2().mRegionCursor);
            
            // On a group header the action toggles that group open or closed; on a child it drills
            // one level deeper, as a child tap does.
            if (getFragment2().mChildCursor == -1) {
                if (group.isExpanded()) {
                    expandableListView.collapseGroup(getFragment2().mRegionCursor);
                } else {
                    expandableListView.expandGroup(getFragment2().mRegionCursor);
                }
            } else {
                if (getFragment2().mCreateView == null) {
                    return;
                }
    
                String level = getFragment2().mCreateView.getLevel();
    
                if (getMainActivity() == null) {
                    return;
                }
                // The click is logged before the area push, using the level of the screen being
                // left.
                getFragment2().mBeaconer = getMainActivity().getBeaconer();
                if ((getFragment2().mBeaconer != null) && (level != null)) {
                    getFragment2().sentBeaconAddress(getFragment2().mBeaconer, level);
                }
    
                AddressPair group_data = (AddressPair) adapter.getChild(getFragment2().mRegionCursor, getFragment2().mChildCursor);
                // Only the child's second value becomes the area code; the second AreaPair part is
                // left null.
                AreaPair addrData = new AreaPair(group_data.getSecond(), null);
                MainActivity activity = getMainActivity();
                if (activity != null) {
                    activity.pushAddressArea(addrData);
                    activity.changeFragment(UIFragmentManager.UIFragmentType.ADDRESS_SELECT);
                }
            }
        }
        
        @Override
        public void handleAction65() {
            if (getFragment2() == null) {
                return;
            }
            
            ExpandableListAdapter adapter = expandableListView.getExpandableListAdapter();
            AddressGroup group;
            
            // Already on the first group header, so there is nothing above to move to.
            if (getFragment2().mRegionCursor == 0 && getFragment2().mChildCursor == -1) {
                return;
            } else if (getFragment2().mChildCursor == -1) {
                // From a header the cursor goes to the previous group: its last child if expanded
                // (e.g. 4 children gives child 3), otherwise its header.
                getFragment2().mRegionCursor--;
                group = (AddressGroup) adapter.getGroup(getFragment2().mRegionCursor);
                
                if (group.isExpanded()) {
                    getFragment2().mChildCursor = group.getItemCount() - 1;
                } else {
                    getFragment2().mChildCursor = -1;
                }
            } else {
                // Inside a group the cursor steps up one child; from child 0 it reaches -1, the
                // group's own header.
                getFragment2().mChildCursor--;
            }
            
            getFragment2().highlightRowView(getFragment2().mRegionCursor, getFragment2().mChildCursor, true);
        }
        
        @Override
        public void handleAction66() {
            if (getFragment2() == null) {
                return;
            }
            
            ExpandableListAdapter adapter = expandableListView.getExpandableListAdapter();
            AddressGroup group = (AddressGroup) adapter.getGroup(getFragment2().mRegionCursor);
            
            // In an expanded group the cursor walks the children, then moves to the next group
            // header; a collapsed group goes straight to the next header. On the last row of the
            // last group nothing changes, but the highlight is still redrawn.
            if (group.isExpanded()) {
                if ((group.getItemCount() - 1) > getFragment2().mChildCursor) {
                    getFragment2().mChildCursor++;
                } else if ((adapter.getGroupCount() - 1) > getFragment2().mRegionCursor) {
                    getFragment2().mRegionCursor++;
                    getFragment2().mChildCursor = -1;
                }
            } else {
                if ((adapter.getGroupCount() - 1) > getFragment2().mRegionCursor) {
                    getFragment2().mRegionCursor++;
                    getFragment2().mChildCursor = -1;
                }
            }
            
            getFragment2().highlightRowView(getFragment2().mRegionCursor, getFragment2().mChildCursor, true);
        }
        
        @Override
        public void handleAction72() {
            if (getFragment2() == null) {
                return;
            }
            getFragment2().onBackPressed();
        }
        
        @Override
        public void handleAction74() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                SearchOptions searchOptions = new SearchOptions(true, false);
                activity.setSearchOptions(searchOptions);
                activity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }
        }
        
        AddressSelectFragment getFragment2() {
            return (AddressSelectFragment) getFragment();
        }
    }
    
    /**
     * Redraws the flat-list highlight only when EvnoNix is enabled; the adapter is told of the
     * change first, then the selected position is stored.
     */
    private void highlightRowView(final int position, final boolean scroll) {
        MainActivity activity = getMainActivity();
        
        if (activity == null) {
            return;
        }
        
        if (!activity.isEvnoNixEnabled()) {
            return;
        }
        
        // Logs the requested position under the dev_user tag before any early return on missing
        // views.
        AppLogger.logTaggedInfo("dev_user", position);
        
        final ListView listView = mCreateView.getAddressList();
        if(listView == null){
            return;
        }
        
        View shopsearchHereBtn = mCreateView.getRootView().findViewById(R.id.address_select__shopsearch_here_btn);
        final AddressListAdapter adapter = (AddressListAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        
        // -1 marks the button itself: it is drawn in its pressed color and, when scrolling, the
        // list is moved back to its first row.
        if (position == -1) {
            shopsearchHereBtn.setBackgroundColor(getResources().getColor(R.color.address_select__shopsearch_here_btn_pressed_bk));
            
            if (scroll) {
                listView.setSelectionFromTop(0, 0);
            }
        } else {
            shopsearchHereBtn.setBackgroundColor(getResources().getColor(R.color.address_select__shopsearch_here_btn_bk));
            
            if (scroll) {
                // Centers the target row using the number of row views now on screen; e.g.
                // position 10 with 8 visible gives 10 - 4 = 6 as the top row, and position 2 gives
                // -2, clamped to 0.
                int first = position - listView.getChildCount() / 2;
                listView.setSelectionFromTop(first < 0 ? 0 : first, 0);
            }
            
            // A row that exists in the adapter but has a null item is not selected; a position
            // past the end still reaches setSelectedPosition.
            if ((adapter.getCount() > position) && (adapter.getItem(position) == null)) {
                return;
            }
        }
        adapter.setSelectedPosition(position);
    }
    
    /**
     * Same idea for the expandable list, where the scroll target must be turned from (group,
     * child) into a flat row index.
     */
    private void highlightRowView(int group, final int child, final boolean scroll) {
        MainActivity activity = getMainActivity();
    
        if (activity == null) {
            return;
        }
    
        if (!activity.isEvnoNixEnabled()) {
            return;
        }
    
        final ExpandableListView listView = mCreateView.getPrefectureListView();
        if(listView == null){
            return;
        }
    
        final PrefectureExpandableAdapter adapter = (PrefectureExpandableAdapter) listView.getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        
        adapter.notifyDataSetChanged();
        
        if (scroll) {
            int offset = 0;
            // Each earlier group takes one row for its header plus one per child when expanded;
            // e.g. group 0 expanded with 3 children and group 1 collapsed give an offset of 4 + 1
            // = 5 for group 2.
            for (int i = 0; i < group; i++) {
                if (adapter.getGroupCount() > i && adapter.getGroup(i).isExpanded()) {
                    offset += adapter.getChildrenCount(i) + 1;
                } else {
                    offset++;
                }
            }
            
            // child + 1 skips the header row, so child -1 lands on the header; continuing the
            // example, child 1 with 6 visible rows gives 5 + 2 - 3 = 4.
            int first = offset + (child + 1) - listView.getChildCount() / 2;
            listView.setSelectionFromTop(first < 0 ? 0 : first, 0);
        }
        
        adapter.setSelectedPosition(group, child);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a MainActivity no view is built, and onResume later sends the user to the
        // keyword screen.
        if (getMainActivity() != null) {
            mCreateView = new AddressSelectPresenter(this, inflater, container);
            
            mCreateView.setActionListener(this);
            setViewClickListener(mCreateView);
            
            // Draws the starting highlight on the button (mDataCursor is -1) without scrolling.
            highlightRowView(mDataCursor, false);
            
            return mCreateView.getRootView();
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-highlights 200 ms later on the main looper; the centering math reads
        // listView.getChildCount(), which depends on the rows laid out for the new configuration.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Checks connection here, while highlightRowView itself checks isEvnoNixEnabled.
                if (getMainActivity() != null && getMainActivity().isEvnoNixConnected()) {
                    if (mCreateView.getPrefectureListView() != null) {
                        highlightRowView(mRegionCursor, mChildCursor, true);
                    } else {
                        highlightRowView(mDataCursor, true);
                    }
                }
            }
        }, 200);
    }

    private void setViewClickListener(AddressSelectPresenter createView) {
        final MainActivity activity = getMainActivity();

        // The presenter exposes either the expandable prefecture list or the address and name
        // lists, and listeners are wired only for the one present.
        if (createView.getPrefectureListView() != null) {
            final ExpandableListView listView = createView.getPrefectureListView();

            listView.setClickable(true);
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    if (mCreateView == null) {
                        return false;
                    }

                    String level = mCreateView.getLevel();

                    if (getMainActivity() == null) {
                        return false;
                    }
                    // Logs with the current level before pushing the tapped child's area and
                    // reopening this screen one level deeper.
                    mBeaconer = getMainActivity().getBeaconer();
                    if ((mBeaconer != null) && (level != null)) {
                        sentBeaconAddress(mBeaconer, level);
                    }

                    ExpandableListAdapter adapter = parent.getExpandableListAdapter();
                    AddressPair group_data = (AddressPair) adapter.getChild(groupPosition, childPosition);
                    AreaPair addrData = new AreaPair(group_data.getSecond(), null);
                    if (activity != null) {
                        activity.pushAddressArea(addrData);
                        activity.changeFragment(UIFragmentManager.UIFragmentType.ADDRESS_SELECT);
                    }
                    // Returns false, reporting the click as not consumed to the
                    // ExpandableListView.
                    return false;
                }
            });
        } else if ((createView.getAddressList() != null) && (createView.getNameList() != null)) {
            final ListView addressListView = createView.getAddressList();
            final ListView nameListView = createView.getNameList();

            addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemClick(parent, position);
                }
            });

            // The name list acts as an index: tapping a label scrolls the address list and does
            // not navigate.
            nameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mCreateView == null) {
                        return;
                    }

                    String level = mCreateView.getLevel();

                    if (getMainActivity() == null) {
                        return;
                    }
                    mBeaconer = getMainActivity().getBeaconer();
                    if ((mBeaconer != null) && (level != null)) {
                        sentBeaconIndex(mBeaconer, level);
                    }

                    ListView nameListView = (ListView) parent;
                    String item = (String) nameListView.getItemAtPosition(position);

                    ArrayList<AddressItem> addressList = mCreateView.getAddresses();
                    int index = 0;
                    // Every AddressItem whose label matches and that is selected scrolls the
                    // address list to its index; with several matches the last one scrolled to
                    // stays at the top.
                    for (AddressItem data: addressList) {
                        if (data.getLabel().equals(item)) {
                            if (data.isSelected()) {
                               shiftChengeAddressListItem(index);
                            }
                        }
                        index++;
                    }
                }
            });
        }

        // Same delayed re-highlight as in onConfigurationChanged, so a reconnected controller
        // finds the cursor drawn after the view is built.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getMainActivity() != null && getMainActivity().isEvnoNixConnected()) {
                    if (mCreateView.getPrefectureListView() != null) {
                        highlightRowView(mRegionCursor, mChildCursor, true);
                    } else {
                        highlightRowView(mDataCursor, true);
                    }
                }
            }
        }, 200);
        

        SimpleAppBar header = createView.getRootView().findViewById(R.id.simple_appbar);
        // The app bar's back arrow takes the same path as a hardware back press, including its
        // log.
        header.setBackClickListener(v -> onBackPressed());
    }

    /**
     * Shared by address-row taps and by the confirm action on a list row; the position indexes the
     * address list's adapter.
     */
    private void itemClick(AdapterView<?> parent, int position){
        MainActivity activity = getMainActivity();

        if (mCreateView == null) {
            return;
        }

        String level = mCreateView.getLevel();

        if (getMainActivity() == null) {
            return;
        }
        mBeaconer = getMainActivity().getBeaconer();
        if ((mBeaconer != null) && (level != null)) {
            sentBeaconAddress(mBeaconer, level);
        }

        ListView addressListView = (ListView) parent;
        // The row's name is the key for every presenter lookup that follows.
        String item = ((AddressItem) addressListView.getItemAtPosition(position)).getName();

		/*
		 * 追加項目の取得件数があるかないかで処理を分岐
		 */
        if (mCreateView.getExtraSize() != 0) {
            // getNextFlag decides between drilling down (push the area from name and extra code,
            // reopen this screen) and searching with those codes plus the feature name.
            if (mCreateView.getNextFlag(item)){
                AreaPair addrData = new AreaPair(mCreateView.getNameByLabel(item), mCreateView.getExtraCodeByLabel(item));
                if (activity != null) {
                    activity.pushAddressArea(addrData);
                    activity.changeFragment(UIFragmentManager.UIFragmentType.ADDRESS_SELECT);
                }
            } else {
                activity.setSearchCondition(new SearchCondition(mCreateView.getNameByLabel(item), mCreateView.getExtraCodeByLabel(item), mCreateView.getFeatureName()));
                activity.changeFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
                NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.ADDRESS);
            }
        } else {
            if (mCreateView.getNextFlag(item)){
                AreaPair addrData = new AreaPair(mCreateView.getNameByLabel(item), mCreateView.getExtraCodeByLabel(item));
                getMainActivity().pushAddressArea(addrData);
                activity.changeFragment(UIFragmentManager.UIFragmentType.ADDRESS_SELECT);
            } else {
                activity.setSearchCondition(new SearchCondition(mCreateView.getNameByLabel(item), mCreateView.getExtraCodeByLabel(item), mCreateView.getFeatureName()));
                activity.changeFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
                NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.ADDRESS);
            }
        }
    }

    /**
     * Scrolls the address list so the given index is the top row; nothing else changes.
     */
    private void shiftChengeAddressListItem(int position) {
        if (mCreateView != null) {
            ListView addressList = mCreateView.getAddressList();
            addressList.setSelectionFromTop(position, 0);
        }
    }

    /**
     * 住所の階層移動の確認ビーコン
     */
    private void sentBeaconAddress(ActionLogger beaconer, String level) {
        // Each known level string maps to one address_layer label with action line_item; any other
        // level sends nothing.
        if ((beaconer == null) || (level == null)) {
            return;
        }

        switch (level) {
            case "2080335768" :
                beaconer.sendClickWithLabel("", "address_layer1", "line_item", "");
                break;
            case "2080335769" :
                beaconer.sendClickWithLabel("", "address_layer2", "line_item", "");
                break;
            case "2080335770" :
                beaconer.sendClickWithLabel("", "address_layer3", "line_item", "");
                break;
            case "2080335771" :
                beaconer.sendClickWithLabel("", "address_layer4", "line_item", "");
                break;
            case "2080335772" :
                beaconer.sendClickWithLabel("", "address_layer5", "line_item", "");
                break;
            case "2080335773" :
                beaconer.sendClickWithLabel("", "address_layer6", "line_item", "");
                break;
            default:
                break;
        }
    }

    /**
     * インデックスの確認ビーコン
     */
    private void sentBeaconIndex(ActionLogger beaconer, String level) {
        // Its level set has no entry for address_layer1, so index taps on that level send no log.
        if ((beaconer == null) || (level == null)) {
            return;
        }

        switch (level) {
            case "2080335769" :
                beaconer.sendClickWithLabel("", "address_layer2", "index", "");
                break;
            case "2080335770" :
                beaconer.sendClickWithLabel("", "address_layer3", "index", "");
                break;
            case "2080335771" :
                beaconer.sendClickWithLabel("", "address_layer4", "index", "");
                break;
            case "2080335772" :
                beaconer.sendClickWithLabel("", "address_layer5", "index", "");
                break;
            case "2080335773" :
                beaconer.sendClickWithLabel("", "address_layer6", "index", "");
                break;
            default:
                break;
        }
    }

    /**
     * 戻るボタンの操作ログ
     */
    private void sentBeaconBackKey(ActionLogger beaconer, String level) {
        // Same level-to-label mapping as the address log, with action return.
        if ((beaconer == null) || (level == null)) {
            return;
        }

        switch (level) {
            case "2080335768" :
                beaconer.sendClickWithLabel("", "address_layer1", "return", "");
                break;
            case "2080335769" :
                beaconer.sendClickWithLabel("", "address_layer2", "return", "");
                break;
            case "2080335770" :
                beaconer.sendClickWithLabel("", "address_layer3", "return", "");
                break;
            case "2080335771" :
                beaconer.sendClickWithLabel("", "address_layer4", "return", "");
                break;
            case "2080335772" :
                beaconer.sendClickWithLabel("", "address_layer5", "return", "");
                break;
            case "2080335773" :
                beaconer.sendClickWithLabel("", "address_layer6", "return", "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // With no presenter built, the screen cannot show, so the user is sent to keyword select
        // instead.
        if (mCreateView == null) {
            if (getMainActivity() != null) {
                getMainActivity().changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }

            super.onResume();
            return;
        }

        // Directory data is requested before super.onResume, and the action handler is installed
        // afterwards for whichever layout the presenter shows.
        mCreateView.fetchAddressDirectory(getActivity());
        super.onResume();
        setAddressEvnoNixHandler(mCreateView);
    }
    
    /**
     * Picks the handler that matches the layout; if neither list set is present, no new handler is
     * installed and mEvnoNixHandler keeps its earlier value.
     */
    private void setAddressEvnoNixHandler(AddressSelectPresenter createView) {
        if (createView.getPrefectureListView() != null) {
            final ExpandableListView listView = createView.getPrefectureListView();
            mEvnoNixHandler = new ExpandableListEvnoNixHandler(getMainActivity(), this, listView);
            setEvnoNixHandler(mEvnoNixHandler);
        } else if ((createView.getAddressList() != null) && (createView.getNameList() != null)) {
            final ListView addressListView = createView.getAddressList();
            mEvnoNixHandler = new ListEvnoNixHandler(getMainActivity(), this, addressListView);
            setEvnoNixHandler(mEvnoNixHandler);
        }
    }

    @Override
    public void onBackPressed() {
        if (mCreateView == null) {
            return;
        }

        String level = mCreateView.getLevel();

        if (getMainActivity() == null) {
            return;
        }
        // The back log uses the level of the screen being left, sent before the stack changes.
        mBeaconer = getMainActivity().getBeaconer();
        if ((mBeaconer != null) && (level != null)) {
            sentBeaconBackKey(mBeaconer, level);
        }

        MainActivity activity = getMainActivity();
        if (activity != null) {
            // An area on the stack means a deeper level is showing, so one area is popped and this
            // screen reopened one level up. At the root the user goes to the route point screen
            // when a route point change is under way, else to the top screen.
            if (activity.getAddressArea() != null) {
                activity.popAddressArea();
                activity.changeFragment(UIFragmentManager.UIFragmentType.ADDRESS_SELECT);
            } else {
                if (activity.getRoutePointChangeMode() != RoutePointChangeMode.NONE) {
                    activity.changeFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
                } else {
                    activity.returnToTop();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the shop-search-here button is handled, and only if a feature name is present and
        // an area has been chosen; the search uses that area's area and aza codes.
        if (id == R.id.address_select__shopsearch_here_btn) {
            MainActivity activity = getMainActivity();
            if (activity == null) {
                return;
            }
            
            if (mCreateView == null) {
                activity.changeFragment(UIFragmentManager.UIFragmentType.ADDRESS_SELECT);
                return;
            }
            if (mCreateView.getFeatureName().equals("")) {
                return;
            }
            
            AreaPair region = activity.getAddressArea();
            if (region == null) {
                activity.changeFragment(UIFragmentManager.UIFragmentType.ADDRESS_SELECT);
                return;
            }
            activity.setSearchCondition(new SearchCondition(region.getAreaCode(), region.getAzaCode(), mCreateView.getFeatureName()));
            activity.changeFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
            NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.ADDRESS);
        }
    }
}
