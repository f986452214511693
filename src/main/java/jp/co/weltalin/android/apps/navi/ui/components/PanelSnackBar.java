/*
 * Snackbar-style panel with a label, optional bold text, an optional icon and two text buttons on
 * a rounded background. The constructor keeps the background drawable in a field so setColors can
 * recolor it later, and then applies the XML attributes. setHideTimer schedules an automatic hide
 * on a java.util.Timer thread and passes the work to the UI thread through the activity. hideTimer
 * is shared between cancelHideTimer and the timer callbacks, and only the most recent timer may
 * hide the panel.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import app.ui.SnackBarShownEvent;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

public class PanelSnackBar extends LinearLayout {
    private RelativeLayout iconContainer;
    private SimpleLabel labelView;
    private TextView boldTextView;
    private ClickableLabel leftButton;
    private ClickableLabel rightButton;
    private GradientDrawable background;
    private Context context;
    private Timer hideTimer;

    /**
     * The delay is static, so it is shared by all instances.
     */
    private static int hideDelayMillis = 5500;

    public PanelSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(2131493156, this);
        labelView = (SimpleLabel) rootView.findViewById(R.id.labelview);
        boldTextView = (TextView) rootView.findViewById(R.id.label);
        iconContainer = (RelativeLayout) rootView.findViewById(R.id.icon_container);
        leftButton = (ClickableLabel) rootView.findViewById(R.id.button_confirm);
        rightButton = (ClickableLabel) rootView.findViewById(R.id.button_cancel);

        // The drawable is kept in a field because setColors changes its color after construction.
        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(getResources().getDimensionPixelSize(2131165364));
        View containerView = rootView.findViewById(2131297307);
        containerView.setBackground(background);

        // Colors come last. The pattern defaults to 0, and an index outside 0 to 2 changes no
        // colors.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelSnackBar);
        try {
            setTextLines(a.getInteger(0, 1));
            setLabelText(a.getString(2));
            setLeftButtonText(a.getString(3));
            setRightButtonText(a.getString(4));
            setColors(a.getInteger(1, 0));
        } finally {
            a.recycle();
        }
    }

    /**
     * Cancelling stops a task that has not run yet. If the task has already posted hideAndClear,
     * that callback sees the field no longer matches its timer and does nothing.
     */
    public void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            this.hideTimer = null;
        }
    }

    /**
     * Each hide posts SnackBarShownEvent to the default EventBus, whether or not the panel was
     * visible.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.uikit_anim_0024);
        startAnimation(animation);
        this.setVisibility(GONE);
        EventBus.getDefault().post(new SnackBarShownEvent());
    }

    /**
     * Showing neither posts an event nor starts the hide timer.
     */
    public void show() {
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.uikit_anim_0025);
        startAnimation(animation);
        this.setVisibility(VISIBLE);
    }

    /**
     * Null hides the bold text; an empty string keeps it visible with no text.
     */
    public void setBoldText(String text) {
        if (text == null) {
            boldTextView.setVisibility(View.GONE);
        } else {
            boldTextView.setVisibility(View.VISIBLE);
            boldTextView.setText(text);
        }
    }

    /**
     * ボタンカラーを変更する
     */
    public void setButtonColor(int mode) {
        // The same mode is given to both buttons and replaces the per-pattern modes from setColors
        // until setColors runs again.
        leftButton.setColor(mode);
        rightButton.setColor(mode);
    }

    /**
     * パターンは0に~2まで色のパターンがある
     */
    public void setColors(int patternIndex) {
        int backgroundRes;
        int labelBoldRes;
        int labelRes;
        int clickableLabelModeLeft;
        int clickableLabelModeRight;

        // Pattern 1 is the only one that gives the buttons different modes (left 3, right 1).
        // Patterns 0 and 2 use 4 and 5 for both buttons. Any other index returns before anything
        // changes.
        switch (patternIndex) {
            case 0:
                backgroundRes = R.attr.uikit_attr_0407;
                labelRes = R.attr.uikit_attr_03cd;
                labelBoldRes = R.attr.uikit_attr_03cd;
                clickableLabelModeLeft = 4;
                clickableLabelModeRight = 4;
                break;
            case 1:
                backgroundRes = R.attr.uikit_attr_04a2;
                labelRes = R.attr.uikit_attr_03d0;
                labelBoldRes = R.attr.uikit_attr_03d0;
                clickableLabelModeLeft = 3;
                clickableLabelModeRight = 1;
                break;
            case 2:
                backgroundRes = R.attr.uikit_attr_042e;
                labelRes = R.attr.uikit_attr_03ce;
                labelBoldRes = R.attr.uikit_attr_03ce;
                clickableLabelModeLeft = 5;
                clickableLabelModeRight = 5;
                break;
            default:
                return;
        }

        // SimpleLabel receives the theme attribute id itself. The bold TextView needs the color
        // resolved through the theme.
        labelView.setTextColor(labelRes);
        boldTextView.setTextColor(getResources().getColor(ThemeUtils.resolveThemeAttr(labelBoldRes, context)));
        leftButton.setColor(clickableLabelModeLeft);
        rightButton.setColor(clickableLabelModeRight);
        background.setColor(getResources().getColor(ThemeUtils.resolveThemeAttr(backgroundRes, context)));
    }

    /**
     * hideDelayMillis (5500ms) の期間後に自身を非表示にする<br/>
     *
     * タイマー停止後には再開しない。
     *
     * @param activity タイマー実行後のUI処理を実行するActivity
     */
    public void setHideTimer(final MainActivity activity){
        // Any earlier pending hide is cancelled first, so at most one timer is tracked.
        cancelHideTimer();
        // This local is captured by the task so the callback can check whether it is still the
        // current timer.
        final Timer timer = new Timer();
        hideTimer = timer;
        hideTimer.schedule(new TimerTask() {
            private void hideAndClear() {
                // cancelHideTimer or a newer timer may have replaced the field by the time this
                // posted runnable runs; then nothing is done. Cancelling here ends the timer thread
                // after its single run.
                if (hideTimer != timer) {
                    return;
                }
                hideTimer.cancel();
                hide();
                hideTimer = null;
            }

            @Override
            public void run() {
                // run executes on the Timer's own thread, and view changes must be made on the UI
                // thread, so the hide is posted through the activity.
                activity.runOnUiThread(() -> hideAndClear());
            }
        }, hideDelayMillis);


    }

    public void setIcon(View icon) {
        // Null hides the container but keeps earlier icons. Each non-null call replaces any
        // earlier icon in the container.
        if (icon == null) {
            iconContainer.setVisibility(View.GONE);
        } else {
            iconContainer.setVisibility(View.VISIBLE);
            iconContainer.removeAllViews();
            iconContainer.addView(icon);
        }
    }

    public void setLabelText(String text) {
        labelView.setText(text);
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    /**
     * The number of lines is passed on to SimpleLabel unchanged; the constructor uses 1 when the
     * attribute is absent.
     */
    public void setTextLines(int numLines) {
        labelView.setTextLines(numLines);
    }
}
