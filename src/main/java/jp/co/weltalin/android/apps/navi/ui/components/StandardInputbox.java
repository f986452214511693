/*
 * Builds a text field inside a bordered, rounded frame with optional left and right icons; it
 * shows either an editable input or a read-only text line. The constructor first inflates and
 * looks up the views, then applies XML attributes, then the text style, and finally the touch
 * listeners, since each later step uses the views found in the first. setColors turns a color
 * pattern into three mutated copies of one shared shape drawable plus a focus-dependent text color
 * list, and setPatterns bundles an icon choice with a color pattern. The editable flag set by
 * setIsEditable decides which text view is shown and whether touches move focus to the edit field.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.view.ImeInterceptEditText;

/**
 * Text input custom view.
 */
public class StandardInputbox extends LinearLayout {

    private Context context;

    private RelativeLayout frame;

    private LinearLayout container;

    private ImeInterceptEditText editView;

    private TextView textView;

    private SystemIcon leftIcon;

    private ClickableIcon rightIcon;

    private Space iconSpace;

    /**
     * Read by both touch listeners. While it is false, touches never request focus on the edit
     * field.
     */
    private boolean editable = false;

    /**
     * Constructor.
     *
     * @param context
     */
    public StandardInputbox(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initViews();
        // Runs after initViews because every setter it calls writes to the looked-up views.
        readAttributes(attrs);
        applyTextAppearance();
        setupTouchListeners();
    }

    /**
     * Read all attributes in XML.
     *
     * @param attrs
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.StandardInputbox, 0, 0);

        try {
            // Both icon resources default to -1, which means hidden.
            setIcons(
                    a.getResourceId(2, -1),
                    a.getResourceId(3, -1)
            );

            setText(a.getString(5));

            // With the -1 default, setColors uses its default branch. setPatterns then runs and,
            // for pattern 0 or 1, replaces both the icons and the colors set above.
            setColors(a.getInt(0, -1));
            setPatterns(a.getInt(4, -1));
            setIsEditable(a.getBoolean(1, false));

        } finally {
            a.recycle();
        }
    }

    /**
     * Initialize and setup view.
     */
    private void initViews() {
        LayoutInflater.from(this.context).inflate(2131493240, this);

        this.frame = (RelativeLayout) findViewById(R.id.base_container);
        this.container = (LinearLayout) findViewById(R.id.text_container);
        this.leftIcon = (SystemIcon) findViewById(R.id.icon_left);
        this.rightIcon = (ClickableIcon) findViewById(R.id.icon_right);
        this.iconSpace = (Space) findViewById(R.id.icon_left_space);
        this.editView = (ImeInterceptEditText) findViewById(R.id.edit_view);
        this.textView = (TextView) findViewById(R.id.text_view);

    }

    private void setupTouchListeners() {

        // Set touch listeners
        View.OnTouchListener InputTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // ACTION_DOWN always presses the container. When editable, release or cancel
                // clears it and focuses the edit field. When not editable, release or cancel
                // clears it here.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                    StandardInputbox.this.container.setPressed(true);

                } else if (StandardInputbox.this.editable) {

                    if(motionEvent.getAction() == MotionEvent.ACTION_UP ||
                            motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                        StandardInputbox.this.container.setPressed(false);
                        StandardInputbox.this.editView.requestFocus();
                    }
                } else {

                    if(motionEvent.getAction() == MotionEvent.ACTION_UP ||
                            motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                        StandardInputbox.this.container.setPressed(false);
                    }
                }

                // Returning false leaves the event to the view's own handling, so the edit field
                // still places its cursor and click listeners still fire.
                return false;
            }
        };
        View.OnTouchListener ContainerTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Focus moves on release only and only in editable mode; read-only boxes take no
                // action on container touches here.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    if (StandardInputbox.this.editable) {

                        StandardInputbox.this.editView.requestFocus();
                    }
                }

                return false;
            }
        };

        // One listener serves both text views because only one of them is visible at a time.
        this.editView.setOnTouchListener(InputTouchListener);
        this.textView.setOnTouchListener(InputTouchListener);
        this.container.setOnTouchListener(ContainerTouchListener);
    }

    /**
     * Apply text appearance.
     */
    private void applyTextAppearance () {
        int typoId =
                getResources().getIdentifier(
                        "input",
                        "style",
                        this.context.getPackageName());

        this.editView.setTextAppearance(this.context, typoId);
        this.textView.setTextAppearance(this.context, typoId);
    }

    /**
     * Set colors.
     *
     * @param pattern
     */
    private void setColors(int pattern) {

        int backgroundColor;
        int borderColor;
        int textColor;
        int iconColor;
        int iconColorBehavior;
        float iconAlpha;

        // Cases 1 and 2 and the default branch resolve colors from theme attributes, while 98 and
        // 99 use fixed color resources. The border, and in some cases the fill, is the base color
        // with an alpha taken from integer resources. iconColor is a color resource id used for
        // tinting, not a color value, and iconColorBehavior is a code passed on to the right icon.
        switch(pattern){

            case 1:
                iconColorBehavior = 2;
                backgroundColor = ThemeUtils.withAlpha(
                        getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, this.context)),
                        getResources().getInteger(2131361803));
                borderColor = ThemeUtils.withAlpha(
                        getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, this.context)),
                        getResources().getInteger(2131361795));
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, this.context));

                iconColor = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, this.context);

                // The integer resource is read as a percentage: if it held 60, the icon alpha
                // would be 0.6.
                iconAlpha = getResources().getInteger(2131361806) / 100f;
                break;
            case 2:
                iconColorBehavior = 0;
                backgroundColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_0407, this.context));
                borderColor = ThemeUtils.withAlpha(
                        getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03cd, this.context)),
                        getResources().getInteger(2131361795));
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03cd, this.context));

                iconColor = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03cd, this.context);

                iconAlpha = getResources().getInteger(2131361806) / 100f;
                break;
            case 98:
                iconColorBehavior = 97;
                backgroundColor = getResources().getColor(2131099880);
                borderColor = ThemeUtils.withAlpha(
                        getResources().getColor(2131099864),
                        getResources().getInteger(2131361795));
                textColor = getResources().getColor(2131099864);

                iconColor = 2131099864;

                iconAlpha = getResources().getInteger(2131361806) / 100f;
                break;
            case 99:
                iconColorBehavior = 98;
                backgroundColor = getResources().getColor(2131100036);
                borderColor = getResources().getColor(2131100025);
                textColor = getResources().getColor(2131100025);

                iconColor = 2131100025;

                iconAlpha = getResources().getInteger(2131361806) / 100f;
                break;
            default:
                iconColorBehavior = 2;
                backgroundColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_04a2, this.context));
                borderColor = ThemeUtils.withAlpha(
                        getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, this.context)),
                        getResources().getInteger(2131361795));
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, this.context));

                iconColor = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, this.context);

                iconAlpha = getResources().getInteger(2131361806) / 100f;

                break;
        }

        GradientDrawable gradientRect = (GradientDrawable) getResources().getDrawable(2131231899);
        // mutate gives each copy its own state, so setting its color and stroke changes neither
        // the shared resource nor the other two copies.
        GradientDrawable backgroundDrawable = (GradientDrawable) gradientRect.getConstantState().newDrawable().mutate();
        backgroundDrawable.setColor(backgroundColor);
        backgroundDrawable.setStroke((int) (getResources().getDimension(2131165358)), borderColor);

        GradientDrawable normalBoxDrawable = (GradientDrawable) gradientRect.getConstantState().newDrawable().mutate();
        // Color 0 is fully transparent, so the unpressed frame shows only its border.
        normalBoxDrawable.setColor(0);
        normalBoxDrawable.setStroke((int) (getResources().getDimension(2131165358)), borderColor);

        GradientDrawable fallRect = (GradientDrawable) gradientRect.getConstantState().newDrawable().mutate();
        fallRect.setColor(ThemeUtils.withAlpha(textColor,getResources().getInteger(2131361858)));
        fallRect.setStroke((int) (getResources().getDimension(2131165358)), borderColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching entry
        // and the empty state set matches every state. In the reverse order the pressed fill would
        // never show.
        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed}, fallRect);
        stateListDrawable.addState(new int[] {}, normalBoxDrawable);

        int[][] states = new int[][] {
                new int[] { android.R.attr.state_focused},
                new int[] {-android.R.attr.state_focused},
        };

        // Focused text uses the full color. Unfocused text uses the same color with the alpha from
        // the integer resource, so the field looks dimmed until it is focused.
        int[] colors = new int[] {
                textColor,
                ThemeUtils.withAlpha(textColor, getResources().getInteger(2131361806)),
                };

        ColorStateList editTextColor = new ColorStateList(states, colors);

        this.container.setBackground(backgroundDrawable);
        this.frame.setBackground(stateListDrawable);

        // leftIcon takes a color resource id through setTint while rightIcon takes the behavior
        // code. Only the left icon gets the pattern's reduced alpha; the right one is reset to
        // opaque.
        this.leftIcon.setTint(iconColor);
        this.rightIcon.setColors(iconColorBehavior);
        this.leftIcon.setAlpha(iconAlpha);
        this.rightIcon.setAlpha(1);
        // A transparent background replaces the edit field's default background, so only the box
        // drawables show.
        this.editView.setBackgroundColor(0);
        this.editView.setTextColor(editTextColor);
        this.editView.setHintTextColor(ThemeUtils.withAlpha(textColor, getResources().getInteger(2131361806)));
        this.textView.setBackgroundColor(0);
        this.textView.setTextColor(ThemeUtils.withAlpha(textColor, getResources().getInteger(2131361806)));
    }

    /**
     * Icon setting tool.
     * Supports the application of leftIcon and rightIcon at once.
     *
     * @param leftIconResource
     * @param rightIconResource
     */
    public void setIcons(int leftIconResource, int rightIconResource){
        // -1 hides an icon. The left icon and its spacer are shown or hidden together, so no gap
        // is left when the icon is absent.
        if(leftIconResource != -1){
            this.leftIcon.setVisibility(VISIBLE);
            this.iconSpace.setVisibility(VISIBLE);
            this.leftIcon.setImageResource(leftIconResource);
        } else {
            this.leftIcon.setVisibility(GONE);
            this.iconSpace.setVisibility(GONE);
        }

        if(rightIconResource != -1){
            this.rightIcon.setVisibility(VISIBLE);
            this.rightIcon.setImageResource(rightIconResource);
        } else {
            this.rightIcon.setVisibility(GONE);
        }
    }

    public ImeInterceptEditText getEditView(){

        return this.editView;
    }

    public void resetIcons(){

        setIcons(-1, -1);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        // Disabling this layout does not disable its children, so each interactive child is
        // switched here too. The whole box is dimmed by an alpha read as a percentage from an
        // integer resource.
        if (!enable){

            this.editView.setEnabled(false);
            this.textView.setEnabled(false);
            this.rightIcon.setEnabled(false);
            this.container.setEnabled(false);
            this.setAlpha(getResources().getInteger(2131361802) / 100f);
        } else {

            this.editView.setEnabled(true);
            this.textView.setEnabled(true);
            this.rightIcon.setEnabled(true);
            this.container.setEnabled(true);
            this.setAlpha(1);
        }
    }

    public void setIsEditable(boolean isEditable){

        this.editable = isEditable;

        // Exactly one of the two text views is visible: the edit view for input, or the text view
        // for read-only display.
        if(isEditable){

            this.editView.setVisibility(VISIBLE);
            this.textView.setVisibility(GONE);

        } else {

            this.editView.setVisibility(GONE);
            this.textView.setVisibility(VISIBLE);
        }
    }

    /**
     * Set the left icon and hide the right icon.
     *
     * @param resource
     */
    public void setLeftIcon(int resource){

        this.rightIcon.setVisibility(GONE);

        this.iconSpace.setVisibility(VISIBLE);
        this.leftIcon.setVisibility(VISIBLE);
        this.leftIcon.setImageResource(resource);
    }

    public void setLeftIconColor(int color){
        this.leftIcon.setTint(color);
    }

    @Override
    public void setOnClickListener(OnClickListener OnClickListener) {
        // The listener goes to the box, the container and the text view. The edit view does not
        // get it and keeps its own touch handling.
        super.setOnClickListener(OnClickListener);

        this.container.setOnClickListener(OnClickListener);
        this.textView.setOnClickListener(OnClickListener);
    }


    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener OnFocusChangeListener) {

        // Focus changes are reported only for the edit view. super is not called, so the box
        // itself gets no focus listener.
        this.editView.setOnFocusChangeListener(OnFocusChangeListener);
    }

    public void setOnIconClickListener(OnClickListener OnClickListener){

        this.rightIcon.setOnClickListener(OnClickListener);
    }

    public void setOnIconLongClickListener(OnLongClickListener longClickListener){

        this.rightIcon.setOnLongClickListener(longClickListener);
    }

    /**
     * A quick way of setting multiple parameters.
     * Behaviors - Setting Icons, Colors.
     *
     * @param pattern
     */
    public void setPatterns(int pattern) {
        int leftIconResource = -1;
        int rightIconResource = -1;
        // Example: pattern 0 shows both icons and passes color 0, which is not a case in setColors
        // and so uses its default branch. Pattern 1 hides the left icon and uses color case 1.
        int color = 0;

        switch (pattern) {
            case 0:

                leftIconResource = 2131231427;
                rightIconResource = 2131231466;
                color = 0;
                break;
            case 1:

                leftIconResource = -1;
                rightIconResource = 2131231336;
                color = 1;
                break;
            default:
                // Any other pattern returns with icons and colors left as they were.
                return;

        }

        setIcons(leftIconResource, rightIconResource);
        setColors(color);
    }

    public void setRightIcon(int resource){

        // Mirror of setLeftIcon: hides the left icon and its spacer and shows the right icon.
        this.leftIcon.setVisibility(GONE);
        this.iconSpace.setVisibility(GONE);
        this.rightIcon.setVisibility(VISIBLE);
        this.rightIcon.setImageResource(resource);
    }

    public void setRightIconColor(int color){

        this.rightIcon.setColors(color);
    }

    public void setText(String text){

        // One string serves both modes: it is the hint of the edit field and the text of the
        // read-only view.
        this.editView.setHint(text);
        this.textView.setText(text);
    }
}
