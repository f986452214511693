/*
 * A caption label with one main text line, any number of sub-lines below it, and optional rows of
 * chips. The constructor reads attributes into fields, and initViews then inflates the layout and
 * applies the main text, sub-lines, text appearance, colors and ellipsizing in that order.
 * Sub-lines must exist before appearance and colors are applied, because those steps loop over
 * subTextViews. The caption is a single string split on '|', and setCaptionText rebuilds the
 * sub-lines at runtime. Every method that styles sub-lines relies on subCount and subTextViews.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.LayoutUtils;

/**
 * キャプションラベル
 */
public class CaptionLabel extends LinearLayout {
    private LinearLayout subContainer;
    private LinearLayout chipContainer;
    private Space chipSpacer;
    private LinearLayout upperChipContainer;

    /**
     * Kept so views can be inflated and created after the constructor returns.
     */
    private Context context;

    private int mainColor;
    private int subColor;
    private TextView mainTextView;
    private ArrayList<TextView> subTextViews;
    private String mainText;
    private String captionText;
    /**
     * Matches the length of the split caption; it stays 0 until a caption is set, which keeps
     * every styling loop off the still-null subTextViews list.
     */
    private int subCount;
    private int captionStyle;
    private int subtitle1Style;
    private int subtitle2Style;
    /**
     * 0 leaves the main TextView's ellipsize as it is; 1 to 4 map to START, MIDDLE, END and
     * MARQUEE in applyEllipsize.
     */
    private int ellipsizeMode = 0;
    private boolean singleLine = false;

    public CaptionLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initViews();
    }

    /**
     * XMLから属性を読み込む
     */
    private void readAttributes(AttributeSet attrs) {
        // Attributes are resolved through the theme with no default style; an absent main text or
        // caption is read as null.
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CaptionLabel, 0, 0);
        try {
            mainText = ta.getString(4);
            captionText = ta.getString(3);
            captionStyle = ta.getInt(5, 0);
            ta.getInt(2, 0);
            ellipsizeMode = ta.getInt(0, 0);
            singleLine = ta.getBoolean(1, false);
        } finally {
            ta.recycle();
        }
    }

    /**
     * ビューを初期化する
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(2131492934, this);
        subContainer = findViewById(2131296614);
        chipContainer= findViewById(2131297310);
        chipSpacer= findViewById(2131297992);
        upperChipContainer= findViewById(2131298166);
        mainTextView = findViewById(2131297371);

        applyMainText();
        createSubViews();
        applyTextAppearance();
        applyColors();
        applyEllipsize();
    }

    /**
     * viewを動的に作成して設置
     */
    private void createSubViews() {
        // A null caption returns early, so existing sub-lines and subCount stay as they were.
        if (captionText == null) {
            return;
        }
        // split with limit 0 drops trailing empty strings: "A|B|" gives two lines, "A||B" keeps an
        // empty middle line, "" gives one empty line, and "||" gives none, which hides
        // subContainer below.
        String[] subtexts = captionText.split("\\|", 0);
        // Old lines and spacers are removed first, so repeated calls replace the sub-lines rather
        // than append to them.
        subContainer.removeAllViews();

        subCount = subtexts.length;
        subTextViews = new ArrayList<>(subCount);
        ArrayList<Space> spaces = new ArrayList<>(subCount);
        for (int i = 0; i < subCount; i++) {
            TextView newView = new TextView(context);
            // Sub-lines are single-line and end-truncated regardless of singleLine and
            // ellipsizeMode, which apply only to the main text.
            newView.setSingleLine(true);
            newView.setEllipsize(TextUtils.TruncateAt.END);
            subTextViews.add(newView);
            Space newSpace = new Space(context);
            newSpace.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)this.getResources().getDimension(2131165764)));
            spaces.add(newSpace);
        }
        if (subCount <= 0) {
            subContainer.setVisibility(GONE);
        } else {
            subContainer.setVisibility(VISIBLE);
            // Each spacer is added before its line, so the container alternates spacer, line,
            // spacer, line.
            for (int i = 0; i < subCount; i++) {
                subTextViews.get(i).setText(subtexts[i]);
                subTextViews.get(i).setGravity(Gravity.START);
                subContainer.addView(spaces.get(i));
                subContainer.addView(subTextViews.get(i));
            }
        }
    }

    /**
     * カラーを適用
     */
    private void applyColors() {
        // Both colors come from the same theme attribute; sub-lines use it with an alpha from an
        // integer resource, the same resource setTextColor divides by 100 for view alpha.
        mainColor = this.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, context));
        subColor = ThemeUtils.withAlpha(
                this.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, context)),
                this.getResources().getInteger(2131361806));
        mainTextView.setTextColor(mainColor);
        for (int i = 0; i < subCount; i++) {
            subTextViews.get(i).setTextColor(subColor);
        }
    }

    /**
     * mainのテキストを変更
     */
    private void applyMainText() {
        mainTextView.setText(mainText);
    }

    private void applyEllipsize() {
        mainTextView.setSingleLine(singleLine);
        // Mode 0 and any value outside 1 to 4 skip setEllipsize, so switching back to 0 keeps
        // whatever truncation was set before.
        switch (ellipsizeMode) {
            case 0:
                break;
            case 1:
                mainTextView.setEllipsize(TextUtils.TruncateAt.START);
                break;
            case 2:
                mainTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case 3:
                mainTextView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 4:
                mainTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                break;
        }
    }

    /**
     * スタイルを適用するメソッド
     */
    private void applyTextAppearance() {
        // Styles are looked up by name at runtime; getIdentifier returns 0 when the app package
        // has no style with that name.
        subtitle1Style = this.getResources().getIdentifier("subtitle_1", "style", context.getPackageName());
        subtitle2Style = this.getResources().getIdentifier("subtitle_2", "style", context.getPackageName());
        mainTextView.setTextAppearance(context, subtitle1Style);
        for (int i = 0; i < subCount; i++) {
            subTextViews.get(i).setTextAppearance(context, subtitle2Style);
        }
    }

    /**
     * PaddingRightを設定
     * @param num インデックス
     */
    public void setSubRightPadding(int num, int padding) {
        // An out-of-range index or a missing caption is ignored. The call resets the left, top and
        // bottom padding to 0.
        if (subTextViews!=null && subTextViews.size()>num && subTextViews.get(num)!=null) {
            subTextViews.get(num).setPadding(0, 0, padding, 0);
        }
    }
    /**
     * setterメソッド
     * @param isSingleLine 1行表示にするかどうか
     * @param ellipsizeMode ellipsize周りのオプション
     */
    public void setTextOptions(boolean isSingleLine, int ellipsizeMode) {
        // Affects only the main text and uses the same 0 to 4 ellipsize codes as the attribute.
        this.ellipsizeMode = ellipsizeMode;
        singleLine = isSingleLine;
        applyEllipsize();
    }

    /**
     * setterメソッド
     * @param text サブテキスト
     */
    public void setCaptionText(String text) {
            // createSubViews only builds plain views, so the style id and color computed during
            // initViews are reapplied here; null keeps the current lines.
            captionText = text;
            createSubViews();
            if (text != null) {
                for (int i = 0; i < subCount; i++) {
                    subTextViews.get(i).setTextAppearance(context, subtitle2Style);
                    subTextViews.get(i).setTextColor(subColor);
                }
            }
    }
    
    /**
     * SimpleChipをセット
     * @param chipList chipに使いたいSimpleChip
     */
    public void setChips(ArrayList<SimpleChip> chipList) {
        // An empty list returns before any visibility change, so chips from an earlier call stay;
        // a null list throws.
        if (chipList.size() <= 0) {
            return;
        }
        chipSpacer.setVisibility(VISIBLE);
        chipContainer.setVisibility(VISIBLE);
        chipContainer.removeAllViews();
        
        for (SimpleChip chip : chipList) {
            Space space = new Space(context);
            space.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(2131166836), LayoutParams.MATCH_PARENT));
            // A chip still attached elsewhere is detached first, because addView rejects a view
            // that already has a parent.
            ViewGroup parent = (ViewGroup) chip.getParent();
            if (parent != null) {
                parent.removeView(chip);
            }
            chipContainer.addView(chip);
            chipContainer.addView(space);
        }
        // Every chip is followed by a fixed-width spacer before LayoutUtils.hideOverflowChips runs
        // over the filled container.
        LayoutUtils.hideOverflowChips(chipContainer);
    }

    /**
     * chipContainerにmarginを追加する
     */
    public void setChipsRightMargin(int marginDp) {
        LayoutUtils.setMarginsDp(chipContainer, 0, 0, marginDp, 0);
    }

    public void setMainColor(int color) {
        mainTextView.setTextColor(color);
    }

    /**
     * setterメソッド
     * @param text メインテキスト
     */
    public void setMainText(String text) {
        mainText = text;
        applyMainText();
    }

    /**
     * PaddingRightを設定
     */
    public void setMainTextRightMargin(int marginDp) {
        // The value goes to setPadding as right padding in pixels, and the other three sides are
        // reset to 0.
        mainTextView.setPadding(0, 0, marginDp, 0);
    }

    /**
     * Changes only the current views; a later setCaptionText reapplies the stored subColor instead
     * of this color.
     */
    public void setSubColor(int color) {
        for (int i = 0; i < subCount; i++) {
            subTextViews.get(i).setTextColor(color);
        }
    }

    /**
     * Sub-lines share the main color list but are dimmed through view alpha, the integer resource
     * divided by 100; a value of 60 gives 0.6.
     */
    public void setTextColor(ColorStateList colorList) {
        mainTextView.setTextColor(colorList);
        for (int i = 0; i < subCount; i++) {
            subTextViews.get(i).setTextColor(colorList);
            subTextViews.get(i).setAlpha(((float)getResources().getInteger(2131361806))/100);

        }
    }

    /**
     * 上部にChipを追加する
     * @param chip 追加するView
     */
    public void setUpperChip(SimpleChip chip) {
        // Unlike setChips, this appends without clearing or detaching, and puts the spacer before
        // the chip.
        Space space = new Space(context);
        space.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(2131166836), LayoutParams.MATCH_PARENT));
        upperChipContainer.addView(space);
        upperChipContainer.addView(chip);
    }
}
