package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;


import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ViewVisibilityTest {

    @Test
    public void emgViewsWithNothingToShowAreNotShownAndHideOnlyWhenTheQueueRuns() {
        // A view runs what it posts once it is attached to a window, so it is shown in an activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EmgViews views = new EmgViews(activity);
        activity.addContentView(views, new ViewGroup.LayoutParams(100, 100));
        views.bind(null);
        assertFalse(ViewVisibility.isShownWithEmg(views));
        assertFalse(ViewVisibility.isShownWithEmg(null));

        ViewVisibility.setVisibilityDeferred(views, false);
        assertEquals(View.VISIBLE, views.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, views.getVisibility());
    }
}
