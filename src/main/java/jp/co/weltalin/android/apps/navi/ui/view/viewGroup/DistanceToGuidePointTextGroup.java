/*
 * Shows the distance to the next guide point as two bold text views side by side, driven by
 * NaviStateHub route-status snapshots. When hosted by MainActivity, the constructor builds both
 * views, draws once if navigation is running, and subscribes. Attach and detach keep that
 * subscription in step with the window. updateText picks the distance source, splits it into two
 * strings and sizes each line from snapshot flags; it hides the group when data is missing.
 */
package jp.co.weltalin.android.apps.navi.ui.view.viewGroup;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import app.navi.NaviStateHub;
import app.observable.ObjectObservable;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class DistanceToGuidePointTextGroup extends ActivityAwareLinearLayout implements Observer {

    private TextView firstLineView = null;
    private TextView secondLineView = null;

    public DistanceToGuidePointTextGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the child views are never created, so both fields stay null;
        // updateText checks them before use.
        if (isInEditMode()) {
            return;
        }

        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(HORIZONTAL);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);

        firstLineView = new TextView(context);
        firstLineView.setIncludeFontPadding(false);
        firstLineView.setTextColor(getResources().getColor(R.color.frame_text));
        firstLineView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        firstLineView.setLayoutParams(params);
        addView(firstLineView);

        secondLineView = new TextView(context);
        secondLineView.setIncludeFontPadding(false);
        secondLineView.setTextColor(getResources().getColor(R.color.frame_text));
        secondLineView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        secondLineView.setLayoutParams(params);
        addView(secondLineView);

        // Without a MainActivity host the group neither draws initial text nor subscribes, so its
        // text stays empty.
        if (getMainActivity() != null) {
            if (getMainActivity().isNaviRunning()) {
                updateText(NaviStateHub.getInstance().getRouteResult());
            }
            NaviStateHub.getInstance().addRouteStatusObserver(this);
        }
    }

    /**
     * A missing snapshot, current point or lane info hides the group with INVISIBLE, which keeps
     * its space in the layout. splitDistance must return at least two strings: the first goes to
     * the left view and the second to the right.
     */
    private void updateText(YNNaviWrapper.GuidanceSnapshot naviGuide) {
        // ナビゲーション情報を取得
        if (naviGuide == null ||
                naviGuide.currentPoint == null ||
                naviGuide.currentPoint.laneInfo == null) {
            setVisibility(INVISIBLE);
            return;
        }

        String[] texts = null;
        // When hasTunnel is set, the lane info's destinationDistance is shown instead of the
        // point's count.
        if (naviGuide.currentPoint.hasTunnel) {
            texts = UiUtils.splitDistance(naviGuide.currentPoint.laneInfo.destinationDistance);
        } else {
            texts = UiUtils.splitDistance(naviGuide.currentPoint.count);
        }

        if (firstLineView != null) {
            firstLineView.setText(texts[0]);
            if (naviGuide.groups != null) {
                // Sizes are converted from dp to pixels first and passed with COMPLEX_UNIT_PX, so
                // setTextSize does not scale them again. A non-null groups shrinks the first line
                // from 38 to 28 dp.
                firstLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(28.0f, getContext()));
            } else {
                firstLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(38.0f, getContext()));
            }
        }
        if (secondLineView != null) {
            secondLineView.setText(texts[1]);
            // flag on the current point shrinks the second line from 30 to 22 dp.
            if (naviGuide.currentPoint.flag) {
                secondLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(22.0f, getContext()));
            } else {
                secondLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(30.0f, getContext()));
            }
        }

        setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register again when the view returns to a window after a detach.
        if (!isInEditMode() && getMainActivity() != null) {
            // This runs on every attach, including the first one right after the constructor
            // already subscribed. The text is refreshed before subscribing, so a reattached view
            // shows the latest snapshot.
            NaviStateHub.getInstance().removeRouteStatusObserver(this);
            if (getMainActivity().isNaviRunning()) {
                updateText(NaviStateHub.getInstance().getRouteResult());
            }
            NaviStateHub.getInstance().addRouteStatusObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data argument is ignored; the snapshot is read back from the observable itself.
        if (observable instanceof ObjectObservable) {
            updateText(((ObjectObservable) observable).getValue());
        }
    }

}
