/*
 * Plays a short horizontal shake on a view, moving it by a distance read from resources.
 * resetTranslation stops any running animation and puts the view back at zero.
 */
package ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import jp.co.weltalin.android.apps.navi.R;

public class SlideAnimator {
    private final float slideDistance;

    public SlideAnimator(Context context) {
        final Resources resources = context.getResources();
        this.slideDistance = resources.getDimension(R.dimen.shake_distance);
    }

    public void resetTranslation(View view) {
        // Cancelling first keeps a shake that is still running from overwriting the reset.
        view.animate().cancel();
        view.setTranslationX(0f);
    }

    /**
     * The interpolator returns 0 at both ends. Over 200 ms the view swings to +slideDistance,
     * back, then to −slideDistance, and ends where it started.
     */
    public void slideIn(View view) {
        view.animate()
                .translationX(slideDistance)
                .setDuration(200)
                .setInterpolator(new ShakeInterpolator())
                .start();
    }

    private static class ShakeInterpolator implements Interpolator {
        private final Interpolator baseInterpolator = new AccelerateDecelerateInterpolator();

        // One full cycle of a sawtooth-like wave between -1 and 1 over the eased input
        @Override
        public float getInterpolation(float input) {
            // The eased input e maps to y = 2e + 0.5, which lies in [0.5, 2.5]. Trace: e 0 gives y
            // 0.5 and output 0; e 0.25 gives y 1.0 and 1; e 0.5 gives 0; e 0.75 gives y 2.0 and
            // −1; e 1 gives y 2.5 and 0.
            float y = baseInterpolator.getInterpolation(input) * 2 + 0.5f;
            int curCycle = (int) y;
            float delta = y - curCycle;
            return (curCycle % 2 == 0 ? 1 : -1) * (delta * 2 - 1);
        }
    }
}
