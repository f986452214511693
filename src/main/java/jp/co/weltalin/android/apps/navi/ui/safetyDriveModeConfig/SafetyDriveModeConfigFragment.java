/*
 * Shows a settings screen with a master safety-drive-mode switch and four dependent switches for
 * stop points, railways, speed limits and zone 30, and writes their state back into the display
 * settings. onCreateView reads a settings snapshot from NaviController, copies five map-style
 * values into the flag fields and the switches, and attaches listeners that keep each flag in step
 * with its switch. While the master flag is off, the four dependent switches are disabled and
 * their labels are drawn in the bleached color, but their own flags are kept. Nothing is stored
 * while the user toggles. onPause calls save, which puts a SafetyDriveModeConfig built from the
 * five flags into a fresh snapshot and hands it to the activity, and then tells the activity that
 * settings changed.
 */
package jp.co.weltalin.android.apps.navi.ui.safetyDriveModeConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

import analytics.PageViewLogger;

import navi.settings.SafetyDriveModeConfig;

import app.navi.history.NaviController;

import app.settings.DisplaySettings;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;

/**
 * 安全ドライブモード設定画面
 *
 */
public class SafetyDriveModeConfigFragment extends AbstractUIFragment {

    //詳細表示1行目タイトル文字色
    private final int COLOR_ID_TEXT = 2131100002;
    //詳細表示2行目サブタイトル文字色
    private final int COLOR_ID_SUBTEXT_PRE = 2131099957;
    //詳細表示区切り線色
    private final int COLOR_ID_DETAIL_SEPARATOR = 2131099950;
    //ブリーチ文字色
    final int COLOR_ID_BLEACHED_TEXT = 2131099956;

    //安全ドライブモードフラグ
    private boolean mSafetyDriveModeFlag;
    //停止ポイントフラグ
    private boolean mStopPointFlag;
    //鉄道オンオフフラグ
    private boolean mRailWayFlag;
    //制限速度オンオフフラグ
    private boolean mSpeedLimitFlag;
    //ゾーン30オンオフフラグ
    private boolean mZone30Flag;

    //安全ドライブモードトグル
    private Switch mSafetyDriveModeToggle = null;
    //停止ポイントトグル
    private Switch mStopPointToggle = null;
    //鉄道トグル
    private Switch mRailWayToggle = null;
    //制限速度トグル
    private Switch mSpeedLimitToggle = null;
    //ゾーン30トグル
    private Switch mZone30Toggle = null;

    //安全ドライブモード行
    private View mSafetyDriveModeToggleRowView = null;
    //停止ポイント行
    private View mStopPointToggleRowView = null;
    //鉄道行
    private View mRailWayToggleRowView = null;
    //制限速度行
    private View mSpeedLimitToggleRowView = null;
    //ゾーン30行
    private View mZone30ToggleRowView = null;

    /**
     * トグル状態の有効、無効化
     */
    private void enableToggle (boolean enableFlag) {
        // Only the four dependent switches are touched, so the master switch stays usable and can
        // turn them back on. Each null check skips a switch that onCreateView never bound, which
        // happens when it ran without an activity.
        if (mStopPointToggle != null) {
            mStopPointToggle.setEnabled(enableFlag);
        }
        if (mRailWayToggle != null) {
            mRailWayToggle.setEnabled(enableFlag);
        }
        if (mSpeedLimitToggle != null) {
            mSpeedLimitToggle.setEnabled(enableFlag);
        }
        if (mZone30Toggle != null) {
            mZone30Toggle.setEnabled(enableFlag);
        }
    }

    /**
     * 表示設定を保存します。
     */
    private void save() {
        // The snapshot is rebuilt on each save and only its map style is replaced, so other
        // display settings pass through as the snapshot has them. The five flags go to the
        // SafetyDriveModeConfig constructor in the same order that onCreateView reads them:
        // isEnabled, isVoiceEnabled, isMapEnabled, isCameraEnabled, isLaneEnabled. Reordering
        // either side swaps which stored value a switch controls.
        final MainActivity activity = this.getMainActivity();
        // Without an activity nothing is read or written, so the current flags are not persisted
        // on that pause.
        if (activity == null) {
            return;
        }

        // 現在の設定を取得
        final DisplaySettings settings = NaviController.instance.buildSettingsSnapshot();
        // 安全ドライブモード設定
        settings.setMapStyle(new SafetyDriveModeConfig(mSafetyDriveModeFlag, mStopPointFlag, mRailWayFlag, mSpeedLimitFlag, mZone30Flag));

        // 設定を保存
        activity.saveSettings(settings);
    }

    @Override
    public void onBackPressed() {
        // Popping is left to the activity's fragment stack. Without an activity the call is
        // ignored.
        final MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.popFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // レイアウト設定
        final View view = inflater.inflate(2131493211, container, false);

        // If no activity is attached, the inflated layout is returned as it is: no texts, switch
        // states or listeners are set, and every flag keeps its default of false.
        MainActivity activity = getMainActivity();
        if (activity != null) {

            //ページ計測
            PageViewLogger.logPageView(activity, "2080445422");

            // 現在の設定を取得
            final DisplaySettings settings = NaviController.instance.buildSettingsSnapshot();

            // 安全ドライブモード設定のトグル
            mSafetyDriveModeToggleRowView = view.findViewById(R.id.fragment_config_safety_drive_mode);
            //署名非表示
            View signatureView = mSafetyDriveModeToggleRowView.findViewById(R.id.signatureRowLayout);
            // The master row hides its signature and logo sections. The zone 30 row reuses those
            // same ids as text for its second subtitle line.
            signatureView.setVisibility(View.GONE);
            View logoView = mSafetyDriveModeToggleRowView.findViewById(R.id.logoRowLayout);
            logoView.setVisibility(View.GONE);
            //タイトル
            TextView title = mSafetyDriveModeToggleRowView.findViewById(R.id.text);
            title.setText(2131756162);
            //サブタイトル
            TextView subTitle = mSafetyDriveModeToggleRowView.findViewById(R.id.subText);
            subTitle.setText(2131756149);

            // 安全ドライブモードトグル
            mSafetyDriveModeToggle = (Switch) mSafetyDriveModeToggleRowView.findViewById(R.id.switchRowSwitch);
            // setChecked runs before any listener is attached, so this initial state does not
            // trigger the enable and color logic. The code after the listeners applies that logic
            // explicitly.
            mSafetyDriveModeFlag = settings.getMapStyle().isEnabled();
            mSafetyDriveModeToggle.setChecked((mSafetyDriveModeFlag));


            // Label above the dependent rows. It is final so the listener's color helpers can
            // recolor it along with the row texts.
            final TextView headerText = view.findViewById(R.id.safetyDriveModeAbstractLabel);

            // 停止ポイントトグル
            mStopPointToggleRowView = view.findViewById(R.id.stopPointToggleLayout);
            //タイトル
            TextView stopPointTitle = mStopPointToggleRowView.findViewById(R.id.text);
            stopPointTitle.setText(2131756155);
            //サブタイトル
            TextView stopPointSubTitle = mStopPointToggleRowView.findViewById(R.id.subText);
            stopPointSubTitle.setText(2131756156);

            // 停止ポイントトグルの状態
            mStopPointToggle = (Switch) mStopPointToggleRowView.findViewById(R.id.switchRowSwitch);
            // Stop point state is read from isVoiceEnabled and written back as the second
            // constructor argument in save.
            mStopPointFlag = settings.getMapStyle().isVoiceEnabled();
            mStopPointToggle.setChecked(mStopPointFlag);

            // 鉄道トグル
            mRailWayToggleRowView = view.findViewById(R.id.railWayToggleLayout);
            //タイトル
            TextView railWayTitle = mRailWayToggleRowView.findViewById(R.id.text);
            railWayTitle.setText(2131756153);
            //サブタイトル
            TextView railWaySubTitle = mRailWayToggleRowView.findViewById(R.id.subText);
            railWaySubTitle.setText(2131756154);

            // 鉄道トグルの状態
            mRailWayToggle = (Switch) mRailWayToggleRowView.findViewById(R.id.switchRowSwitch);
            // Railway state comes from isMapEnabled and is the third argument in save.
            mRailWayFlag = settings.getMapStyle().isMapEnabled();
            mRailWayToggle.setChecked(mRailWayFlag);

            // 制限速度トグル
            mSpeedLimitToggleRowView = view.findViewById(R.id.speedLimitToggleLayout);
            //タイトル
            TextView speedLimitTitle = mSpeedLimitToggleRowView.findViewById(R.id.text);
            speedLimitTitle.setText(2131756151);
            //サブタイトル
            TextView speedLimitSubTitle = mSpeedLimitToggleRowView.findViewById(R.id.subText);
            speedLimitSubTitle.setText(2131756152);

            // 制限速度トグルの状態
            mSpeedLimitToggle = (Switch) mSpeedLimitToggleRowView.findViewById(R.id.switchRowSwitch);
            // Speed limit state comes from isCameraEnabled and is the fourth argument in save.
            mSpeedLimitFlag = settings.getMapStyle().isCameraEnabled();
            mSpeedLimitToggle.setChecked(mSpeedLimitFlag);

            // ゾーン30トグル
            mZone30ToggleRowView = view.findViewById(R.id.zone30ToggleLayout);
            //タイトル
            TextView zone30Title = mZone30ToggleRowView.findViewById(R.id.text);
            TextView zone30SubTitle = mZone30ToggleRowView.findViewById(R.id.subText);
            // These two ids, hidden on the master row, hold the two parts of the zone 30 row's
            // second subtitle line here.
            TextView zone30SubTitlePre = mZone30ToggleRowView.findViewById(R.id.signatureRowLayout);
            TextView zone30SubTitlePost = mZone30ToggleRowView.findViewById(R.id.logoRowLayout);
            //タイトル
            zone30Title.setText(2131756157);
            //サブタイトル1行目
            zone30SubTitle.setText(2131756160);
            //サブタイトル2行目
            zone30SubTitlePre.setText(2131756159);
            //サブタイトル2行目
            zone30SubTitlePost.setText(2131756158);


            // ゾーン30トグルの状態
            mZone30Toggle = (Switch) mZone30ToggleRowView.findViewById(R.id.switchRowSwitch);
            // Zone 30 state comes from isLaneEnabled and is the last argument in save.
            mZone30Flag = settings.getMapStyle().isLaneEnabled();
            mZone30Toggle.setChecked(mZone30Flag);

            //安全ドライブモードの状態に応じて各トグルを活性化、非活性化
            enableToggle(mSafetyDriveModeFlag);

            // 安全ドライブモードトグルの変化に応じて各トグルと文字色を切り替える
            final CompoundButton.OnCheckedChangeListener safetyDriveModeListener = new CompoundButton.OnCheckedChangeListener() {
                // The dependent flags are not changed here. For example, turning the master off
                // and then pausing saves enabled=false with stopPoint still true. Turning the
                // master back on restores the earlier choices.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //安全ドライブモードフラグ
                    mSafetyDriveModeFlag = isChecked;
                    // In Android's CompoundButton, setChecked with the value the switch already
                    // holds does not fire this listener again, so these calls cause no recursion.
                    if (isChecked) {
                        //安全ドライブモード(ON)
                        mSafetyDriveModeToggle.setChecked(true);
                        //各種トグルを活性化
                        enableToggle(true);
                        //文字色通常
                        setNormalColors();

                    } else {
                        //安全ドライブモード(OFF)
                        mSafetyDriveModeToggle.setChecked(false);
                        //各種トグルを非活性化
                        enableToggle(false);
                        //文字色グレーアウト
                        setBleachedColors();
                    }
                }

                //通常色設定
                private void setNormalColors () {
                    // In the normal scheme the header takes the separator color. The titles and
                    // the first part of the zone 30 second line take the text color, and the other
                    // subtitles take the subtitle color. The other helper sets every one of these
                    // views to the single bleached color.
                    headerText.setTextColor(getResources().getColor(COLOR_ID_DETAIL_SEPARATOR));
                    //タイトル
                    stopPointTitle.setTextColor(getResources().getColor(COLOR_ID_TEXT));
                    //サブタイトル
                    stopPointSubTitle.setTextColor(getResources().getColor(COLOR_ID_SUBTEXT_PRE));
                    //タイトル
                    railWayTitle.setTextColor(getResources().getColor(COLOR_ID_TEXT));
                    //サブタイトル
                    railWaySubTitle.setTextColor(getResources().getColor(COLOR_ID_SUBTEXT_PRE));
                    //タイトル
                    speedLimitTitle.setTextColor(getResources().getColor(COLOR_ID_TEXT));
                    //サブタイトル
                    speedLimitSubTitle.setTextColor(getResources().getColor(COLOR_ID_SUBTEXT_PRE));
                    //タイトル
                    zone30Title.setTextColor(getResources().getColor(COLOR_ID_TEXT));
                    //サブタイトル
                    zone30SubTitle.setTextColor(getResources().getColor(COLOR_ID_SUBTEXT_PRE));
                    //サブタイトル
                    zone30SubTitlePre.setTextColor(getResources().getColor(COLOR_ID_TEXT));
                    //サブタイトル
                    zone30SubTitlePost.setTextColor(getResources().getColor(COLOR_ID_SUBTEXT_PRE));
                }

                //グレーアウト色設定
                private void setBleachedColors () {
                    //テキスト
                    headerText.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                    //タイトル
                    stopPointTitle.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                    //サブタイトル
                    stopPointSubTitle.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                    //タイトル
                    railWayTitle.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                    //サブタイトル
                    railWaySubTitle.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                    //タイトル
                    speedLimitTitle.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                    //サブタイトル
                    speedLimitSubTitle.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                    //タイトル
                    zone30Title.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                    //サブタイトル
                    zone30SubTitle.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                    //サブタイトル
                    zone30SubTitlePre.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                    //サブタイトル
                    zone30SubTitlePost.setTextColor(getResources().getColor(COLOR_ID_BLEACHED_TEXT));
                }
            };
            // Attached only after the initial setChecked, so it reacts to user changes and to the
            // explicit call below, not to the initial state.
            mSafetyDriveModeToggle.setOnCheckedChangeListener(safetyDriveModeListener);
            // 初期表示時に安全ドライブモードがOFFなら文字色をグレーアウト
            if (!mSafetyDriveModeFlag) {
                // The listener is invoked by hand to gray out the labels when the stored mode is
                // off. It also disables the dependent switches again and sets the master switch to
                // false, which it already is. When the mode is on, no code here changes the
                // colors, so the labels keep those given by the layout.
                safetyDriveModeListener.onCheckedChanged(mSafetyDriveModeToggle, false);
            }

            // 停止ポイントトグルの変化に応じてフラグを更新する
            mStopPointToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each dependent listener only mirrors its switch into its flag. The value
                    // reaches storage when onPause calls save.
                    mStopPointFlag = isChecked;
                    if (isChecked) {
                        mStopPointToggle.setChecked(true);
                    } else {
                        mStopPointToggle.setChecked(false);
                    }
                }
            });

            // 鉄道トグルの変化に応じてフラグを更新する
            mRailWayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // While the master mode is off this switch is disabled, so the user can change
                    // this flag only while the mode is on.
                    mRailWayFlag = isChecked;
                    if (isChecked) {
                        mRailWayToggle.setChecked(true);
                    } else {
                        mRailWayToggle.setChecked(false);
                    }
                }
            });

            // 制限速度トグルの変化に応じてフラグを更新する
            mSpeedLimitToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mSpeedLimitFlag = isChecked;
                    if (isChecked) {
                        mSpeedLimitToggle.setChecked(true);
                    } else {
                        mSpeedLimitToggle.setChecked(false);
                    }
                }
            });

            // ゾーン30トグルの変化に応じてフラグを更新する
            mZone30Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mZone30Flag = isChecked;
                    if (isChecked) {
                        mZone30Toggle.setChecked(true);
                    } else {
                        mZone30Toggle.setChecked(false);
                    }
                }
            });

            // アプリバー
            SimpleAppBar appbar = (SimpleAppBar)view.findViewById(R.id.rgHeaderArea);
            appbar.setBackClickListener(v -> onBackPressed());
            // activity is the local checked above, so the option button is wired only when an
            // activity was present at creation.
            appbar.setOption1ClickListener(v -> activity.onAppBarOptionClicked());
        }

        // The same view is returned whether or not it was configured.
        return view;
    }

    /**
     * Settings are saved on every pause, not only when leaving through back, so edits also persist
     * when the screen is covered or the app goes to the background.
     */
    @Override
    public void onPause() {
        // 設定を保存
        save();
        MainActivity activity = getMainActivity();
        if (activity != null) {
            // The notification follows save, so whatever the activity does on it runs after
            // saveSettings has received the new map style. With no activity, neither the save nor
            // the notification happens.
            activity.notifySettingsChanged(true);
        }
        // super.onPause runs last, after the settings have been written and announced.
        super.onPause();
    }

}
