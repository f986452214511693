/*
 * Header bar built from XML attributes: a title label with optional left and right icon buttons
 * over a themed background. The constructor reads the attributes into fields first and only then
 * inflates the layout, because initViews and its update methods read those fields. The icon
 * setters store the new resource and refresh their button, where -1 hides it.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.weltalin.android.apps.navi.R;

public class TitleSubHeader extends LinearLayout {

    private RelativeLayout headerLayout;
    private SimpleLabel titleLabel;
    private IconButton leftButton;
    private IconButton rightButton;
    private Context context;

    private String titleText;
    private int leftIcon;
    private int rightIcon;
    private int backgroundMode;

    public TitleSubHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {

        // Index 3 is the background mode (default 0) and index 2 the title (null when absent).
        // Index 1 is the right icon and index 0 the left icon, both -1 when absent.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TitleSubHeader, 0, 0);

        try {
            backgroundMode = a.getInt(3, 0);
            titleText = a.getString(2);
            rightIcon = a.getResourceId(1, -1);
            leftIcon = a.getResourceId(0, -1);
        } finally {
            a.recycle();
        }
    }

    private void initViews() {

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(2131493261, this);
        headerLayout = (RelativeLayout) findViewById(2131297202);
        titleLabel = (SimpleLabel) findViewById(2131297205);
        leftButton = (IconButton) findViewById(2131297203);
        rightButton = (IconButton) findViewById(2131297204);

        // These calls use the views found above, so they must follow the findViewById calls.
        updateTitle();
        applyColors();
        updateRightButton();
        updateLeftButton();
    }

    /**
     * Any non-zero background mode passes the theme color through ThemeUtils.withAlpha with an
     * alpha of 0, while mode 0 uses the color as resolved. Both branches give the buttons color 7.
     */
    private void applyColors() {
        int colorId;
        if (backgroundMode != 0) {
            int alpha0 = 0;
            colorId = ThemeUtils.withAlpha(getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_04a2, context)), alpha0);
            setRightButtonColor(7);
            setLeftButtonColor(7);

        } else {

            colorId = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_04a2, context));
            setRightButtonColor(7);
            setLeftButtonColor(7);
        }
        headerLayout.setBackgroundColor(colorId);

        titleLabel.setTextColor(R.attr.uikit_attr_03d0);
    }


    /**
     * -1 hides the button with GONE, so it takes no space; any other value is set as its icon and
     * the button is shown.
     */
    private void updateLeftButton() {
        if (leftIcon != -1) {
            leftButton.setVisibility(VISIBLE);
            leftButton.setIconImageDrawable(leftIcon);
        } else {
            leftButton.setVisibility(GONE);
        }
    }

    private void updateRightButton() {
        if (rightIcon != -1) {
            rightButton.setVisibility(VISIBLE);
            rightButton.setIconImageDrawable(rightIcon);
        } else {
            rightButton.setVisibility(GONE);
        }
    }

    private void updateTitle() {
        titleLabel.setText(titleText);
    }

    /**
     * The listener setters act on views that initViews has already found, which the constructor
     * guarantees before any caller can reach them.
     */
    public void setLeftButtonClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setLeftButtonColor(int color) {
        leftButton.setColor(color);
    }

    /**
     * Passing -1 hides the button.
     */
    public void setLeftButtonIcon(int iconId) {
        this.leftIcon = iconId;
        updateLeftButton();
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setRightButtonColor(int color) {
        rightButton.setColor(color);
    }

    public void setRightButtonIcon(int iconId) {
        this.rightIcon = iconId;
        updateRightButton();
    }

    /**
     * Hides with INVISIBLE, so the button keeps its space, unlike the GONE used when no right icon
     * is set. rightIcon is not changed, so a later setRightButtonIcon shows the button again. A
     * null Boolean throws NullPointerException when unboxed.
     */
    public void setRightButtonVisibility(Boolean visible) {
        if (visible) {
            rightButton.setVisibility(VISIBLE);
        } else {
            rightButton.setVisibility(INVISIBLE);
        }
    }
}
