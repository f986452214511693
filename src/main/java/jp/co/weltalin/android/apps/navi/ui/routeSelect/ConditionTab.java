/*
 * Lists the six route conditions with numeric type codes and converts to them from ints, string
 * keys and the route-select tab bar. switchNextTab and switchPreviousTab read the selected tab
 * from RouteSelectBeaconTracker as a 1-based index and return the condition of the neighbouring
 * tab item, wrapping at either end. Unknown inputs, a missing tab view or a selection that matches
 * no item all fall back to RECOMMEND.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.components.RouteSelectTab;

/**
 * 条件タブ
 */
public enum ConditionTab {
    RECOMMEND(0),
    HIGHWAY(1),
    LOCAL(2),
    DISTANCE(3),
    HWYNOUSE(4),
    CITYHWYNOUSE(5);

    public final int type;

    ConditionTab(int type) {
        this.type = type;
    }

    /**
     * Linear search over values(); for example tab(3) returns DISTANCE and tab(9) falls through to
     * RECOMMEND.
     */
    public static ConditionTab tab(int type) {
        for(ConditionTab t : ConditionTab.values()){
            if(t.type == type) {
                return t;
            }
        }
        return RECOMMEND;
    }

    public static ConditionTab switchNextTab(MainActivity activity) {
        RouteSelectTab tab = activity.findViewById(R.id.routeselect_tab);
        if (tab == null) {
            return RECOMMEND;
        }

        // getRootSelect is treated as 1-based, so a value of 2 selects item index 1.
        int selectedRootTab = RouteSelectBeaconTracker.INSTANCE.getRootSelect() - 1;
        for (int i = 0; i < tab.items.length; i++) {
            int nextTabIndex = i + 1;
            int nextTabHasOutOfIndex = tab.items.length;
            // Wraps past the last item: with 4 items and index 3 selected, the next index becomes
            // 0.
            if (nextTabIndex >= nextTabHasOutOfIndex) {
                nextTabIndex = 0;
            }

            if (selectedRootTab == i) {
                return tab.items[nextTabIndex].getMCondition();
            }
        }
        // Reached when the selected index matches no item, for example when getRootSelect returns
        // 0 or a value above the item count.
        return RECOMMEND;
    }

    public static ConditionTab switchPreviousTab(MainActivity activity) {
        RouteSelectTab tab = activity.findViewById(R.id.routeselect_tab);
        if (tab == null) {
            return RECOMMEND;
        }

        int selectedRootTab = RouteSelectBeaconTracker.INSTANCE.getRootSelect() - 1;
        for (int i = 0; i < tab.items.length; i++) {
            int previousIndex = i - 1;
            int previousTabHasOutOfIndex = 0;
            // Wraps before the first item: with 4 items and index 0 selected, the previous index
            // becomes 3.
            if (previousIndex < previousTabHasOutOfIndex) {
                previousIndex = tab.items.length - 1;
            }

            if (selectedRootTab == i) {
                return tab.items[previousIndex].getMCondition();
            }
        }
        return RECOMMEND;
    }

    /**
     * The literal is on the left of equals, so a null tabType gives RECOMMEND, as does any string
     * other than "highway" or "local".
     */
    public static ConditionTab tab(String tabType) {
        if ("highway".equals(tabType)) {
            return HIGHWAY;
        } else if ("local".equals(tabType)) {
            return LOCAL;
        } else {
            return RECOMMEND;
        }
    }

    public static ConditionTab tabCondition(String routeCondition) {
        // A switch on a null String throws NullPointerException; unmatched keys give RECOMMEND,
        // and "TOLLROAD" maps to HIGHWAY while "FREEROAD" maps to LOCAL.
        switch(routeCondition) {
            case "HWYNOUSE":
                return HWYNOUSE;
            case "TOLLROAD":
                return HIGHWAY;
            case "RECOMMEND":
                return RECOMMEND;
            case "FREEROAD":
                return LOCAL;
            case "DISTANCE":
                return DISTANCE;
            case "CITYHWYNOUSE":
                return CITYHWYNOUSE;
            default:
                return RECOMMEND;
        }
    }
}
