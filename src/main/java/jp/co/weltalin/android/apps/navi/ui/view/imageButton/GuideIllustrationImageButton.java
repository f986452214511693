/*
 * Shows a guidance illustration for the current guide point as an image button, sized relative to
 * its RelativeLayout parent. Route status notifications from NaviStateHub (through update) and
 * global layout passes (through onGlobalLayout, which re-reads the route result) both feed
 * updateIllustration. That method hides the view, swaps in a new shadowed bitmap, or switches
 * between the expanded and half-size layouts depending on how close the guide point is. A click
 * switches the size by hand, sends a tracking event, and clears mPendingLayout so later updates
 * stop resizing until a new illustration arrives. The expanded flag is static, so every instance
 * shares it.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Observable;
import java.util.Observer;

import beacon2.ActionLogger;
import app.navi.NaviStateHub;
import app.observable.ObjectObservable;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

public class GuideIllustrationImageButton extends AnimatedImageButton
        implements Observer, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Last guide-point icon taken from a snapshot. updateIllustration compares it by reference, so
     * the shadowed bitmap is rebuilt only when a different Bitmap object arrives. hideIllustration
     * clears it.
     */
    private Bitmap mIllustration = null;

    /**
     * Taken from the main activity once, at construction. If no activity was available then, it
     * stays null and both impression methods send nothing.
     */
    private ActionLogger mTracker = null;

    // 影付きイラスト画像の縦横比（高さ / 幅）
    private double mAspectRatio = 1.0;

    /**
     * Static, so all instances see one value. Only expandToParent sets it true; shrinkToHalfParent
     * and hideIllustration set it false. updateIllustration reads it to skip resizes that would
     * not change the state.
     */
    private static boolean sExpanded = false;

    /**
     * While true, updateIllustration keeps resizing as the distance changes. onClick sets it false
     * so a manual choice sticks, and a new illustration sets it true again. It starts true so the
     * first layout passes can size the view.
     */
    private boolean mPendingLayout = true;

    public GuideIllustrationImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Layout editor previews skip all listener and observer wiring.
        if (!this.isInEditMode()) {
            this.setOnClickListener(this);
            this.getViewTreeObserver().addOnGlobalLayoutListener(this);
            this.setScaleType(ScaleType.FIT_START);
            this.setVisibility(View.GONE); // default
            // Re-registered on every attach after a remove, so registration survives a
            // detach/attach cycle.
            NaviStateHub.getInstance().addRouteStatusObserver(this);

            if (getMainActivity()!=null) {
                mTracker = getMainActivity().getActionLogger();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.isInEditMode()) {
            this.setOnClickListener(this);
            // Removing before adding keeps a single layout listener, because the constructor
            // already added one and ViewTreeObserver accepts duplicates.
            this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            this.getViewTreeObserver().addOnGlobalLayoutListener(this);
            NaviStateHub.getInstance().removeRouteStatusObserver(this);
            NaviStateHub.getInstance().addRouteStatusObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes everything attach set up, so a detached view no longer reacts to layout passes or
        // route updates.
        this.setOnClickListener(null);
        this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        super.onDetachedFromWindow();
    }

    /**
     * True only for tablet display mode in landscape. In that case the illustration is kept
     * expanded and clicks are ignored.
     */
    private boolean isTabletLandscape() {
        return MapFacade.getDisplayMode() == DisplayMode.TABLET
                && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The threshold depends on currentPoint.flag: with the flag set, count must be under 1000;
     * otherwise it must be under 300. For example, count 800 passes with flag true and fails with
     * flag false. currentPoint must be non-null, which updateIllustration checks first.
     */
    private boolean isApproaching(@NonNull final YNNaviWrapper.GuidanceSnapshot currentSnapshot) {
        final YNNaviWrapper.GuidePoint2 currentPoint = currentSnapshot.currentPoint;
        return (currentPoint.flag && currentPoint.count < 1000)
                || (!currentPoint.flag && currentPoint.count < 300);
    }

    /**
     * Uses tighter limits than isApproaching: under 500 with the flag, under 150 without. Anything
     * that passes here also passes isApproaching, so the expanded size is only chosen while the
     * illustration is shown.
     */
    private boolean isWithinShortDistance(@NonNull final YNNaviWrapper.GuidanceSnapshot currentSnapshot) {
        final YNNaviWrapper.GuidePoint2 currentPoint = currentSnapshot.currentPoint;
        return (currentPoint.flag && currentPoint.count < 500)
                || (!currentPoint.flag && currentPoint.count < 150);
    }

    /**
     * Drops the image and the cached reference, so the next icon is treated as new and rebuilt,
     * even if it is the same Bitmap object. Also resets the shared expanded flag.
     */
    private void hideIllustration() {
        this.setVisibility(View.GONE);
        this.setImageDrawable(null);
        mIllustration = null;
        sExpanded = false;
    }

    /**
     * Fits the view to half the parent along the limiting side while keeping mAspectRatio.
     * Example: a parent 800 wide and 1200 high with ratio 0.5 gives 1.5 > 0.5, so width = 400 and
     * height = 200. A parent 1000 wide and 400 high gives 0.4 < 0.5, so height = 200 and width =
     * 400.
     */
    private void shrinkToHalfParent() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params != null) {
            // The cast requires that this view sit inside a RelativeLayout; any other parent
            // throws ClassCastException.
            RelativeLayout parent = (RelativeLayout) this.getParent();
            // Resizing is skipped until the parent has been measured; with width 0 the ratio below
            // would divide by zero.
            if (parent != null && parent.getWidth() > 0) {
                if ((double) parent.getHeight() / parent.getWidth() > mAspectRatio) {
                    this.getLayoutParams().width = parent.getWidth() / 2;
                    this.getLayoutParams().height = (int) (this.getLayoutParams().width * mAspectRatio);
                } else {
                    this.getLayoutParams().height = parent.getHeight() / 2;
                    this.getLayoutParams().width = (int) (this.getLayoutParams().height / mAspectRatio);
                }
                this.requestLayout();
            }
        }
        sExpanded = false;
    }

    /**
     * If the parent is taller relative to its width than the image, the view gets the full parent
     * width. Otherwise the height is the smaller of three quarters of the parent height and three
     * quarters of the parent width times the ratio, and the width follows from the ratio. Example:
     * a parent 1000 wide and 400 high with ratio 0.5 gives expandedWidth 375 and expandedHeight
     * 300, so height = 300 and width = 600.
     */
    private void expandToParent() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params != null) {
            RelativeLayout parent = (RelativeLayout) this.getParent();
            if (parent != null && parent.getWidth() > 0) {
                if ((double) parent.getHeight() / parent.getWidth() > mAspectRatio) {
                    this.getLayoutParams().width = parent.getWidth();
                    this.getLayoutParams().height = (int) (this.getLayoutParams().width * mAspectRatio);
                } else {
                    // parent.getWidth() * 3 / 4 is integer arithmetic and is truncated before the
                    // ratio is applied; for example, 1001 gives 750.
                    final int expandedWidth = (int) (parent.getWidth() * 3 / 4 * mAspectRatio);
                    final int expandedHeight = parent.getHeight() * 3 / 4;
                    this.getLayoutParams().height = Math.min(expandedWidth, expandedHeight);
                    this.getLayoutParams().width = (int) (this.getLayoutParams().height / mAspectRatio);
                }
                this.requestLayout();
            }
        }
        sExpanded = true;
    }

    /**
     * Logs the click that expands the illustration, with a category and label chosen by the
     * current UI fragment. Fragments not listed send nothing. It needs both the activity and
     * mTracker.
     */
    private void sendMapImpression() {
        if (getMainActivity()!=null && mTracker!=null) {
            UIFragmentManager.UIFragmentType uifragment = getMainActivity().getCurrentUIFragmentType();
            if (uifragment == null) return;
            switch (uifragment) {
                case NAVI_GENERAL_ROAD:
                    if (mTracker!=null) {
                        mTracker.sendClickWithLabel("", "route_guide_maps", "illust_image", "");
                    }
                    //from general to full map
                    break;
                case NAVI_READ_MAP:
                    if (mTracker!=null) {
                        mTracker.sendClickWithLabel("", "route_guide_maps", "illust_image", "");
                    }
                    //from general to full map
                    break;
                case NAVI_TOLL_ROAD:
                    if (mTracker!=null) {
                        mTracker.sendClickWithLabel("", "route_guide_maps", "illust_image", "");
                    }
                    //from expressway to full map
                    break;
                case NAVI_TOLL_ROAD_ON_SKEWER:

                    if (mTracker!=null) {
                        mTracker.sendClickWithLabel("", "route_guide_highway", "illust_image", "2");
                    }
                    //from skewer to full map
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs the click that shrinks the illustration. Only NAVI_TOLL_ROAD_ON_SKEWER produces an
     * event.
     */
    private void sendHighwayImpression() {
        if (getMainActivity()!=null && mTracker!=null) {
            UIFragmentManager.UIFragmentType uifragment = getMainActivity().getCurrentUIFragmentType();
            if (uifragment == null) return;
            switch (uifragment) {
                case NAVI_TOLL_ROAD_ON_SKEWER:

                    if (mTracker!=null) {
                        mTracker.sendClickWithLabel("", "route_guide_highway", "illust_image", "1");
                    }
                    //from full map to skewer
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Driven by route updates and layout passes. A missing snapshot, point or icon hides the view.
     * Otherwise the illustration is hidden for certain distance values or when the point is not
     * approaching. A new icon object is shadowed, sized and shown. Any other update only adjusts
     * the size while mPendingLayout allows it.
     */
    private void updateIllustration(@Nullable final YNNaviWrapper.GuidanceSnapshot currentSnapshot) {
        if (currentSnapshot == null || currentSnapshot.currentPoint == null || currentSnapshot.currentPoint.icon == null) {
            this.hideIllustration();
            return;
        }
        final YNNaviWrapper.GuidePoint2 currentPoint = currentSnapshot.currentPoint;

        // These three distance values always hide the illustration, whatever the count.
        if (currentPoint.distance == 19 || currentPoint.distance == 18 || currentPoint.distance == 17) {
            this.hideIllustration();
        } else {
            if (!this.isApproaching(currentSnapshot)) {
                this.hideIllustration();
                return;
            }

            // Compared by reference: only a different Bitmap object triggers a rebuild, so
            // repeated updates carrying the same icon skip the shadow work.
            if (mIllustration != currentSnapshot.currentPoint.icon) {
                mIllustration = currentSnapshot.currentPoint.icon;
                // A recycled bitmap is recorded but not drawn, and control continues to the resize
                // checks below.
                if (mIllustration != null && !mIllustration.isRecycled()) {
                    this.setImageBitmap(createShadowedBitmap(mIllustration));
                    // A new illustration turns automatic sizing back on, even after a manual
                    // click.
                    mPendingLayout = true;
                    if (isTabletLandscape()) {
                        expandToParent();
                    } else {
                        if (isWithinShortDistance(currentSnapshot)) {
                            expandToParent();
                        } else {
                            shrinkToHalfParent();
                        }
                    }
                    // Returns right after showing the view, so the resize checks below apply only
                    // to later updates for the same icon.
                    this.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // After a manual click, automatic resizing stops until a new icon arrives.
            if (!mPendingLayout) {
                return;
            }
            // Tablet landscape always stays expanded; expandToParent runs only if the shared flag
            // says the view is not expanded yet.
            if (isTabletLandscape()) {
                if (!sExpanded) {
                    expandToParent();
                }
                return;
            }
            // Resizes only when the desired state differs from sExpanded, so repeated updates in
            // the same state request no layout.
            if (this.isWithinShortDistance(currentSnapshot)) {
                if (!sExpanded) {
                    this.expandToParent();
                }
            } else {
                if (sExpanded) {
                    this.shrinkToHalfParent();
                }
            }
        }
    }

    /**
     * Returns a new bitmap 16 pixels larger in each dimension. A black, blurred copy of src's
     * alpha is drawn at the origin, and src is drawn over it offset by 8 pixels. Example: a 100x60
     * src gives a 116x76 result and sets mAspectRatio to 76/116, about 0.655. Because the sizing
     * methods read mAspectRatio, this must run before them. src must be non-null.
     */
    public Bitmap createShadowedBitmap(final Bitmap src) {
        final Bitmap dest = Bitmap.createBitmap(src.getWidth() + 16, src.getHeight() + 16, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(dest);
        // Clears the new bitmap to fully transparent, so only the shadow and source show.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        final Bitmap shadow = src.extractAlpha(new Paint() {{
            setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        }}, new int[2]);
        canvas.drawBitmap(shadow, 0, 0, new Paint() {{
            setColor(Color.BLACK);
        }});
        // The temporary alpha bitmap is released once drawn; only dest is kept.
        shadow.recycle();
        canvas.drawBitmap(src, 8, 8, null);
        mAspectRatio = (double) dest.getHeight() / (double) dest.getWidth();
        return dest;
    }

    /**
     * Ignored in tablet landscape. Otherwise it switches between half and full size, logs the
     * matching event, and collapses the bottom sheet. mPendingLayout is cleared so route updates
     * no longer override the user's choice.
     */
    @Override
    public void onClick(View view) {
        // タブレット横ではクリックしない
        if (this.isTabletLandscape()) {
            return;
        }

        mPendingLayout = false;
        if (sExpanded) {
            this.shrinkToHalfParent();
            sendHighwayImpression();
        } else {
            this.expandToParent();
            sendMapImpression();
        }
        NaviFragments.setBottomSheetState(false);
    }

    /**
     * Runs on every layout pass, including passes caused by this view's own requestLayout calls.
     * With an unchanged icon and state, updateIllustration requests no further layout.
     */
    @Override
    public void onGlobalLayout() {
        if (getMainActivity() != null) {
            this.updateIllustration(NaviStateHub.getInstance().getRouteResult());
        }
    }

    /**
     * Route status notifications carry the snapshot in an ObjectObservable; notifications from
     * other Observable types are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof ObjectObservable) {
            this.updateIllustration(((ObjectObservable) o).getValue());
        }
    }

    // タッチイベントは消費しない
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
