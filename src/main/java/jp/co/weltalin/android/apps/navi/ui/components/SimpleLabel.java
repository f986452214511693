/*
 * Wraps one inflated TextView. XML attributes are read into fields in the constructor, and
 * updateTextView applies text, colour, lines, typography and ellipsis once inflation finishes,
 * then again after each setter. An optional custom view, or a chip given later, is appended after
 * a fixed spacer. Callers reach the inner TextView through getLineCount and
 * getTextViewTreeObserver.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

/**
 * シンプルラベルコンポーネント
 * 内部にテキストを持つ
 * 複数のカスタム属性を持つ
 */
public class SimpleLabel extends LinearLayout {
    // テキスト
    private String text;

    // フォント色の指定(未指定の場合設定より継承する)
    private int textColor;

    // 行数
    private int lines;

    // 文字サイズ・フォント色のスタイル
    private int typographyId;

    /**
     * 0 means no ellipsis, 1 an ellipsis at the end, and 2 one in the middle; any other value
     * takes the no-ellipsis branch.
     */
    private int ellipsisMode;

    /**
     * −1 means there is no custom view to append.
     */
    private int customViewId;

    private Context context;

    /**
     * A width in pixels, used only by ellipsis modes 1 and 2 and only when above 0.
     */
    private int maxWidth;

    /**
     * Values read here are first applied in onFinishInflate, after the inflater has built this
     * view.
     */
    public SimpleLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        inflateLayout();
    }

    private void readAttributes(AttributeSet attrs)
    {
        // No default style is passed, so only attributes from the XML tag or its style attribute
        // are seen.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleLabel, 0, 0);
        try {
            // 3点リーダの定義
            ellipsisMode = a.getInt(5, 0);
            customViewId = a.getResourceId(6, -1);
            maxWidth = a.getDimensionPixelSize(4, 0);
            text = a.getString(2);

            // 文字サイズ・フォント色のスタイルを指定した場合
            typographyId = a.getResourceId(3, -1);

            // 折り返す行数を指定
            lines = a.getInt(1, 1);

            // フォント色を指定した場合
            textColor = a.getColor(0, -9999);
        }
        finally
        {
            a.recycle();
        }
    }

    private void inflateLayout() {
        LayoutInflater l = LayoutInflater.from(context);
        // Inflated straight into this LinearLayout, so findViewById below finds the text view
        // among its children.
        l.inflate(2131493230, this);
    }

    /**
     * The view is inflated with a null parent, so its own XML layout params are dropped;
     * WRAP_CONTENT centred params are given here instead.
     */
    private void addCustomView(){
        if(customViewId != -1) {
            Space space = new Space(context);
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams((int) getResources().getDimension(2131166836), LinearLayout.LayoutParams.MATCH_PARENT);
            space.setLayoutParams(spaceParams);

            LayoutInflater l = LayoutInflater.from(context);
            View v = l.inflate(customViewId, null);

            LinearLayout.LayoutParams chipParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            chipParam.gravity = Gravity.CENTER;

            this.addView(space);
            this.addView(v, chipParam);
        }
    }

    /***
     *
     * View要素に各プロパティをセット
     * 3点リーダの設定
     *
     */
    private void updateTextView() {
        // Every setter runs this, so all stored fields are applied again each time; setText, for
        // example, also re-applies lines and ellipsis.
        TextView textview = (TextView) findViewById(R.id.simple_label_text);
        textview.setText(this.text);
        if (textColor != -9999) {
            textview.setTextColor(textColor);
        }

        // A lines value of 1 turns on single-line mode; any other value, such as SimpleDialog's
        // −1, turns it off.
        textview.setLines(this.lines);
        textview.setMaxLines(this.lines);
        textview.setSingleLine(this.lines == 1);

        if (this.typographyId != -1) {
            // Applied after the colour, so a typography style that carries a colour overrides
            // textColor.
            textview.setTextAppearance(context, this.typographyId);
        }
        switch (ellipsisMode) {
            //ラベルの右端に3点リーダのスタイル
            case 1:
                //maxWidth指定がある場合追加
                if(maxWidth > 0) textview.setWidth(maxWidth);

                textview.setEllipsize(TextUtils.TruncateAt.END);
                break;
            //ラベルの真ん中に3点リーダのスタイル
            case 2:
                //maxWidth指定がある場合追加
                if(maxWidth > 0) textview.setWidth(maxWidth);

                textview.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            //ラベルの右端に3点リーダ無しのスタイル
            default:
                // Mode 0 replaces the TextView's layout params with WRAP_CONTENT in both
                // directions.
                textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                break;
        }
    }

    /**
     * セットエリプシスモード
     * 外部から幅指定して3点リーダを使う場合用
     *
     * @param setEllipsis 0:3点リーダ無し/1:端/2:真ん中
     * @param id 指定幅のid
     */
    public void setEllipsisAndWidth(int setEllipsis, int id) {
        ellipsisMode = setEllipsis;
        int comp = getResources().getDimensionPixelSize(2131165761);

        // maxWidth is the given dimension less twice the comp dimension, e.g. 300 px and 16 px
        // give 268 px. Mode 0 keeps the previous maxWidth unused.
        if(ellipsisMode == 1 || ellipsisMode == 2 ) {
            maxWidth = getResources().getDimensionPixelSize(id) - (comp * 2);
        }

        updateTextView();
    }

    /* getters */

    /**
     * 内部のテキストviewの行数を取得
     * @return 行数
     */
    public int getLineCount(){
        TextView textview = (TextView) findViewById(R.id.simple_label_text);
        // TextView reports 0 lines before it has been laid out, so callers read this after layout,
        // as SimpleDialog's listeners do.
        return textview.getLineCount();
    }

    /**
     * 内部のテキストを取得
     * @return テキスト
     */
    public String getText(){
        return this.text;
    }

    /**
     * 内部のテキストviewのViewTreeObserverを取得
     * @return テキストviewのViewTreeObserver
     */
    public ViewTreeObserver getTextViewTreeObserver(){
        TextView textview = (TextView) findViewById(R.id.simple_label_text);
        return textview.getViewTreeObserver();
    }

    /**
     * addCustomView is called only here, so the XML custom view is added once per inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateTextView();
        addCustomView();
    }

    /* setters */

    public void setChip(SimpleChip chip) {
        // Each call appends another spacer and chip; nothing here removes earlier ones.
        Space space = new Space(context);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams((int) getResources().getDimension(2131166836), LinearLayout.LayoutParams.MATCH_PARENT);
        space.setLayoutParams(spaceParams);
        LinearLayout.LayoutParams chip_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        chip_param.gravity = Gravity.CENTER;
        this.addView(space);
        this.addView(chip, chip_param);
    }

    /**
     * テキスト変更時に呼ぶ
     * @param text セットするテキスト
     */
    public void setText(String text) {
        this.text = text;
        updateTextView();
    }

    /**
     * 色を変更
     * @param colorResource 色のリソースId
     */
    public void setTextColor(int colorResource) {
        // Takes a theme attribute and resolves it to a colour resource, unlike the ColorStateList
        // overload.
        this.textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(colorResource, context));
        updateTextView();
    }

    /**
     * 外部からの行数の変更
     * @param lines 行指定
     */
    public void setTextLines(int lines) {
        this.lines = lines;
        updateTextView();
    }

    /**
     * 文字サイズが変更し場合
     * @param resource textAppearance
     */
    public void setTypography(int resource) {
        this.typographyId = resource;
        updateTextView();
    }

    /**
     * colorStateList対応（複数状態の色の切替時に使う）
     * @param textViewColorStateList
     */
    public void setTextColor(ColorStateList textViewColorStateList) {
        // Sets the TextView directly without storing the value, so the next updateTextView from
        // any setter overwrites it whenever textColor holds a colour.
        TextView textview = (TextView) findViewById(R.id.simple_label_text);
        textview.setTextColor(textViewColorStateList);
    }
}
