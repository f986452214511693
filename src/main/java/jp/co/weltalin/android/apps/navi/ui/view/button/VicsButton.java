/*
 * Shows the VICS update time as minutes:seconds text, a placeholder, or OFF, and on click either
 * opens VICS info or refreshes the route banner. While attached it listens to MapCommonState for
 * time changes. Each change goes through updateTime, which picks the display from the controller's
 * safe driving state. Clicks first check connectivity and show a network error dialog whose
 * negative button retries the click. A one-second timer after a successful click shows route
 * selection again if that screen is current.
 */
package jp.co.weltalin.android.apps.navi.ui.view.button;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;

import app.navi.history.NaviController;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.map.MapCommonState;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.dialog.DialogResultListener;
import jp.co.weltalin.android.apps.navi.ui.dialog.NetworkErrorDialogFragment;

/**
 * VICS更新時刻ボタン
 * ・更新時刻/OFF表示
 * ・ネットワークエラーダイアログ表示
 */
public class VicsButton extends TouchFeedbackButton implements
        View.OnClickListener, MapCommonState.VicsListener,
        DialogResultListener {
    /**
     * Holds at most one pending refresh; a new click cancels the previous timer, and detach
     * cancels it too.
     */
    private Timer refreshTimer = null;

    public VicsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(null, Typeface.BOLD);
    }

    public VicsButton(Context context) {
        this(context, null);
    }

    /**
     * Splits the value into quotient and remainder by 60; e.g. 125 gives 2:05 and 59 gives 0:59.
     * Only non-negative values reach this method, through updateTime.
     */
    private String formatTime(short vicsUpdateTime) {
        int minutes = vicsUpdateTime / 60;
        int seconds = vicsUpdateTime % 60;
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    }

    /**
     * True when there is no active network, or when the active one is not connected.
     */
    private boolean isNetworkUnavailable() {
        ConnectivityManager mgr = (ConnectivityManager) getMainActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();

        if ( info == null || !info.isConnected() ) {
            return true;
        } else {
            return false;
        }
    }

    private void showPlaceholderTime() {
        setText("--:--");
    }

    /**
     * The same formatted text is also sent to the activity's route bar.
     */
    private void setTime(short vicsUpdateTime) {
        String text = formatTime(vicsUpdateTime);
        setText(text);
        // ルートバー時間更新
        MainActivity activity = getMainActivity();
        if ( activity != null ) {
            activity.setRouteTimeText(text);
        }
    }

    private void showOffState() {
        setText("OFF");
    }

    private void showNetworkErrorDialog() {
        NetworkErrorDialogFragment dialog = new NetworkErrorDialogFragment();
        dialog.setDialogListener(this);
        dialog.show(getMainActivity().getSupportFragmentManager(), "");
    }

    /**
     * VICS更新時刻を表示に反映する。値が負の場合は未取得表示、無効時はOFF表示。
     */
    private void updateTime(short value) {
        if ( getMainActivity() == null ) {
            return;
        }

        // When the controller is missing, the text is left unchanged.
        NaviController controller = NaviController.instance;
        if ( controller != null ) {
            if ( controller.isSafeDriving() ) {
                if ( value < 0 ) {
                    showPlaceholderTime();
                } else {
                    setTime(value);
                }

            } else {
                showOffState();
            }
        }
    }

    @Override
    public void onVicsTimeChanged(short vicsUpdateTime) {

        updateTime(vicsUpdateTime);
    }

    @Override
    protected void onAttachedToWindow() {
        // Shows the latest known time at once, before registering for changes, so the text is
        // filled without waiting for the next update.
        disableTouchAnimation();
        setOnClickListener(this);

        // VICS時刻更新
        updateTime(MapFacade.getLatestVicsUpdateTime());
        MapCommonState.SINGLETON.addCheckGeneratedTime(getContext(), this);

        super.onAttachedToWindow();
    }

    /**
     * ネットワーク状態からダイアログ表示・画面遷移
     */
    @Override
    public void onClick(View v) {

        if ( getMainActivity() == null ) {
            return;
        }

        // An unavailable network returns early and skips closing the bottom sheet.
        if ( isNetworkUnavailable() ) {
            showNetworkErrorDialog();
            return;
        } else {
            NaviController controller = NaviController.instance;
            if ( controller == null || !controller.isSafeDriving() ) {
                getMainActivity().openVicsInfo();
            } else {
                getMainActivity().refreshMyRouteBanner();
                updateTime(MapCommonState.SINGLETON.vicsLastUpdateTime);
            }
            // タイマーで１秒待ってから、ルート選択画面表示中なら再表示
            if ( refreshTimer != null ) {
                refreshTimer.cancel();
            }
            // java.util.Timer runs the task on its own background thread after 1000 ms.
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    MainActivity activity = getMainActivity();
                    if ( activity != null ) {
                        UIFragmentManager.UIFragmentType type = activity
                                .getCurrentFragmentType();
                        if ( type == UIFragmentManager.UIFragmentType.ROUTE_SELECT ) {
                            getMainActivity().setRouteSelectShown(true);
                            getMainActivity()
                                    .switchFragment(
                                            UIFragmentManager.UIFragmentType.ROUTE_SELECT);
                        }
                    }
                }
            }, 1000);

            // Applies the time from MapCommonState again after scheduling; in the safe driving
            // branch this repeats the update made above.
            updateTime(MapCommonState.SINGLETON.vicsLastUpdateTime);
        }

        NaviFragments.setBottomSheetState(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the attach registrations and stops any pending refresh.
        setOnClickListener(null);

        if ( refreshTimer != null ) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        MapCommonState.SINGLETON.removeCheckGeneratedTime(this);

        super.onDetachedFromWindow();
    }

    @Override
    public void onPositiveClick(String source) {
        // do nothing
    }

    @Override
    public void onNegativeClick(String source) {
        // Retrying runs the full click flow, including the network check, so the dialog can appear
        // again.
        onClick(null);
    }
}
