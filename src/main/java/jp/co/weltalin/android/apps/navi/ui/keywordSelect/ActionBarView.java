/*
 * Builds the destination-search tab bar. It inflates its layout into itself, highlights the icon
 * for the fragment type that MainActivity reports as current, and listens for taps on the four
 * search buttons. A tap sends a click log labelled by the current fragment type, saves the
 * horizontal scroll offset in MainActivity, hides the keyboard and fades the bar; MainActivity
 * shows the target fragment only when the fade ends. The scroll offset is shared through
 * MainActivity: saveScrollPosition writes it, and restoreScrollPosition, posted from the
 * constructor, reads it and resets it to 0.
 */
package jp.co.weltalin.android.apps.navi.ui.keywordSelect;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import beacon2.ActionLogger;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

/**
 * 目的地選択（キーワード）画面のActionBarを表現するView.
 */
public class ActionBarView extends LinearLayout  implements View.OnClickListener {
    /**
     * Because inflate is given this view as the parent, it attaches the layout's children here and
     * returns this view itself. The bar is therefore the fade target and supplies the window token
     * used to hide the keyboard.
     */
    private final View rootView;

    // ActionBar Layout
    /** ボタンを並べる横スクロールビュー. */
    private HorizontalScrollView scrollView = null;
    /** キーワード検索ボタン. */
    private LinearLayout keywordButton = null;
    /** 履歴検索ボタン. */
    private LinearLayout historyButton = null;
    /** お気に入り検索ボタン. */
    private LinearLayout favoritesButton = null;
    /** 住所検索ボタン. */
    private LinearLayout addressButton = null;
    /** キーワード検索ボタンアイコン. */
    private ImageView keywordIcon = null;
    /** 履歴検索ボタンアイコン. */
    private ImageView historyIcon = null;
    /** お気に入り検索ボタンアイコン. */
    private ImageView favoritesIcon = null;
    /** 住所検索ボタンアイコン. */
    private ImageView addressIcon = null;
    /** 画面のContext. */
    private Context context = null;

    /**
     * コンストラクタ.
     *
     * @param context コンテクスト
     * @param attrs AttributeSet
     */
    public ActionBarView(Context context, AttributeSet attrs) {
        // The context must be a MainActivity. It is cast to Activity to get the inflater, and
        // highlightSelectedIcon casts it to MainActivity, so any other context fails with a
        // ClassCastException.
        super(context, attrs);

        // コンテクストを保持
        this.context = context;

        // レイアウトを引き出す
        this.rootView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.keyword_select_actionbar, this);

        // レイアウトからスクロールビューを格納
        this.scrollView = (HorizontalScrollView) this.rootView.findViewById(R.id.scrollview);

        // ボタンポインタを格納
        this.keywordButton = (LinearLayout) this.rootView.findViewById(R.id.keyword_search_btn);
        this.historyButton = (LinearLayout) this.rootView.findViewById(R.id.history_search_btn);
        this.favoritesButton = (LinearLayout) this.rootView.findViewById(R.id.favorites_search_btn);
        this.addressButton = (LinearLayout) this.rootView.findViewById(R.id.address_search_btn);

        // アイコンポインタを格納
        this.keywordIcon = (ImageView) this.keywordButton.findViewById(R.id.keyword_icon);
        // Each icon is looked up inside its own button rather than the whole layout, so these
        // lookups rely on the button fields found just above.
        this.historyIcon = (ImageView) this.historyButton.findViewById(R.id.history_icon);
        this.favoritesIcon = (ImageView) this.favoritesButton.findViewById(R.id.favorites_icon);
        this.addressIcon = (ImageView) this.addressButton.findViewById(R.id.address_icon);

        // 選択アイコンをハイライト
        highlightSelectedIcon();

        // イベントハンドラセット
        setClickListeners();

        // Posting defers scrollTo until after layout, when the scroll view's content has a width
        // to scroll within; scrolling earlier would be clamped to the left edge.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // 横スクロール位置を復元
                restoreScrollPosition();
            }
        });
    }

    // = = = = = = Private Methods = = = = = =

    /**
     * メニューを開きます.
     */
    private void openMenu() {
        // Only forwards to MainActivity; the bar itself holds no menu state.
        MainActivity mainActivity = (MainActivity) getContext();

        // メインアクティビティチェック
        if (mainActivity != null) {
            // 親にメニュー起動
            mainActivity.openMenu();
        }
    }

    /**
     * フラグメントを開きます.
     *
     * @param fragmentPageId 切り替え先のフラグメント種別
     */
    private void switchFragment(final UIFragmentManager.UIFragmentType fragmentPageId) {
        // 安全管理
        if (this.context == null || this.rootView == null) {
            return;
        }

        // 横スクロール位置を保存
        saveScrollPosition();

        // キーボードを閉じる
        hideKeyboard();

        // アニメーションを起動
        AnimatorSet animSet = (AnimatorSet) AnimatorInflater.loadAnimator(
                this.context, R.animator.fade_in_out);
        // The fade runs on the whole bar, and the fragment is not switched until it ends.
        animSet.setTarget(this.rootView);
        animSet.start();

        // アニメーションのイベントハンドラを登録
        animSet.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            // The switch waits for the fade to finish, so the bar stays visible and animating
            // until MainActivity replaces the fragment.
            @Override
            public void onAnimationEnd(Animator arg0) {
                // メインアクティビティチェック
                MainActivity mainActivity = (MainActivity) getContext();
                if (mainActivity != null) {
                    // フラグメントを切り替える
                    mainActivity.showFragment(fragmentPageId);
                }
            }

            // A cancelled fade does nothing here, so a cancelled animation never switches the
            // fragment.
            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * ソフトキーボードを閉じる.
     */
    private void hideKeyboard() {
        // メインアクティビティチェック
        MainActivity mainActivity = (MainActivity) getContext();
        if (mainActivity == null || this.rootView == null) {
            return;
        }
        // キーボード終了
        InputMethodManager inputManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window gives the same token, so this closes the keyboard for the whole
        // window, whichever view has focus. Flags 0 request an unconditional hide.
        inputManager.hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
    }

    /**
     * 選択中アイコンをハイライトします.
     */
    private void highlightSelectedIcon() {
        // Only the icon for the current type is swapped to its selected drawable; the other three
        // keep whatever the layout set. This runs once, from the constructor, so it reflects the
        // fragment type at construction only.
        if (this.context == null) {
            return;
        }

        UIFragmentType currentFragmentType = ((MainActivity)this.context).getCurrentFragmentType();
        if (currentFragmentType == null) {
            return;
        }

        // For example, when the current type is DESTINATION_HISTORY, only historyIcon changes. A
        // type outside these four cases leaves every icon unchanged.
        switch (currentFragmentType) {
        case KEYWORD_SELECT:
            if (keywordIcon != null) {
                keywordIcon.setImageResource(R.drawable.selectdestination_icon_searchbar_keyword_sele);
            }
            break;
        case DESTINATION_HISTORY:
            if (historyIcon != null) {
                historyIcon.setImageResource(R.drawable.selectdestination_icon_searchbar_history_selected);
            }
            break;
        case FAVORITE_LOCATION:
            if (favoritesIcon != null) {
                favoritesIcon.setImageResource(R.drawable.selectdestination_icon_searchbar_mypoint_selected);
            }
            break;
        case ADDRESS_SELECT:
            if (addressIcon != null) {
                addressIcon.setImageResource(R.drawable.selectdestination_icon_searchbar_address_selected);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 横スクロール位置を保存.
     */
    private void saveScrollPosition() {
        // Stores the bar's current horizontal offset in MainActivity so that
        // restoreScrollPosition, run by a bar created later, can scroll back to it.
        MainActivity mainActivity = (MainActivity) getContext();

        // メインアクティビティチェック
        if (mainActivity != null && scrollView != null) {
            mainActivity.setScrollPosition(scrollView.getScrollX());
        }
    }

    /**
     * 住所検索のレイヤーごとのログを送信.
     *
     * @param element ボタン識別子
     */
    private void trackAddressLayer(String element) {
        // On the address screen the log's screen label depends on the layer code held by
        // MainActivity. A null code, or one not listed below, sends no log at all.
        String addressLayerCode = ((MainActivity)context).getAddressLayerCode();

        if (addressLayerCode == null) {
            return;
        }

        // Each known code maps to one label from address_layer1 to address_layer6, and the tapped
        // button's id name is passed through as the element.
        switch (addressLayerCode) {
        case "2080335768":
                sendLog("address_layer1", element);
            break;
        case "2080335769":
            sendLog("address_layer2", element);
            break;
        case "2080335770":
            sendLog("address_layer3", element);
            break;
        case "2080335771":
            sendLog("address_layer4", element);
            break;
        case "2080335772":
            sendLog("address_layer5", element);
            break;
        case "2080335773":
            sendLog("address_layer6", element);
            break;
        default:
            break;
        }
    }

    /**
     * 住所検索のログを送信.
     *
     * @param buttonId 遷移先画面ボタンのID
     */
    private void trackAddressSearch(int buttonId) {
        // Turns the tapped button's id into its resource-name string for the layer log; ids
        // outside the four buttons are ignored.
        switch (buttonId) {
        case R.id.address_search_btn:
            trackAddressLayer("address_search_btn");
            break;
        case R.id.history_search_btn:
            trackAddressLayer("history_search_btn");
            break;
        case R.id.favorites_search_btn:
            trackAddressLayer("favorites_search_btn");
            break;
        case R.id.keyword_search_btn:
            trackAddressLayer("keyword_search_btn");
            break;
        default:
            break;
        }
    }

    /**
     * 検索ボタンログ送信.
     *
     * @param v 押下されたView
     */
    private void trackSearchClick(View v) {
        // Reads the fragment type before any switch happens, so the log names the screen the tap
        // came from, not the destination.
        if (this.context == null) {
            return;
        }

        UIFragmentType uiFragmentType = ((MainActivity)context).getCurrentFragmentType();
        if (uiFragmentType == null) {
            return;
        }

        // For example, tapping the history button while KEYWORD_SELECT is current sends screen
        // "searchdestination_keyword" with button "history_search_btn".
        switch (uiFragmentType) {
        case KEYWORD_SELECT:
            trackKeywordClick(v.getId());
            break;
        case DESTINATION_HISTORY:
            trackHistoryClick(v.getId());
            break;
        case FAVORITE_LOCATION:
            trackFavoritesClick(v.getId());
            break;
        case ADDRESS_SELECT:
            trackAddressSearch(v.getId());
            break;
        default:
            break;
        }
    }

    /**
     * ログを送信.
     *
     * @param screen 画面識別子を設定
     * @param button ボタン識別子を設定
     */
    private void sendLog(String screen, String button) {
        // The first and last arguments are always empty strings; only the screen and button labels
        // vary. A null logger silently drops the log.
        ActionLogger logger = ((MainActivity)context).getActionLogger();
        if (logger != null) {
            logger.sendClickWithLabel("", screen, button, "");
        }
    }

    /**
     * 履歴検索のログを送信.
     *
     * @param buttonId 遷移先画面ボタンのID
     */
    private void trackHistoryClick(int buttonId) {
        // Screen label is fixed to "searchdestination_history"; only the button label varies with
        // the tapped id.
        switch (buttonId) {
        case R.id.address_search_btn:
            sendLog("searchdestination_history", "address_search_btn");
            break;
        case R.id.history_search_btn:
            sendLog("searchdestination_history", "history_search_btn");
            break;
        case R.id.favorites_search_btn:
            sendLog("searchdestination_history", "favorites_search_btn");
            break;
        case R.id.keyword_search_btn:
            sendLog("searchdestination_history", "keyword_search_btn");
            break;
        default:
            break;
        }
    }

    /**
     * お気に入り検索のログを送信.
     *
     * @param buttonId 遷移先画面ボタンのID
     */
    private void trackFavoritesClick(int buttonId) {
        switch (buttonId) {
        case R.id.address_search_btn:
            sendLog("searchdestination_favorites", "address_search_btn");
            break;
        case R.id.history_search_btn:
            sendLog("searchdestination_favorites", "history_search_btn");
            break;
        case R.id.favorites_search_btn:
            sendLog("searchdestination_favorites", "favorites_search_btn");
            break;
        case R.id.keyword_search_btn:
            sendLog("searchdestination_favorites", "keyword_search_btn");
            break;
        default:
            break;
        }
    }

    /**
     * キーワード検索のログを送信.
     *
     * @param buttonId 遷移先画面ボタンのID
     */
    private void trackKeywordClick(int buttonId) {
        switch (buttonId) {
        case R.id.address_search_btn:
            sendLog("searchdestination_keyword", "address_search_btn");
            break;
        case R.id.history_search_btn:
            sendLog("searchdestination_keyword", "history_search_btn");
            break;
        case R.id.favorites_search_btn:
            sendLog("searchdestination_keyword", "favorites_search_btn");
            break;
        case R.id.keyword_search_btn:
            sendLog("searchdestination_keyword", "keyword_search_btn");
            break;
        default:
            break;
        }
    }

    // = = = = = = Event Handlers = = = = = =

    /**
     * View.OnClickListenerの追加を行います.
     */
    private void setClickListeners() {
        // クラスのViewのチェック
        if (this.addressButton == null ||
            this.historyButton == null || this.favoritesButton == null) {
            // If any of the checked buttons is missing, no listener is attached to any button, and
            // the bar does not react to taps.
            return;
        }

        // クラスのViewそれぞれへオブジェクト登録
        this.keywordButton.setOnClickListener(this);
        this.historyButton.setOnClickListener(this);
        this.favoritesButton.setOnClickListener(this);
        this.addressButton.setOnClickListener(this);
    }

    /**
     * Activityから横スクロール位置を復元.
     */
    public void restoreScrollPosition() {
        // Called through the constructor's post, once the bar is laid out; scrollTo clamps the
        // offset to the content width.
        MainActivity mainActivity = (MainActivity) getContext();

        // メインアクティビティチェック
        if (mainActivity != null && scrollView != null) {
            // 横スクロール位置を復元
            scrollView.scrollTo(mainActivity.getSavedScrollX(), 0);
            // Resetting after reading consumes the saved offset, so a bar created without a fresh
            // save starts at the left edge.
            mainActivity.setScrollPosition(0);
        }
    }

    /**
     * Viewがクリックされた.
     *
     * @param v クリックされたView
     */
    @Override
    public void onClick(View v) {
        // Each button calls trackSearchClick before switchFragment, because the log reads the
        // current fragment type and must see the screen being left.
        switch (v.getId()) {
        case R.id.keyword_search_btn:
            trackSearchClick(v);
            switchFragment(UIFragmentType.KEYWORD_SELECT);
            break;
        case R.id.history_search_btn:
            trackSearchClick(v);
            switchFragment(UIFragmentType.DESTINATION_HISTORY);
            break;
        case R.id.favorites_search_btn:
            trackSearchClick(v);
            switchFragment(UIFragmentType.FAVORITE_LOCATION);
            break;
        case R.id.address_search_btn:
            trackSearchClick(v);
            // Only the address button also asks MainActivity to open its menu, before the fade and
            // the fragment switch start.
            openMenu();
            switchFragment(UIFragmentType.ADDRESS_SELECT);

            break;
        default:
            break;
        }
    }
}
