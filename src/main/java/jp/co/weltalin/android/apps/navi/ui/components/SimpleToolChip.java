/*
 * Draws a rounded chip with a label, an optional clickable icon on the left and four pointer
 * images, of which setLegDirections shows one at a time. The constructor inflates the layout,
 * turns the left and right pointer images by 270 and 90 degrees, and applies XML attributes in a
 * fixed order ending with setPatterns, so a preset overrides the individual attributes.
 * setTextLines and setImageResource both feed updateLayoutParams, which picks a wrap-content or a
 * fixed frame height from the line count and the image. setColors tints the chip background and
 * every pointer with the same color.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.weltalin.android.apps.navi.R;

public class SimpleToolChip extends LinearLayout {

    private Context context;

    private View layout;

    private SimpleLabel label;

    private ClickableIcon leftIcon;

    private ImageView legIconStraight;

    private ImageView legIconLeft;

    private ImageView legIconRight;

    private ImageView legIconBack;

    private GradientDrawable background;

    private int imageResource;

    private int textLines;

    // region constructor

    /**
     * Constructor.
     *
     * @param context
     * @param attrs
     */
    public SimpleToolChip(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a non-null root attaches the layout to this chip and returns that root,
        // so layout refers to the chip itself.
        this.layout = inflater.inflate(2131493237, this);
        this.label = (SimpleLabel) layout.findViewById(R.id.label);
        this.leftIcon = (ClickableIcon) layout.findViewById(R.id.item_container);
        this.legIconStraight = (ImageView) layout.findViewById(R.id.leg_straight);
        this.legIconLeft = (ImageView) layout.findViewById(R.id.leg_left);
        this.legIconRight = (ImageView) layout.findViewById(R.id.leg_right);
        this.legIconBack = (ImageView) layout.findViewById(R.id.leg_back);
        this.legIconLeft.setRotation(270);
        this.legIconRight.setRotation(90);
        this.background = new GradientDrawable();
        this.background.setShape(GradientDrawable.RECTANGLE);
        this.background.setCornerRadius(getResources().getDimensionPixelSize(2131165364));

        View forBackground = layout.findViewById(R.id.frame_container);
        forBackground.setBackground(this.background);


        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.SimpleToolChip);

        try {

            // Order matters here. setTextLines runs while imageResource is still its default 0,
            // which counts as an image in updateLayoutParams, so the frame height is settled only
            // once setImageResource has run.
            setTypography(a.getInteger(7, 0));
            setTextLines(a.getInteger(0, 1));
            setLabelText(a.getString(5));
            setImageResource(a.getResourceId(3, -1));
            setLegDirections(a.getInteger(1, 0));
            setLegPositions(a.getInteger(2, 0));
            setColors(a.getInteger(4, 0));
            // The pattern defaults to -1, which changes nothing. Pattern 0 replaces the
            // directions, positions, colors and typography set just above.
            setPatterns(a.getInteger(6, -1));

        } finally {
            a.recycle();
        }
    }

    // endregion

    private void updateLayoutParams(){
        LinearLayout.LayoutParams params;

        // Example: one text line with no image (imageResource -1) gives the fixed dimension
        // height. Two lines, or any image, make the frame wrap its content.
        if (this.textLines > 1 || this.imageResource != -1){

            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int)getResources().getDimension(2131166086));
        }

        // The params are applied to the frame that carries the rounded background, not to the chip
        // as a whole.
        layout.findViewById(R.id.frame_container).setLayoutParams(params);
    }

    // region public accessor methods

    public String getLabelText(){

        return this.label.getText();
    }

    public void setColors(int pattern) {

        int textColor = R.attr.uikit_attr_03ce;
        int iconColor = 3;
        int toolBackground = R.attr.uikit_attr_04a2;

        // Patterns 0 to 4 select a text color attribute, an icon color code and a background
        // attribute. Any other value returns without touching the views.
        switch (pattern) {
            case 0:
                textColor = R.attr.uikit_attr_03cd;
                iconColor = 0;
                toolBackground = R.attr.uikit_attr_0407;
                break;
            case 1:
                textColor = R.attr.uikit_attr_03ce;
                iconColor = 1;
                toolBackground = R.attr.uikit_attr_042d;
                break;
            case 2:
                textColor = R.attr.uikit_attr_042d;
                iconColor = 3;
                toolBackground = R.attr.uikit_attr_04a2;
                break;
            case 3:
                textColor = R.attr.uikit_attr_03d0;
                iconColor = 2;
                toolBackground = R.attr.uikit_attr_04a2;
                break;
            case 4:
                textColor = R.attr.uikit_attr_03ce;
                iconColor = 1;
                toolBackground = R.attr.uikit_attr_042e;
                break;
            default:
                return;
        }

        this.label.setTextColor(textColor);
        this.leftIcon.setColors(iconColor);
        this.background.setColor(getResources().getColor(ThemeUtils.resolveThemeAttr(toolBackground, this.context)));

        // All four pointer images get the chip's background color, so the visible pointer matches
        // the chip fill whichever direction is shown.
        this.legIconStraight.setColorFilter(getResources().getColor(ThemeUtils.resolveThemeAttr(toolBackground, this.context)));
        this.legIconLeft.setColorFilter(getResources().getColor(ThemeUtils.resolveThemeAttr(toolBackground, this.context)));
        this.legIconRight.setColorFilter(getResources().getColor(ThemeUtils.resolveThemeAttr(toolBackground, this.context)));
        this.legIconBack.setColorFilter(getResources().getColor(ThemeUtils.resolveThemeAttr(toolBackground, this.context)));
    }

    public void setImageResource(int source){

        // The value is stored before updateLayoutParams runs, because that method reads
        // imageResource to choose the frame height.
        this.imageResource = source;
        updateLayoutParams();

        // -1 means no image: the left icon is removed from the layout with GONE rather than kept
        // as empty space.
        if(source == -1) {

            this.leftIcon.setVisibility(GONE);

        } else {
            this.leftIcon.setVisibility(VISIBLE);
            this.leftIcon.setImageResource(source);
        }
    }

    public void setLabelText(String text){

        this.label.setText(text);
    }

    /**
     * Pattern 0 : Straight
     * Pattern 1 : Left
     * Pattern 2 : Right
     * Pattern 3 : Back
     *
     * @param pattern
     */
    public void setLegDirections(int pattern){

        // Each of patterns 0 to 3 makes exactly one pointer visible and removes the other three.
        // Other values leave visibility as it was.
        switch (pattern) {
            case 0:
                this.legIconStraight.setVisibility(VISIBLE);
                this.legIconLeft.setVisibility(GONE);
                this.legIconRight.setVisibility(GONE);
                this.legIconBack.setVisibility(GONE);
                break;
            case 1:
                this.legIconStraight.setVisibility(GONE);
                this.legIconLeft.setVisibility(VISIBLE);
                this.legIconRight.setVisibility(GONE);
                this.legIconBack.setVisibility(GONE);
                break;
            case 2:
                this.legIconStraight.setVisibility(GONE);
                this.legIconLeft.setVisibility(GONE);
                this.legIconRight.setVisibility(VISIBLE);
                this.legIconBack.setVisibility(GONE);
                break;
            case 3:
                this.legIconStraight.setVisibility(GONE);
                this.legIconLeft.setVisibility(GONE);
                this.legIconRight.setVisibility(GONE);
                this.legIconBack.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setLegPositions(int pattern){

        // Only the straight and back pointers are repositioned here; the left and right pointers
        // keep their XML placement.
        RelativeLayout.LayoutParams paramsStraight =
                (RelativeLayout.LayoutParams) this.legIconStraight.getLayoutParams();
        RelativeLayout.LayoutParams paramsBack =
                (RelativeLayout.LayoutParams) this.legIconBack.getLayoutParams();

        // RelativeLayout rules accumulate on the params, so each branch first removes the rules
        // the other branches add. Otherwise a centered pointer could also keep a LEFT_OF or
        // RIGHT_OF anchor. Pattern 0 centers both pointers, 1 anchors them to the right of given
        // views and 2 to the left; other values return with the params untouched.
        switch (pattern) {
            case 0:
                paramsStraight.removeRule(RelativeLayout.LEFT_OF);
                paramsStraight.removeRule(RelativeLayout.RIGHT_OF);
                paramsStraight.addRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsBack.removeRule(RelativeLayout.LEFT_OF);
                paramsBack.removeRule(RelativeLayout.RIGHT_OF);
                paramsBack.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 1:
                paramsStraight.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsStraight.removeRule(RelativeLayout.LEFT_OF);
                paramsStraight.addRule(RelativeLayout.RIGHT_OF, 2131298010);
                paramsBack.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsBack.removeRule(RelativeLayout.LEFT_OF);
                paramsBack.addRule(RelativeLayout.RIGHT_OF, 2131297987);
                break;
            case 2:
                paramsStraight.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsStraight.removeRule(RelativeLayout.RIGHT_OF);
                paramsStraight.addRule(RelativeLayout.LEFT_OF, 2131298014);
                paramsBack.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsBack.removeRule(RelativeLayout.RIGHT_OF);
                paramsBack.addRule(RelativeLayout.LEFT_OF, 2131297990);
                break;
            default:
                return;
        }

        // Setting the params again makes the changed rules take effect in the next layout pass.
        this.legIconStraight.setLayoutParams(paramsStraight);
        this.legIconBack.setLayoutParams(paramsBack);

    }

    public void setOnLayoutClickListener(OnClickListener listener) {

        // Since layout is the chip itself, this listener receives clicks on the chip that a
        // clickable child does not take first.
        this.layout.setOnClickListener(listener);
    }

    public void setOnLeftClickListener(OnClickListener listener){

        this.leftIcon.setOnClickListener(listener);
    }

    /**
     * Default patterns.
     *
     * @param pattern
     */
    public void setPatterns(int pattern){
        // Pattern 0 is the only preset: a straight, centered pointer, color set 1 and typography
        // 1. Any other value leaves the chip unchanged.
        switch(pattern){
            case 0:
                setLegDirections(0);
                setLegPositions(0);
                setColors(1);
                setTypography(1);
            default:
                break;
        }
    }

    public void setTextLines(int lines) {
        // The count is recorded first so updateLayoutParams sees it. More than one line lets the
        // frame grow with its text.
        this.textLines = lines;
        updateLayoutParams();

        this.label.setTextLines(lines);
    }

    public void setTypography(int pattern){

        // Patterns 0 and 1 choose between two label styles; other values keep the current style.
        switch (pattern) {
            case 0:
                this.label.setTypography(2131821804);
                break;
            case 1:
                this.label.setTypography(2131821803);
                break;
            default:
                break;
        }
    }

    // endregion public methods
}
