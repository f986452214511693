/*
 * Wraps one custom-built Dialog in a DialogFragment. The Context constructor does all the setup:
 * it inflates the layout, finds each child view, styles the rounded background, the dim and the
 * transparent window, and attaches one-shot layout listeners. It then stores the dialog in
 * mDialog, which onCreateDialog and getDialog return. Callers fill the dialog through
 * setDialogBase or setPattern and the single setters, which write straight into those views.
 * Height is capped to the display after the first layout and applied again on each configuration
 * change when setDialogHeight(int) was given a non-negative value.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.R;

/**
 * Builds its Dialog once, in the constructor, and hands that same instance to the fragment through
 * onCreateDialog and getDialog. Every setter below edits views of that prebuilt dialog. One that
 * the system restores has no dialog and closes.
 */
public class SimpleDialog extends DialogFragment {
    /**
     * Set only at the end of the Context constructor; a null value marks an instance the system
     * recreated, which onCreate dismisses.
     */
    protected Dialog mDialog;
    /**
     * The caller's context: the constructor and ThemedDialog.dismiss both change its theme, and
     * every adapter and ListView here is created from it.
     */
    protected Context mContext;
    protected SimpleLabel mTextView;
    protected SimpleLabel mTextScroll;
    protected ListView mCommentList;
    protected ListView mControlList;
    protected LinearLayout mMultiplyBody;
    protected ClickableLabel mLeftButton;
    protected ClickableLabel mRightButton;
    protected LinearLayout mLayout;
    /**
     * A negative value, the default, makes setDialogHeight() return at once; setDialogHeight(int)
     * stores the caller's height in pixels, used as is in portrait.
     */
    private int mDialogHeight = -1;

    /**
     * Its dismiss changes the theme of the outer mContext, not of the dialog, before the normal
     * dismiss runs.
     */
    protected class ThemedDialog extends Dialog {
        public ThemedDialog(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            mContext.setTheme(2131820557);
            super.dismiss();
        }
    }

    // レイアウトパターン
    public static final int MESSAGE = 0;            // メッセージダイアログ
    public static final int OK_CANCEL = 1;          // メッセージダイアログ2
    public static final int DELETE_CHECK = 2;
    public static final int SWITCH = 3;             // 設定ダイアログ
    public static final int SELECT = 4;             // チェックダイアログ
    public static final int INPUT_BOX = 5;          // 入力ダイアログ
    /**
     * UNSPECIFIED, like any value outside 0 to 5, takes setPattern's default branch and leaves
     * every view unchanged.
     */
    public static final int UNSPECIFIED = -1;       // 未指定

    /** For the system, which restores a shown dialog without its caller's views and listeners. */
    public SimpleDialog() {
    }

    /**
     * Must run on the caller's side before show: every view reference and listener is captured
     * here into fields that the setters and onCreateDialog rely on.
     */
    public SimpleDialog(final Context context) {
        this.mContext = context;
        // The theme is set on the caller's context before the dialog is built from it, so the
        // dialog and the colour resolved below use it.
        mContext.setTheme(R.style.AppTheme);
        final ThemedDialog dialog = new ThemedDialog(this.mContext);
        // Window.requestFeature has to come before setContentView, or the platform throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2131493228);
        // The casts bind these ids to SimpleLabel and ClickableLabel; any other view type under
        // one of them fails here with ClassCastException.
        mTextView = (SimpleLabel) dialog.findViewById(R.id.title);
        mTextScroll = (SimpleLabel) dialog.findViewById(R.id.text_scroll);
        mCommentList = dialog.findViewById(R.id.comment_list);
        mControlList = dialog.findViewById(R.id.control_list);
        mMultiplyBody = dialog.findViewById(R.id.multiply_body);
        mLeftButton = (ClickableLabel) dialog.findViewById(R.id.left_button);
        mRightButton = (ClickableLabel) dialog.findViewById(R.id.right_button);
        mLayout = dialog.findViewById(R.id.layout1);
        /* 背景色 */
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(mLayout.getResources().getDimensionPixelSize(2131165364));
        // resolveThemeAttr turns the theme attribute into a colour resource that getColor reads;
        // SimpleHandle colours its bar through the same lookup.
        gradientDrawable.setColor(mLayout.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_04a2, mContext)));
        mLayout.setBackground(gradientDrawable);
        // 投影の付加
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // 0.2 dims the content behind the dialog to a fifth of full dimming.
        layoutParams.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(layoutParams);
        // ウィンドウ背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // With lines other than 1, SimpleLabel turns single-line mode off, so the title can wrap
        // and the listener below can see more than one line.
        this.mTextView.setTextLines(-1);
        // One-shot: after the first layout, a title that wrapped to two or more lines gets
        // wrap-content height and equal top and bottom margins, while a one-line title keeps its
        // layout height. The listener removes itself in either case, so later setTitleText calls
        // don't run it again.
        this.mTextView.getTextViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (1 < mTextView.getLineCount()) {
                    ViewGroup.LayoutParams l = mTextView.getLayoutParams();
                    l.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) l;
                    ml.topMargin = mLayout.getResources().getDimensionPixelSize(2131165444);
                    ml.bottomMargin = mLayout.getResources().getDimensionPixelSize(2131165444);
                    mTextView.setLayoutParams(ml);
                }
                mTextView.getTextViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        this.mTextScroll.setTextLines(-1);
        // The same one-shot wrap handling for the scrolling title view, which isTextScroll shows
        // in place of mTextView.
        this.mTextScroll.getTextViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (1 < mTextScroll.getLineCount()) {
                    ViewGroup.LayoutParams l = mTextScroll.getLayoutParams();
                    l.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) l;
                    ml.topMargin = mLayout.getResources().getDimensionPixelSize(2131165444);
                    ml.bottomMargin = mLayout.getResources().getDimensionPixelSize(2131165444);
                    mTextScroll.setLayoutParams(ml);
                }
                mTextScroll.getTextViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // After the window's first layout, a decor view taller than the display is shrunk to the
        // display height less a margin dimension, e.g. 1920 px with a 48 px margin gives 1872 px.
        // The stored dialog height is applied afterwards.
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Returning here leaves the listener registered, so a layout pass that comes while
                // the fragment is detached is simply retried on the next pass.
                if(dialog.getWindow() == null || getActivity() == null){
                    return;
                }
                View view = dialog.getWindow().getDecorView();
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                if(wm == null){
                    return;
                }
                // Compared against the decor view's laid-out height; only a taller view is
                // changed.
                int parentHeight = wm.getDefaultDisplay().getHeight();
                if(parentHeight < view.getHeight()){
                    ViewGroup.LayoutParams l = view.getLayoutParams();
                    int height = parentHeight - getActivity().getResources().getDimensionPixelSize(2131165441);

                    l.height = height;

                    view.setLayoutParams(l);
                }
                // Called inside the listener, where getActivity has just been checked, because
                // setDialogHeight reads resources and, in landscape, the window manager.
                setDialogHeight();
                // Removed only after a completed pass, so the cap is applied once;
                // onConfigurationChanged handles later rotations.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Not cancelable, so neither back press nor an outside touch closes it; closing is left to
        // the button listeners or an explicit dismiss.
        setCancelable(false);

        mDialog = dialog;
    }

    /**
     * In portrait mLayout gets the stored height. In landscape the stored value counts only
     * through its sign: mLayout loses its margins and gets the display's shorter side less twice a
     * margin dimension, e.g. 1080 x 1920 with a 48 px margin gives 1080 − 96 = 984 px.
     */
    protected void setDialogHeight(){
        if( mDialogHeight < 0){
            return;
        }
        // getResources needs the fragment attached; both callers run while it is attached: the
        // decor listener after its getActivity check, and onConfigurationChanged.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            ViewGroup.LayoutParams l = mLayout.getLayoutParams();
            l.height = mDialogHeight;
            mLayout.setLayoutParams(l);
        } else {
            if(getActivity() == null){
                return;
            }
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            if(wm == null){
                return;
            }
            final int height = wm.getDefaultDisplay().getHeight();
            final int width = wm.getDefaultDisplay().getWidth();
            int base_size;
            if(height < width){
                base_size = height;
            } else {
                base_size = width;
            }
            // The cast requires mLayout's parent to give LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mLayout.getLayoutParams();
            params.setMargins(0,0,0,0);
            params.height = base_size - getActivity().getResources().getDimensionPixelSize(2131165441) * 2;
            mLayout.setLayoutParams(params);

        }
    }

    /**
     * Only stores the height; it takes effect at the first-layout pass or the next configuration
     * change, so it should be called before show.
     */
    public void setDialogHeight(int dialogHeight){
        mDialogHeight = dialogHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system, it has no dialog and no caller to answer: it closes.
        if (mDialog == null) {
            dismiss();
        }
    }

    /**
     * Re-applies the height rule for the new orientation; the decor-view cap has already removed
     * its listener and does not run again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogHeight();
    }

    /**
     * Looks up the three strings through mContext and passes them on; Resources.getString throws
     * for an id that does not exist.
     */
    public void setDialogBase(final int pattern
            , final int titleId
            , final int leftButtonId
            , final int rightButtonId
            , final View.OnClickListener leftClickListener
            , final View.OnClickListener rightClickListener
    ) {
        this.setDialogBase(pattern
                , mContext.getResources().getString(titleId)
                , mContext.getResources().getString(leftButtonId)
                , mContext.getResources().getString(rightButtonId)
                , leftClickListener, rightClickListener
        );
    }

    /**
     * Order matters: setPattern first fills the pattern's default title, buttons and control list,
     * then the given strings overwrite the title and button texts. A null or empty button text
     * hides that button. Both click wrappers dismiss the dialog before calling the caller's
     * listener, which may be null.
     */
    public void setDialogBase(final int pattern
            , final String title
            , final String leftButton
            , final String rightButton
            , final View.OnClickListener leftClickListener
            , final View.OnClickListener rightClickListener
    ) {
        setPattern(pattern);
        setTitleText(title);
        setLeftButtonText(leftButton);
        setRightButtonText(rightButton);
        setOnLeftClickListener(view -> {
            mDialog.dismiss();
            if(leftClickListener != null){
                leftClickListener.onClick(view);
            }
        });
        setOnRightClickListener(view -> {
            mDialog.dismiss();
            if(rightClickListener != null){
                rightClickListener.onClick(view);
            }
        });
     }

    /**
     * レイアウトのパターンをセット<br>
     * SimpleDialog.MESSAGEなどの定数を使用する
     * @param pattern パターン
     */
    public void setPattern(int pattern) {
        // Each case picks default texts and fills or hides mControlList. After the switch the
        // comment list is hidden and the right button gets buttonPattern, which DELETE_CHECK sets
        // to 3 and the other patterns leave at 0. MESSAGE has no left text, so its left button is
        // hidden.
        String title = null;
        String leftButton = null;
        String rightButton = null;
        int buttonPattern = 0;
        switch (pattern) {
            case MESSAGE:
                title = mLayout.getResources().getString(2131756288);
                rightButton = mLayout.getResources().getString(2131755156);
                // A null list hides the control list.
                addControl(null);
                break;
            case OK_CANCEL:
                title = mLayout.getResources().getString(2131755206);
                leftButton = mLayout.getResources().getString(2131756307);
                rightButton = mLayout.getResources().getString(2131756309);
                addControl(null);
                break;
            case DELETE_CHECK:
                title = mLayout.getResources().getString(2131755240);
                leftButton = mLayout.getResources().getString(2131755144);
                rightButton = mLayout.getResources().getString(2131755238);
                addControl(null);

                buttonPattern = 3;
                break;
            case SWITCH:
                title = mLayout.getResources().getString(2131756225);
                leftButton = mLayout.getResources().getString(2131755144);
                rightButton = mLayout.getResources().getString(2131756163);

                List<StyleConfig> configs = new ArrayList<>();
                StyleConfig config = new StyleConfig();
                config.setSpacing(1);
                config.setTitleText(mLayout.getResources().getString(2131756311));
                config.setMinWidth(3);
                configs.add(config);
                addControl(configs);
                break;
            case SELECT:
                title = mLayout.getResources().getString(2131756226);
                leftButton = mLayout.getResources().getString(2131755144);
                rightButton = mLayout.getResources().getString(2131755235);
                // Three rows, so addControl makes the list three row heights tall.
                addControl(generateSelectList());
                break;
            case INPUT_BOX:
                title = mLayout.getResources().getString(2131755430);
                leftButton = mLayout.getResources().getString(2131755144);
                rightButton = mLayout.getResources().getString(2131756163);
                // The input row goes into the same mControlList through a different adapter,
                // replacing any option rows.
                addInputBox(mLayout.getResources().getString(2131755461));
                break;
            default:
                // Returns before touching any view, so earlier texts, buttons and lists stay.
                return;
        }
        setTitleText(title);
        setLeftButtonText(leftButton);
        setRightButtonText(rightButton);
        // A null comment hides the comment list.
        addComment(null);

        mRightButton.setPattern(buttonPattern);
    }

    /**
     * タイトルをセット
     * @param title タイトル
     */
    public void setTitleText(String title) {
        // Both title views get the same text, so switching with isTextScroll shows it without
        // setting it again.
        mTextView.setText(title);
        mTextScroll.setText(title);
    }

    /**
     * コメントリストへ追加
     * @param comment コメント
     */
    public void addComment(String comment) {
        // Null or empty hides the list. Otherwise the adapter is replaced with a one-item list, so
        // only the latest comment shows.
        if (comment != null && !comment.isEmpty()) {
            List<LabelItem> items = new ArrayList<>();
            items.add(new LabelItem(comment));
            LabelAdapter adapter = new LabelAdapter
                    (
                            mContext
                            ,2131492942
                            ,items
                    );
            mCommentList.setAdapter(adapter);
            mCommentList.setVisibility(View.VISIBLE);
            // The integer resource is divided by 100 to give the alpha, e.g. 60 becomes 0.6.
            mCommentList.setAlpha( (float)mLayout.getResources().getInteger(2131361806) / 100.0f);
        } else {
            mCommentList.setVisibility(View.GONE);
        }
    }

    /**
     * リストコントロールをセット
     * @param configs リストコントロールの設定
     */
    public void addControl(List<StyleConfig> configs) {
        // The adapter replaces whatever mControlList held before, including an input box. An empty
        // list gets height 0.
        if (configs != null) {
            final ItemListAdapter adapter = new ItemListAdapter
                    (
                            mContext
                            , 2131493232
                            , configs
                    );
            mControlList.setAdapter(adapter);
            // The cast applies to the row dimension before multiplying, so its fraction is dropped
            // per row, e.g. 56.5 px becomes 56, and three rows give 168 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mLayout.getResources().getDimension(2131165785) * configs.size());
            mControlList.setLayoutParams(params);
            mControlList.setDivider(null);
            mControlList.setVisibility(View.VISIBLE);
        } else {
            mControlList.setVisibility(View.GONE);
        }
    }

    /**
     * 入力ミニダイアログをセット<br>
     * @param title タイトルテキスト
     */
    public void addInputBox(final String title) {
        // Null or empty hides the list. Unlike addControl, this keeps the list's layout params, so
        // a height set by an earlier addControl remains.
        if (title != null && !title.isEmpty()) {
            List<InputItem> items = new ArrayList<>();
            items.add(new InputItem(title, 0));
            final InputboxAdapter adapter = new InputboxAdapter
                    (
                            mContext
                            , 2131493022
                            , items
                    );
            mControlList.setAdapter(adapter);

            mControlList.setVisibility(View.VISIBLE);
        } else {
            mControlList.setVisibility(View.GONE);
        }
    }

    /**
     * リストコントロールの選択変更時のリスナー設定
     * @param listener 変更時のリスナー
     */
    public void setOnInnerCheckedChangeListener(ItemListAdapter.OnCheckedChangeListener listener) {
        // The listener lives on the current adapter, so a later setPattern or addControl, each of
        // which installs a new adapter, drops it.
        if (mControlList.getAdapter() != null) {
            ((ItemListAdapter) mControlList.getAdapter()).setOnCheckedChangeListener(listener);
        }
    }

    /**
     * リストコントロールの状態を変更<br>
     * @param position 位置
     * @param isChecked 状態（true = on / false = off）
     */
    public void setChecked(int position, boolean isChecked) {
        // Writes the state into the StyleConfig at that position via setClosable, then sets the
        // same adapter again so the ListView rebuilds its rows. A bad position or a missing
        // adapter is printed and ignored.
        try {
            ArrayAdapter adapter = (ItemListAdapter) mControlList.getAdapter();
            StyleConfig config = (StyleConfig) adapter.getItem(position);
            config.setClosable(isChecked);
            mControlList.setAdapter(adapter);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 左側の押下リスナー設定
     * @param listener 押下時のリスナー
     */
    public void setOnLeftClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    /**
     * 左側ボタンのテキスト設定
     * @param text テキスト
     */
    public void setLeftButtonText(String text) {
        // GONE, so the hidden button takes no space; its old text stays on the hidden view.
        if (text != null && !text.isEmpty()) {
            mLeftButton.setVisibility(View.VISIBLE);
            mLeftButton.setText(text);
        } else {
            mLeftButton.setVisibility(View.GONE);
        }
    }

    /**
     * 右側の押下リスナー設定
     * @param listener 押下時のリスナー
     */
    public void setOnRightClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * 右側ボタンのテキスト設定
     * @param text テキスト
     */
    public void setRightButtonText(String text) {
        // Same rule as the left button: null or empty gives GONE and keeps the old text.
        if (text != null && !text.isEmpty()) {
            mRightButton.setVisibility(View.VISIBLE);
            mRightButton.setText(text);
        } else {
            mRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 表示するテキストの設定
     * @param isScroll スクロールテキストの場合は真、通常時は偽
     */
    public void isTextScroll(boolean isScroll) {
        // Exactly one title view is visible at a time; both already hold the text from
        // setTitleText.
        if (isScroll) {
            this.mTextView.setVisibility(View.GONE);
            this.mTextScroll.setVisibility(View.VISIBLE);
        } else {
            this.mTextView.setVisibility(View.VISIBLE);
            this.mTextScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first row starts with the closable flag true, and setChecked writes that same flag,
     * so row 0 begins in the on state.
     */
    private List<StyleConfig> generateSelectList(){
        List<StyleConfig> configs = new ArrayList<>();
        StyleConfig config = new StyleConfig();
        config.setSpacing(1);
        config.setTitleText(mLayout.getResources().getString(2131755635));
        config.setMinWidth(5);
        config.setGapSize(4);
        config.setClosable(true);

        StyleConfig config2 = new StyleConfig();
        config2.setSpacing(1);
        config2.setTitleText(mLayout.getResources().getString(2131755901));
        config2.setMinWidth(5);
        config2.setGapSize(4);
        config2.setClosable(false);

        StyleConfig config3 = new StyleConfig();
        config3.setSpacing(1);
        config3.setTitleText(mLayout.getResources().getString(2131755900));
        config3.setMinWidth(5);
        config3.setGapSize(4);
        config3.setClosable(false);

        configs.add(config);
        configs.add(config2);
        configs.add(config3);
        return configs;
    }

    @Override
    public void show(FragmentManager fragmentManager, String s) {
        // Shows nothing when the manager already holds a DialogFragment under this tag, so
        // repeated calls don't stack copies. A null lookup fails instanceof, so the dialog shows.
        if (!(fragmentManager.findFragmentByTag(s) instanceof DialogFragment)) {
            super.show(fragmentManager, s);
        }
    }

    /**
     * Returns the dialog built in the constructor, so whatever the setters put in before show is
     * what appears.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) { return mDialog; }

    /**
     * Returns mDialog even before the fragment has shown it, so callers can reach the dialog
     * early.
     */
    @Override
    public Dialog getDialog() {
        return mDialog;
    }

    /* comment list 用 */
    public void addComment2MultiplyBody(LabelItem item) {
        // Unlike addComment, this appends: each call adds another one-item ListView with the same
        // alpha to mMultiplyBody, and nothing here removes them.
        List<LabelItem> items = new ArrayList<>();
        items.add(item);
        LabelAdapter adapter = new LabelAdapter
                (
                        mContext
                        ,2131492942
                        ,items
                );
        ListView listView = new ListView(mContext);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        listView.setAlpha( (float)mLayout.getResources().getInteger(2131361806) / 100.0f);
        mMultiplyBody.addView(listView);
    }

    /* LinearLayout: multiply_body へView addView用 */
    public void addView2MultiplyBody(View view) {
        // Appends after the views already in multiply_body; earlier children stay.
        mMultiplyBody.addView(view);
    }
}
