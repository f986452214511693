package jp.co.weltalin.android.apps.navi.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import jp.co.weltalin.android.apps.navi.Taps;

/** The review appeal: its dialog over MainActivity, the impression page first, the store page second. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAppealDialogTest {

    private MainActivity activity;

    private ReviewAppealLaunchedDialogFragment show() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ReviewAppealLaunchedDialogFragment dialog = ReviewAppealLaunchedDialogFragment.Companion.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "review_appeal");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static ReviewAppealBaseFragment page(ReviewAppealLaunchedDialogFragment dialog) {
        Fragment page = dialog.getChildFragmentManager().findFragmentById(R.id.container);
        return (ReviewAppealBaseFragment) page;
    }

    @Test
    public void impressionPageClosesAndTellsTheActivity() {
        ReviewAppealLaunchedDialogFragment dialog = show();
        ReviewAppealBaseFragment page = page(dialog);
        assertTrue(page instanceof ReviewAppealImpressionFragment);
        assertEquals(activity.getString(R.string.rv_appeal_imp_label), page.getBinding().label.getText().toString());

        Taps.tap(page.getBinding().primaryButton);
        assertTrue(activity.isReviewAppealDismissed());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void storePageOpensTheStoreListing() {
        ReviewAppealLaunchedDialogFragment dialog = show();
        Taps.tap(page(dialog).getBinding().secondaryButton);
        ReviewAppealBaseFragment store = page(dialog);
        assertTrue(store instanceof ReviewAppealStoreFragment);

        Taps.tap(store.getBinding().secondaryButton);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=jp.co.weltalin.android.apps.navi", started.getDataString());
        assertFalse(dialog.isAdded());
    }
}
