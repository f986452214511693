/*
 * Base for the UI fragments. It holds a fragment type that can be set only once, the orientation
 * seen at creation, and a visibility flag that is true between onStart and onStop. On pause it
 * saves the map's temporary latitude and longitude for the map-reading types, and on resume it
 * restores them. When the orientation differs from the one recorded in onCreate, it asks the main
 * activity to reload the fragment. It also refreshes the banner layout when insets are applied and
 * whenever the banner's presence changes.
 */
package jp.co.weltalin.android.apps.navi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import evnonix.EvnoNixManager;

import app.navi.bridge.NaviFacade;

import jp.co.weltalin.android.apps.navi.AbstractMainFragment;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.utility.SystemBarUtils;

/**
 * 全てのFragment（Dialogを除く）親クラス
 */

public abstract class AbstractUIFragment extends AbstractMainFragment implements UIFragment {

    /**
     * Stays INVALID until setFragmentType is first called.
     */
    private UIFragmentType mType = UIFragmentType.INVALID;

    private boolean mTypeSettingFlag = false;

    /**
     * Assigned only in onCreate, so an orientation change that happens while the fragment is
     * paused is still detected when onResume runs the check.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean mIsVisibleFragment = false;
    private EvnoNixManager mFindManager;

    /**
     * 現在のフラグメントが地点検索・勤務先登録・自宅登録以外かどうかを返す
     */
    private boolean loadFlg(){
        // The current type is passed to getMainActivity() directly, with no null check on the
        // activity. onResume uses this result to choose whether to restore the saved map position.
        UIFragmentType currentType = getMainActivity().getCurrentFragmentType();
        if(!(
            currentType.equals(UIFragmentType.LOCATION_SEARCH) ||
            currentType.equals(UIFragmentType.WORKPLACE_REGISTER) ||
            currentType.equals(UIFragmentType.DOMICILE_REGISTER)
        )
        ){
            return true;
        }
        return false;
    }

    private void reloadFragmentOnOrientationChanged() {
        // UIFragment継承ではないDialogFragmentを除くため
        if (!isAdded()) {
            return;
        }
        int newOrientation = getResources().getConfiguration().orientation;
        // All four conditions must hold before a reload: the orientation changed, a type is set,
        // that type allows reloading on orientation change, and the activity exists.
        if (newOrientation != mOrientation && getFragmentType() != null && getFragmentType().canReloadOnOrientationChanged() && getMainActivity() != null) {
            getMainActivity().reloadFragment(getFragmentType());
        }
    }

    private boolean saveFlg(){
        // Unlike loadFlg, this checks the last fragment type. onPause uses it to skip saving the
        // position when arriving from keyword select or the home or workplace menus.
        UIFragmentType lastType = getMainActivity().getLastFragmentType();
        if(!(
            lastType.equals(UIFragmentType.KEYWORD_SELECT) ||
            lastType.equals(UIFragmentType.DOMICILE_MENU)||
            lastType.equals(UIFragmentType.WORKPLACE_MENU)
        )) {
            return true;
        }
        return false;
    }

    private void sendStyleViewBeacon() {
        if (getMainActivity() != null && getMainActivity().getStyleBeaconSender() != null) {
            getMainActivity().getStyleBeaconSender().sendViewBeacon();
        }
    }

    @Override
    public UIFragmentType getFragmentType() {
        return this.mType;
    }

    public boolean getIsVisibleFragment() {
        return mIsVisibleFragment;
    }

    @Override
    public abstract void onBackPressed();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadFragmentOnOrientationChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mOrientation = getResources().getConfiguration().orientation;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // マップビューの緯度経度を保持する
        if((getFragmentType().equals(UIFragmentType.NORMAL_READ_MAP) && saveFlg()) || getFragmentType().equals(UIFragmentType.NAVI_READ_MAP)) {
            MapFacade.saveTempLatLng();
        }
        // 方位モードがFREE以外の場合
        if (MapFacade.getMapAzimuthMode() != MapAzimuthMode.FREE) {
            MapFacade.clearTempLatLng();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation check runs after super.onResume, and before the beacon and the position
        // restore.
        reloadFragmentOnOrientationChanged();
        if (getFragmentType().isMapViewable()) {
            sendStyleViewBeacon();
        }
        // マップの位置を復元させる
        if((getFragmentType().equals(UIFragmentType.NORMAL_READ_MAP) && loadFlg()) || getFragmentType().equals(UIFragmentType.NAVI_READ_MAP)) {
            MapFacade.loadTempSavedLatLng();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsVisibleFragment = true;
    }

    @Override
    public void onStop() {
        // The flag is cleared before super.onStop, so it already reads false while the superclass
        // stops.
        mIsVisibleFragment = false;
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // インセット適用時にバナーのレイアウトを更新する
        SystemBarUtils.applyTopInsetMargin(view, () -> {
            NaviFragments.updateBannerLayout(view);
            return null;
        });

        // バナーの表示状態が変わったらレイアウトを更新する
        NaviFragments.getBannerExists().observe(getViewLifecycleOwner(), exists -> {
            NaviFragments.updateBannerLayout(view);
        });
    }

    /**
     * 音声案内の方向を保存
     * @param direction 音声案内方向
     */
    protected void saveNaviDirection(int direction) {
        Activity activity = getMainActivity();
        if (activity != null) {
            // The value goes into the "dir" preferences under "panelDir" with apply, which writes
            // asynchronously. The same value is then passed to NaviFacade.setVolumeLevel. Nothing
            // happens if there is no activity.
            SharedPreferences preferences = activity.getSharedPreferences("dir", Context.MODE_PRIVATE);
            preferences.edit().putInt("panelDir", direction).apply();
            NaviFacade.setVolumeLevel(direction);
        }
    }
    /**
     * Setter EvnoNixActionHandler
     */
    public void setEvnoNixHandler(EvnoNixActionHandler evnoNixActionHandler){
        // If no activity exists or it is not connected, the handler is not registered and
        // mFindManager keeps its previous value.
        if(getMainActivity()!= null && getMainActivity().isEvnoNixConnected()) {
            mFindManager = EvnoNixManager.getInstance();
            mFindManager.setSettingHandler(evnoNixActionHandler);
        }

    }

    @Override
    public void setFragmentType(UIFragmentType type) {
        // Only the first call takes effect. For example, setFragmentType(A) followed by
        // setFragmentType(B) leaves the type as A.
        if(mTypeSettingFlag) {
            return;
        }
        mType = type;
        mTypeSettingFlag = true;
    }

    @Override
    public Fragment getFragmentInstance() {
            return this;
    }

}
