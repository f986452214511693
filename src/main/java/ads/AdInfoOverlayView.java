/*
 * A small ad-info badge built in code. It shows an icon in a panel whose bottom-left corner is
 * rounded, with a text label hidden to its left. The first tap slides the label in over 300 ms.
 * After it has shown for 2000 ms it slides back out over 300 ms and is hidden again. A tap while
 * the label is showing passes the opt-out URL, kept as the view's tag, to the BeaconDetector. All
 * of this runs through three animation listeners, and the visibility of expandedLayout is the only
 * state that decides what a tap does.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads.nativead.ImageBundle;

import app.util3.DensityUtil;
import app.util3.ThreadUtil;

public class AdInfoOverlayView extends FrameLayout implements View.OnClickListener {
    /**
     * Receives the tag string on the second tap. It may be null, and then that tap does nothing.
     */
    public BeaconDetector clickListener;
    /**
     * Chosen once at construction. It picks translucent black or white backgrounds, white or black
     * text, and the dark or normal icon bitmap.
     */
    public boolean darkTheme;
    /**
     * The panel around the icon. While the label is out, its background is switched to a square
     * colour so it meets the label; otherwise it has the rounded-corner drawable.
     */
    public LinearLayout backgroundLayout;
    /**
     * The label container. It starts GONE, and onClick reads its visibility to decide between
     * expanding and forwarding the click.
     */
    public LinearLayout expandedLayout;
    public ImageBundle iconBitmapHolder;
    public TextView labelView;
    public ImageView iconView;
    /**
     * Runs at the end of every collapse. Click and focus are turned off while the slide runs, so
     * taps during it are ignored. At the end the label is hidden, the icon panel gets its rounded
     * corner back, and taps are accepted again.
     */
    public android.view.animation.Animation.AnimationListener collapseListener = new android.view.animation.Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            AdInfoOverlayView.this.setFocusable(false);
            AdInfoOverlayView.this.setClickable(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AdInfoOverlayView.this.expandedLayout.setVisibility(View.GONE);
            AdInfoOverlayView.this.backgroundLayout.setBackgroundDrawable(createCornerBackground(AdInfoOverlayView.this));
            AdInfoOverlayView.this.setFocusable(true);
            AdInfoOverlayView.this.setClickable(true);
        }
    };
    /**
     * Set only by onDetachedFromWindow. When its zero-length animation ends, it queues a collapse
     * that finishes in collapseListener, so the view is left with the label hidden.
     */
    public android.view.animation.Animation.AnimationListener detachListener = new android.view.animation.Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // This slides the label right by its own width. The 1 ms duration makes the collapse
            // effectively instant.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            // setAnimation only attaches the animation, and it begins when expandedLayout is next
            // drawn rather than right away.
            translateAnimation.setDuration(1);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setAnimationListener(collapseListener);
            expandedLayout.setAnimation(translateAnimation);
        }
    };
    /**
     * Drives the expanded look and schedules the automatic collapse once the slide-in ends.
     */
    public android.view.animation.Animation.AnimationListener expandListener = new android.view.animation.Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // At the start of the slide-in the icon panel gets a plain square colour and the label
            // takes the rounded drawable, so the two read as one shape with the rounded corner at
            // the label's outer edge. parseColor throws IllegalArgumentException on a bad string,
            // and that is only logged.
            try {
                if (darkTheme) {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#CC000000"));
                } else {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
                }
                expandedLayout.setBackgroundDrawable(createCornerBackground(AdInfoOverlayView.this));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // collapse the label again after it has been shown for a while
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Moves from offset 0 to one full label width to the right, the reverse of the
                    // slide-in in onClick.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                    translateAnimation.setDuration(300);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    translateAnimation.setAnimationListener(collapseListener);
                    expandedLayout.startAnimation(translateAnimation);
                }
            }, 2000);
        }
    };

    /**
     * Uses the light theme.
     */
    public AdInfoOverlayView(Context context, String imarkText, String optoutUrl, BeaconDetector clickListener) {
        this(context, imarkText, optoutUrl, clickListener, false);
    }

    /**
     * The layout is built inside the constructor, so every field the listeners read exists before
     * the view can be clicked or detached.
     */
    public AdInfoOverlayView(Context context, String imarkText, String optoutUrl, BeaconDetector clickListener, boolean darkTheme) {
        super(context);
        this.clickListener = clickListener;
        this.darkTheme = darkTheme;
        buildLayout(context, imarkText, optoutUrl);
    }

    /**
     * Builds this tree: this view, then a horizontal row holding labelWrapper (with expandedLayout
     * and its TextView) followed by backgroundLayout (with the icon). Because the label comes
     * first in the row, it appears to the left of the icon. A blue translucent foreground is drawn
     * only while the view is pressed.
     */
    private void buildLayout(Context context, String imarkText, String optoutUrl) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        try {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#401987E5")));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        setForeground(stateListDrawable);
        setOnClickListener(this);
        // onClick reads this tag back and casts it to String, so the URL passed in here is the
        // value the listener receives.
        setTag(optoutUrl);
        LinearLayout rootRow = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(rootRow, layoutParams);
        LinearLayout labelWrapper = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rootRow.addView(labelWrapper, layoutParams2);
        this.expandedLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        this.expandedLayout.setOrientation(LinearLayout.VERTICAL);
        this.expandedLayout.setVisibility(GONE);
        this.expandedLayout.setPadding(DensityUtil.dpToPx(context, 4), 0, DensityUtil.dpToPx(context, 2), 0);
        this.expandedLayout.setGravity(Gravity.CENTER_VERTICAL);
        labelWrapper.addView(this.expandedLayout, layoutParams3);
        this.labelView = new TextView(context);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        this.expandedLayout.addView(this.labelView, layoutParams4);
        // The size is in dp, so the text does not follow the user's font scale.
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        if (this.darkTheme) {
            this.labelView.setTextColor(Color.WHITE);
        } else {
            this.labelView.setTextColor(Color.BLACK);
        }
        this.labelView.setText(imarkText);
        // A new ImageBundle is made for each view, and it supplies only the icon bitmap chosen by
        // theme below.
        this.iconBitmapHolder = new ImageBundle();
        this.backgroundLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        this.backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        this.backgroundLayout.setGravity(Gravity.CENTER_VERTICAL);
        this.backgroundLayout.setPadding(DensityUtil.dpToPx(context, 2), DensityUtil.dpToPx(context, 1), DensityUtil.dpToPx(context, 2), DensityUtil.dpToPx(context, 1));
        this.backgroundLayout.setBackgroundDrawable(getCornerBackgroundPattern());
        rootRow.addView(this.backgroundLayout, layoutParams5);
        this.iconView = new ImageView(context);
        // One dp size is used for both width and height, so the icon is square.
        int dpToPx = DensityUtil.dpToPx(context, 13);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(dpToPx, dpToPx);
        if (this.darkTheme) {
            this.iconView.setImageBitmap(this.iconBitmapHolder.getImarkDarkImage());
        } else {
            this.iconView.setImageBitmap(this.iconBitmapHolder.getImarkImage());
        }
        this.backgroundLayout.addView(this.iconView, layoutParams6);
    }

    /**
     * Returns a new drawable on each call, so the icon panel and the label never share one
     * instance. The eight radii are x/y pairs for top-left, top-right, bottom-right and
     * bottom-left, so only the bottom-left corner is rounded, by 10 px in each direction.
     */
    private GradientDrawable getCornerBackgroundPattern() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 10.0f, 10.0f});
        try {
            if (this.darkTheme) {
                gradientDrawable.setColor(Color.parseColor("#CC000000"));
            } else {
                gradientDrawable.setColor(Color.parseColor("#CCFFFFFF"));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return gradientDrawable;
    }

    /**
     * Expanding consumes the tap, and the listener is not told. A tap reaches clickListener only
     * while the label is visible and no collapse is running, since collapseListener makes the view
     * unclickable during the slide-out.
     */
    @Override
    public void onClick(View view) {
        if (this.expandedLayout.getVisibility() == GONE) {
            // Starts one label width to the right and ends at its place, so the label appears to
            // come out from behind the icon.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setAnimationListener(expandListener);
            this.expandedLayout.setAnimation(translateAnimation);
            this.expandedLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (this.clickListener != null) {
            this.clickListener.onClick((String) view.getTag());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a visible label needs this. A zero-length animation carrying detachListener leads
        // into the 1 ms collapse, which ends by hiding the label through collapseListener.
        if (this.expandedLayout.getVisibility() == VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
            translateAnimation.setDuration(0);
            translateAnimation.setAnimationListener(this.detachListener);
            this.expandedLayout.setAnimation(translateAnimation);
        }
    }

    /**
     * The static helper lets the anonymous listeners get a fresh corner drawable for the view
     * passed in.
     */
    static GradientDrawable createCornerBackground(AdInfoOverlayView adInfoOverlayView) {
        return adInfoOverlayView.getCornerBackgroundPattern();
    }
}
