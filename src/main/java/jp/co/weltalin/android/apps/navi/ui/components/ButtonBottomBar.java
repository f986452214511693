/*
 * A bottom bar with a left and a right slot, each holding a text-only button and an icon button
 * with a label. The constructor inflates the layout and finds the four buttons. It then reads XML
 * attributes in a fixed order: the preset pattern, then the height, then explicit left and right
 * labels, so each later attribute overrides what the pattern set. setLeftLabel and setRightLabel
 * choose which button of a side is visible by whether a drawable id is given, and setPatterns and
 * setAction2ButtonPattern are presets built on top of them. Click listeners go to both buttons of
 * a side.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.weltalin.android.apps.navi.R;

/**
 * フットメニューの定義クラス
 *
 * <p>属性値による動的変更をする場合はsetで始まるメソッドを利用する</p>
 */
public class ButtonBottomBar extends LinearLayout {

    /**
     * Presets for setAction2ButtonPattern; every constant gives the left side the same text-only
     * label and the right side an icon button with its own icon and text.
     */
    public enum ACTION2_PATTERN {
        ROUTE(0), // 経路
        START(1), // 出発地
        GOAL(2), // 目的地
        VIA(3); // 経由地

        ACTION2_PATTERN(int value) {}
    }

    /**
     * Each side has a text button and an icon button in the layout; the label setters show one of
     * each pair and set the other to GONE.
     */
    private SimpleButton leftTextButton;
    private SimpleButton rightTextButton;
    private IconLabelButton leftIconButton;
    private IconLabelButton rightIconButton;
    /**
     * コンストラクタ
     *
     * @param context レイアウト設定に使う為のコンテキスト
     * @param attrs 属性値読み込みに必要
     */
    public ButtonBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // レイアウトをinflateする
        View view = LayoutInflater.from(context).inflate(2131492932, this);

        // inflate with a non-null root attaches the layout to this bar and returns the bar itself,
        // so these lookups search this view's children.
        leftTextButton = view.findViewById(2131296595);
        rightTextButton = view.findViewById(2131296600);
        leftIconButton = view.findViewById(2131297138);
        rightIconButton = view.findViewById(2131297137);

        // レイアウト(layout.xml)で設定されたattrsを読み込む. 初期設定値
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonBottomBar);
        // Absent attributes fall back to safe defaults: pattern 0 still applies the first preset,
        // but height -1 hits the default case of setHeights, and null labels make the label
        // setters return without changes, so the preset stays as it was.
        try {
            // パターンを読み込み
            setPatterns(ta.getInteger(3, 0));
            // ボタンの高さを読み込み
            setHeights(ta.getInteger(0, -1));
            // 左ボタンラベルを読み込み
            setLeftLabel(ta.getResourceId(1, -1), ta.getString(2));
            // 右ボタンラベルを読み込み リソースID含む
            setRightLabel(ta.getResourceId(4, -1), ta.getString(5));
        } finally {
            // Recycling in finally returns the TypedArray even when one of the setters above
            // throws.
            ta.recycle();
        }
    }

    /**
     * 左ボタンをセット TextOnlyButton と IconButton の表示を自動で切り替え
     * @param resId リソースID, テキストのみの場合は-1を入力
     * @param label ボタンのテキスト
     */
    public void setLeftLabel(int resId, String label) {
        // A null or empty label leaves both buttons untouched, so the side keeps its previous
        // text, icon and visibility.
        if (label != null && !label.isEmpty()) {
            // -1 selects the text-only button, and any other value is taken as a drawable id for
            // the icon button; for example, setLeftLabel(-1, "OK") shows leftTextButton with "OK"
            // and hides leftIconButton.
            if (resId == -1) {
                // テキストのみボタン
                leftTextButton.setText(label);
                // visibilityを調整
                leftTextButton.setVisibility(VISIBLE);
                leftIconButton.setVisibility(GONE);
            } else {
                leftIconButton.setText(label);
                leftIconButton.setIconImageDrawable(resId);

                // visibilityを調整
                leftTextButton.setVisibility(GONE);
                leftIconButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 右ボタンをセット TextOnlyButton と IconButton の表示を自動で切り替え
     * @param resId リソースID, テキストのみの場合は-1を入力
     * @param label ボタンのテキスト
     */
    public void setRightLabel(int resId, String label) {
        // Same rule as setLeftLabel, applied to the right pair.
        if (label != null && !label.isEmpty()) {
            if (resId == -1) {
                // テキストのみボタン
                rightTextButton.setText(label);
                // visibilityを調整
                rightTextButton.setVisibility(VISIBLE);
                rightIconButton.setVisibility(GONE);
            } else {
                rightIconButton.setText(label);
                rightIconButton.setIconImageDrawable(resId);

                // visibilityを調整
                rightTextButton.setVisibility(GONE);
                rightIconButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 右ボタンを特殊なパターンに設定する
     *
     * @param pattern 経路or出発地or目的地or経由地
     */
    public void setAction2ButtonPattern(ACTION2_PATTERN pattern) {
        // A null pattern makes the enum switch throw NullPointerException before any label
        // changes.
        switch (pattern) {
            case ROUTE:
                this.setLeftLabel(-1, this.getResources().getString(2131755249));
                this.setRightLabel(2131231424,
                        this.getResources().getString(2131756102));
                break;
            case START:
                this.setLeftLabel(-1, this.getResources().getString(2131755249));
                this.setRightLabel(2131231440,
                        this.getResources().getString(2131756249));
                break;
            case GOAL:
                this.setLeftLabel(-1, this.getResources().getString(2131755249));
                this.setRightLabel(2131231357,
                        this.getResources().getString(2131755501));
                break;
            case VIA:
                this.setLeftLabel(-1, this.getResources().getString(2131755249));
                this.setRightLabel(2131231267,
                        this.getResources().getString(2131756323));
                break;
        }
    }

    /**
     * 拡張XMLで選択された高さを設定する
     * 横幅は画面幅一杯
     * @param height 0 か 1, それ以外の場合は何も変更しない
     */
    public void setHeights(int height) {
        // The params are created before the switch but applied only for 0 or 1; any other value
        // returns without touching the buttons or the bar's layout.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getHeight());
        switch (height) {
            case 0:
                // All four buttons get the same value, including the hidden ones, so a later label
                // change that swaps which button is visible keeps this setting.
                leftTextButton.setHeight(1);
                leftIconButton.setHeight(1);
                rightTextButton.setHeight(1);
                rightIconButton.setHeight(1);

                params.height = (int)this.getResources().getDimension(2131165773);
                break;
            case 1:
                leftTextButton.setHeight(2);
                leftIconButton.setHeight(2);
                rightTextButton.setHeight(2);
                rightIconButton.setHeight(2);
                params.height = (int)this.getResources().getDimension(2131165309);
                break;
            default:
                // いずれも指定されない場合はそのまま
                return;
        }
        // The new params replace the bar's current ones, keeping only full width, the height from
        // the chosen dimension and bottom gravity.
        params.gravity = Gravity.BOTTOM;
        this.setLayoutParams(params);
    }

    /**
     * 左側のボタン(左の領域全てをボタンにする)にリスナーを設定
     */
    public void setOnLeftClickListener(View.OnClickListener listener) {
        // Both buttons of the side get the listener, so a click works whichever one setLeftLabel
        // left visible; passing null clears both.
        leftTextButton.setOnClickListener(listener);
        leftIconButton.setOnClickListener(listener);
    }

    /**
     * 右側のボタン(右の領域全てをボタンにする)にリスナーを設定
     */
    public void setOnRightClickListener(View.OnClickListener listener) {
        rightTextButton.setOnClickListener(listener);
        rightIconButton.setOnClickListener(listener);
    }

    /**
     * パターンを選択してセットする
     * @param type int値
     */
    public void setPatterns(int type){
        // Every case calls setHeights(0) first. Cases 0 and 1 put text-only labels on both sides,
        // with a different right text and preset. Case 2 sets up only the right side. Case 3 pairs
        // a left text label with a right icon button. Any other value changes nothing.
        switch (type) {
            case 0:
                this.setHeights(0);
                this.setLeftLabel(-1, this.getResources().getString(2131755144));
                this.setRightLabel(-1, this.getResources().getString(2131755235));

                // ボタンの種類を設定
                this.leftTextButton.setPreset(5, 1);
                this.rightTextButton.setPreset(1, 1);

                // 幅を設定
                leftTextButton.setSize(LayoutParams.MATCH_PARENT, ((FrameLayout)leftTextButton.getParent()).getWidth());
                rightTextButton.setSize(LayoutParams.MATCH_PARENT, ((FrameLayout)rightTextButton.getParent()).getWidth());
                break;
            case 1:
                this.setHeights(0);
                this.setLeftLabel(-1, this.getResources().getString(2131755144));
                this.setRightLabel(-1, this.getResources().getString(2131755238));
                // ボタンの種類を設定
                this.leftTextButton.setPreset(5, 1);
                this.rightTextButton.setPreset(9, 1);

                // 幅を設定
                leftTextButton.setSize(LayoutParams.MATCH_PARENT, ((FrameLayout)leftTextButton.getParent()).getWidth());
                rightTextButton.setSize(LayoutParams.MATCH_PARENT, ((FrameLayout)rightTextButton.getParent()).getWidth());
                break;
            // Case 2 hides the FrameLayout holding the left text button plus one more view, and
            // never sets a left label.
            case 2:
                ((FrameLayout)leftTextButton.getParent()).setVisibility(View.GONE);
                this.findViewById(2131297991).setVisibility(View.GONE);
                this.setHeights(0);
                this.setRightLabel(-1, this.getResources().getString(2131755235));
                this.rightTextButton.setPreset(1, 1);

                // 幅を設定
                rightTextButton.setSize(LayoutParams.MATCH_PARENT, ((FrameLayout)rightTextButton.getParent()).getWidth());
                break;
            case 3:
                this.setHeights(0);
                this.setLeftLabel(-1, this.getResources().getString(2131756227));
                this.setRightLabel(2131231469, this.getResources().getString(2131755499));

                // ボタンの種類を設定
                this.leftTextButton.setPreset(5, 1);
                // The left icon button gets a color even though case 3 shows the left text button,
                // so a later setLeftLabel with an icon already has it.
                this.leftIconButton.setColor(2);
                this.rightIconButton.setColor(1);

                // 幅を設定
                leftTextButton.setSize(LayoutParams.MATCH_PARENT, ((FrameLayout)leftTextButton.getParent()).getWidth());
                rightTextButton.setSize(LayoutParams.MATCH_PARENT, ((FrameLayout)rightTextButton.getParent()).getWidth());
                break;
            default:
                // いずれも指定されない場合はそのまま
                break;
        }
    }
}
