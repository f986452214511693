/*
 * Fragment that removes itself: onCreateView pops the activity's fragment and returns null, so no
 * view is ever created. Back presses are ignored.
 */
package jp.co.weltalin.android.apps.navi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.weltalin.android.apps.navi.MainActivity;

/**
 * 自身をポップするためだけのダミーフラグメント
 */

public class StartDummyFragment extends AbstractUIFragment {

    @Override
    public void onBackPressed() {
        // 何もしない
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.popFragment();
        }
        return null;    // View を生成しない
    }
}
