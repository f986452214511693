/*
 * Draws a divider line from an inflated layout and insets it by one of four width patterns read
 * from XML. setWidths stores the pattern and recomputes the guideline offset and the padding, and
 * setColor paints the line from a colour resource.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import jp.co.weltalin.android.apps.navi.R;

/**
 * 区切り線コンポーネント
 */
public class SimpleDivider extends ConstraintLayout {
    private View divider;
    private Guideline guideline;

    //  線の表示パターン
    private int widths;

    /**
     * The XML constructor is the only one, so the view is made from layouts. If no pattern
     * attribute is given, it falls back to 0, full width.
     */
    public SimpleDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        View inflate = LayoutInflater
                .from(context)    // Contextのシステムサービスを使って処理
                .inflate(
                        2131492985,
                        this,
                        true);

        divider = inflate.findViewById(R.id.divider);
        guideline = (Guideline) inflate.findViewById(R.id.guideline);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleDivider);
        try
        {
            //  線の表示パターン (0:全幅／1:吹き出し部分除外／2:左アイコン部分除外／3:範囲指定))
            int w = a.getInteger(1, 0);
            setWidths(w);

            // The −1 default means no colour was given, so the layout's own line colour stays.
            int color = a.getResourceId(0, -1);
            if (color != -1) {
                setColor(color);
            }
        }
        finally
        {
            // recycle runs in finally, so the TypedArray is released even if a read throws.
            a.recycle();
        }
    }

    // widthsに設定した値に応じて、線のコンテナのパディングを調整
    private void updateLayout() {
        // Pattern 1 pads the left side, 3 pads both sides by the same dimension, and 2 moves the
        // guideline instead of padding. A value outside 0 to 3 changes nothing and keeps the
        // previous settings.
        switch(widths){
            case 0:
                //  全幅
                guideline.setGuidelineBegin(0);
                setPadding(0, 0, 0, 0);
                break;
            case 1:
                //  吹き出し除外
                guideline.setGuidelineBegin(0);
                setPadding((int) getResources().getDimension(2131165361), 0, 0, 0);
                break;
            case 2:
                //  左アイコン部分除外
                guideline.setGuidelineBegin((int) getResources().getDimension(2131165754));
                setPadding(0, 0, 0, 0);
                break;
            case 3:
                //  範囲指定
                guideline.setGuidelineBegin(0);
                setPadding((int) getResources().getDimension(2131165361), 0, (int) getResources().getDimension(2131165361), 0);
                break;
        }
    }

    public int getWidths(){ return widths;}
    public void setColor(int color) {
        // Takes a colour resource id, not a colour value, since it goes through getColor.
        divider.setBackgroundColor(getResources().getColor(color));
    }
    public void setWidths(int width) {
        // Widthsの値を保存して、レイアウトの幅をアップデートする
        widths = width;
        updateLayout();
    }
}
