/*
 * Drives a drill-down address picker for the domicile screens. onCreateView builds a
 * DomicileAddressSelectPresenter and wires its views, which are either one expandable list or a
 * prefecture list paired with a city list. Picking an item either stores a new area in
 * MainActivity and reshows this same fragment type, which steps one level deeper, or builds a
 * SearchCondition and moves to DOMICILE_REGISTER. Back calls popSelectedArea and reshows this
 * screen, or falls through to DOMICILE_MENU when no area is selected. onResume reloads the
 * addresses on every resume.
 */
package jp.co.weltalin.android.apps.navi.ui.domicileAddressSelect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import analytics.PageViewLogger;
import app.database.AreaPair;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressItem;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressPair;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;

public class DomicileAddressSelectFragment extends AbstractUIFragment implements View.OnClickListener {
    /**
     * Null until onCreateView succeeds; onResume and onClick check it to tell whether the view was
     * built.
     */
    private DomicileAddressSelectPresenter mCreateView = null;

    private void setViewClickListener(DomicileAddressSelectPresenter createView) {
        // Captured once, so every handler below uses the activity seen when the listeners were
        // attached.
        final MainActivity mainActivity = getMainActivity();
        if (createView.getExpandableList() != null) {
            ExpandableListView exListView = createView.getExpandableList();
            exListView.setClickable(true);
            exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    // The child row's second value becomes the new area with a null second part;
                    // returning false leaves the click unconsumed.
                    AreaPair pair = new AreaPair(((AddressPair) parent.getExpandableListAdapter().getChild(groupPosition, childPosition)).getSecond(), null);
                    if (mainActivity != null) {
                        mainActivity.setSelectedArea(pair);
                        mainActivity.changeUIFragment(UIFragmentManager.UIFragmentType.DOMICILE_ADDRESS_SELECT);
                    }
                    return false;
                }
            });
        } else if (!(createView.getPrefectureList() == null || createView.getCityList() == null)) {
            ListView prefectureView = createView.getPrefectureList();
            ListView cityView = createView.getCityList();
            prefectureView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View currentFocusView, int position, long row) {
                    ListView list = (ListView) arg0;
                    AddressItem clickedItem = (AddressItem) list.getItemAtPosition(position);
                    String clicked = clickedItem.getName();
                    // Both outer branches act alike: when getAddressFlag is true for the clicked
                    // name, the area is stored and this screen reshown; otherwise a
                    // SearchCondition is built from the name's address, alias and the first area
                    // name, and the register screen opens.
                    if (DomicileAddressSelectFragment.this.mCreateView.getAliasCount() != 0) {
                        if (DomicileAddressSelectFragment.this.mCreateView.getAddressFlag(clicked)) {
                            AreaPair alias = new AreaPair(DomicileAddressSelectFragment.this.mCreateView.getAddressName(clicked), DomicileAddressSelectFragment.this.mCreateView.getAlias(clicked));
                            if (mainActivity != null) {
                                mainActivity.setSelectedArea(alias);
                                mainActivity.changeUIFragment(UIFragmentManager.UIFragmentType.DOMICILE_ADDRESS_SELECT);
                                return;
                            }
                            return;
                        }
                        SearchCondition cond = new SearchCondition(DomicileAddressSelectFragment.this.mCreateView.getAddressName(clicked), DomicileAddressSelectFragment.this.mCreateView.getAlias(clicked), DomicileAddressSelectFragment.this.mCreateView.getFirstAreaName());
                        mainActivity.setSearchCondition(cond);
                        mainActivity.changeUIFragment(UIFragmentManager.UIFragmentType.DOMICILE_REGISTER);
                    } else if (DomicileAddressSelectFragment.this.mCreateView.getAddressFlag(clicked)) {
                        AreaPair alias2 = new AreaPair(DomicileAddressSelectFragment.this.mCreateView.getAddressName(clicked), DomicileAddressSelectFragment.this.mCreateView.getAlias(clicked));
                        DomicileAddressSelectFragment.this.getMainActivity().setSelectedArea(alias2);
                        mainActivity.changeUIFragment(UIFragmentManager.UIFragmentType.DOMICILE_ADDRESS_SELECT);
                    } else {
                        SearchCondition cond2 = new SearchCondition(DomicileAddressSelectFragment.this.mCreateView.getAddressName(clicked), DomicileAddressSelectFragment.this.mCreateView.getAlias(clicked), DomicileAddressSelectFragment.this.mCreateView.getFirstAreaName());
                        mainActivity.setSearchCondition(cond2);
                        mainActivity.changeUIFragment(UIFragmentManager.UIFragmentType.DOMICILE_REGISTER);
                    }
                }
            });
            cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    ListView list = (ListView) arg0;
                    // i counts every node in getAddressList order, so the scroll target lines up
                    // with a prefecture row only when that list shows the same items in the same
                    // order. If several selected nodes match the label, the last one decides the
                    // scroll.
                    int i = 0;
                    String str = (String) list.getItemAtPosition(position);
                    for (AddressItem node : DomicileAddressSelectFragment.this.mCreateView.getAddressList()) {
                        if (node.getLabel().equals(str) && node.isSelected()) {
                            DomicileAddressSelectFragment.this.shiftChengeAddressListItem(i);
                        }
                        i++;
                    }
                }
            });
        }
        // The app bar's back arrow goes through onBackPressed, and its first option button is
        // handed to MainActivity.
        SimpleAppBar appBar = (SimpleAppBar) createView.getRootView().findViewById(2131296503);
        appBar.setBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DomicileAddressSelectFragment.this.onBackPressed();
            }
        });
        appBar.setOption1ClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mainActivity != null) {
                    mainActivity.onAppBarOption1Click();
                }
            }
        });
    }

    /**
     * Puts the given row at the very top of the prefecture list, with zero offset.
     */
    private void shiftChengeAddressListItem(int position) {
        DomicileAddressSelectPresenter domicileAddressSelectPresenter = this.mCreateView;
        if (domicileAddressSelectPresenter != null) {
            domicileAddressSelectPresenter.getPrefectureList().setSelectionFromTop(position, 0);
        }
    }

    /**
     * Leaving a level pops the selected area and reshows this fragment type; with no area left,
     * control goes to DOMICILE_MENU.
     */
    public void onBackPressed() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            if (mainActivity.getSelectedArea() != null) {
                mainActivity.popSelectedArea();
                mainActivity.changeUIFragment(UIFragmentManager.UIFragmentType.DOMICILE_ADDRESS_SELECT);
                return;
            }
            mainActivity.changeUIFragment(UIFragmentManager.UIFragmentType.DOMICILE_MENU);
        }
    }

    public void onClick(View v) {
        // With an empty first area name the click is ignored; otherwise the selected area's area
        // and aza codes plus that name form the search condition. If the presenter is missing, the
        // click goes back to DOMICILE_MENU.
        if (v.getId() == 2131296486) {
            if (getMainActivity() != null && this.mCreateView != null) {
                if (this.mCreateView.getFirstAreaName().equals("")) {
                    return;
                }
                SearchCondition cond = new SearchCondition(getMainActivity().getSelectedArea().getAreaCode(), getMainActivity().getSelectedArea().getAzaCode(), this.mCreateView.getFirstAreaName());
                getMainActivity().setSearchCondition(cond);
                getMainActivity().changeUIFragment(UIFragmentManager.UIFragmentType.DOMICILE_REGISTER);
                return;
            }
            if (getMainActivity() != null) {
                getMainActivity().changeUIFragment(UIFragmentManager.UIFragmentType.DOMICILE_MENU);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs the page view before the activity check, so it is recorded even when no view gets
        // built.
        PageViewLogger.logPageView(getMainActivity(), "2080335755");
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return null;
        }
        // The fragment is passed as the presenter's empty-view listener, so those clicks land in
        // onClick.
        this.mCreateView = new DomicileAddressSelectPresenter(this, inflater, container);
        this.mCreateView.setEmptyViewListener(this);
        setViewClickListener(this.mCreateView);
        if (this.mCreateView.getRootView() != null) {
            return this.mCreateView.getRootView();
        }
        // A presenter without a root view is reported to MainActivity, and no view is returned.
        mainActivity.handleViewCreateFailed();
        return null;
    }

    public void onResume() {
        // A null presenter means onCreateView gave up, so the screen falls back to DOMICILE_MENU;
        // super.onResume runs on both paths.
        if (this.mCreateView == null) {
            if (getMainActivity() != null) {
                getMainActivity().changeUIFragment(UIFragmentManager.UIFragmentType.DOMICILE_MENU);
            }
            super.onResume();
            return;
        }
        this.mCreateView.loadAddress(getActivity());
        super.onResume();
    }
}
