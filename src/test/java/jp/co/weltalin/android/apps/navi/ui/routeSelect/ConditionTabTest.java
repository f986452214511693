package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConditionTabTest {

    @Test
    public void routeConditionNamesMapToTabsAndUnknownsFallBackToRecommend() {
        assertEquals(ConditionTab.HIGHWAY, ConditionTab.tabCondition("TOLLROAD"));
        assertEquals(ConditionTab.LOCAL, ConditionTab.tabCondition("FREEROAD"));
        assertEquals(ConditionTab.RECOMMEND, ConditionTab.tabCondition("UNKNOWN"));
        assertEquals(ConditionTab.CITYHWYNOUSE, ConditionTab.tab(5));
        assertEquals(ConditionTab.RECOMMEND, ConditionTab.tab(42));
    }
}
