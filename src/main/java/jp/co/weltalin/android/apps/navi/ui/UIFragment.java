/*
 * Contract that UIFragmentManager casts reflectively created screens to, setting their type and
 * obtaining their Fragment.
 */
package jp.co.weltalin.android.apps.navi.ui;

import androidx.fragment.app.Fragment;

public interface UIFragment {

    void onBackPressed();

    Fragment getFragmentInstance();

    UIFragmentManager.UIFragmentType getFragmentType();

    void setFragmentType(UIFragmentManager.UIFragmentType type);
}
