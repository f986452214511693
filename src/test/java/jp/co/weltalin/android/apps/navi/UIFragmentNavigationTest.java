package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * MainActivity's screens go through UIFragmentManager's history: the first screen (a dummy that
 * pops itself) gives way to the default one, showFragment opens on top, popFragment goes back,
 * changeFragment returns to a screen of the history and forgets the ones after it.
 */
@RunWith(RobolectricTestRunner.class)
public class UIFragmentNavigationTest {

    private MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void startsOnTheDefaultScreenThenShowsAndPopsScreens() {
        MainActivity activity = launch();
        assertEquals(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE, activity.getCurrentFragmentType());

        activity.showFragment(UIFragmentType.CONFIG);
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.CONFIG, activity.getCurrentFragmentType());
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getLastFragmentType());
        assertSame(activity.getCurrentUIFragment().getFragmentInstance(), activity.getShownFragment());

        activity.popFragment();
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
    }

    @Test
    public void changeFragmentReturnsToAScreenOfTheHistory() {
        MainActivity activity = launch();
        activity.showFragment(UIFragmentType.KEYWORD_SELECT);
        activity.showFragment(UIFragmentType.ADDRESS_SELECT);
        activity.changeFragment(UIFragmentType.KEYWORD_SELECT);
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.KEYWORD_SELECT, UIFragmentManager.INSTANCE.getShownType());
        // The history now holds only KEYWORD_SELECT: going back leads to the default screen.
        assertEquals(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE,
                UIFragmentManager.INSTANCE.getPrevUIFragmentType());
    }
}
