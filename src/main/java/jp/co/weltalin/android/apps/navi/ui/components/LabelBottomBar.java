/*
 * Bottom bar that shows a single IconLabel and animates when shown or hidden. The constructor
 * calls setPattern before setIcon and setText because setPattern fills the typography and color
 * fields those two read. Until then iconColor is -1, and setIcon would hide the label.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import jp.co.weltalin.android.apps.navi.R;

public class LabelBottomBar extends LinearLayout {
    private IconLabel iconLabel;
    private Context context;

    int typography = -1;
    int iconColor = -1;
    int textColor = -1;

    public LabelBottomBar(Context context, AttributeSet attrs){
        super(context,attrs);

        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(2131493029,this,true);
        iconLabel = (IconLabel) rootView.findViewById(R.id.iconlabel);

        final TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.LabelBottomBar);
        try {
            setPattern(a.getInt(1, -1));
            setIcon(a.getResourceId(0, -1));
            setText(a.getString(2));
        } finally {
            a.recycle();
        }
    }

    /**
     * The pattern argument is ignored. The background comes from a theme attribute. textColor and
     * iconColor hold the theme attribute id itself, and that id is handed unchanged to IconLabel.
     */
    private void setColors(int pattern) {
        int backgroundRes = R.attr.uikit_attr_04a2;

        int background = getResources().getColor(ThemeUtils.resolveThemeAttr(backgroundRes, context));
        textColor = iconColor = R.attr.uikit_attr_042d;
        setBackgroundColor(background);
    }

    /**
     * The view becomes GONE at once, while the animation plays.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.uikit_anim_000c);
        startAnimation(animation);
        this.setVisibility(GONE);
    }

    public void show() {
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.uikit_anim_000d);
        startAnimation(animation);
        this.setVisibility(VISIBLE);
    }

    /**
     * An icon of -1, for example a missing attribute, or an unset color hides the whole label,
     * text included.
     */
    public void setIcon(int iconRes){
        if(iconLabel != null){
            if(iconRes != -1 && iconColor != -1){
                iconLabel.setIconImage(iconRes);
                iconLabel.setIconColor(iconColor);
            }else{
                iconLabel.setVisibility(GONE);
            }
        }
    }

    public void setPattern(int pattern){
        // 引数に関わらず共通のパターンを使う
        setTypography(0);
        setColors(0);
    }

    /**
     * Null or empty text leaves the earlier text and styling in place.
     */
    public void setText(String text){
        if(iconLabel != null && text != null && !text.isEmpty()){
            iconLabel.setTextColor(textColor);
            iconLabel.setTypography(typography);
            iconLabel.setText(text);
        }
    }

    /**
     * Every argument gives the same text style.
     */
    public void setTypography(int pattern){
            typography = 2131821723;
    }
}
