/*
 * Pairs a ConditionTab with its string key and derives one from the other, depending on the
 * constructor. The mapping is RECOMMEND to "RECOMMEND", HIGHWAY to "TOLLROAD", LOCAL to
 * "FREEROAD", and DISTANCE, HWYNOUSE and CITYHWYNOUSE to keys of the same name. condition is not
 * final, so assigning it later leaves conditionName unchanged.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

/**
 * ルート条件
 */
public class RouteCondition {
    public ConditionTab condition;
    public final String conditionName;

    public RouteCondition(ConditionTab condition, String conditionName) {
        this.condition = condition;
        this.conditionName = conditionName;
    }

    /**
     * A null condition matches no branch and gives "RECOMMEND".
     */
    private String toConditionName() {
        if( condition == ConditionTab.RECOMMEND) {
            return "RECOMMEND";
        } else if (condition == ConditionTab.HIGHWAY) {
            return "TOLLROAD";
        } else if (condition == ConditionTab.LOCAL) {
            return "FREEROAD";
        } else if (condition == ConditionTab.DISTANCE) {
            return "DISTANCE";
        } else if (condition == ConditionTab.HWYNOUSE) {
            return "HWYNOUSE";
        } else if (condition == ConditionTab.CITYHWYNOUSE) {
            return "CITYHWYNOUSE";
        }
        return "RECOMMEND";
    }

    private ConditionTab toConditionTab() {
        // A null conditionName throws NullPointerException in the switch; an unknown key gives
        // RECOMMEND, and for example "FREEROAD" gives LOCAL.
        switch(conditionName) {
            case "HWYNOUSE":
                return ConditionTab.HWYNOUSE;
            case "TOLLROAD":
                return ConditionTab.HIGHWAY;
            case "RECOMMEND":
                return ConditionTab.RECOMMEND;
            case "FREEROAD":
                return ConditionTab.LOCAL;
            case "DISTANCE":
                return ConditionTab.DISTANCE;
            case "CITYHWYNOUSE":
                return ConditionTab.CITYHWYNOUSE;
            default:
                return ConditionTab.RECOMMEND;
        }
    }

    public RouteCondition(ConditionTab tab) {
        this.condition = tab;
        // condition is assigned first because toConditionName reads it.
        this.conditionName = toConditionName();
    }

    public RouteCondition(ConditionTab condition, boolean isRoutePreference) {
        this.condition = condition;
        this.conditionName = toConditionName();
    }

    public RouteCondition(String conditionPreference) {
        // conditionName is assigned first because toConditionTab reads it.
        this.conditionName = conditionPreference;
        this.condition = toConditionTab();
    }
}
