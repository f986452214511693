/*
 * Immutable holder for the UI fragment type that a config item's execute may return.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

public class FragmentSpec {
    private final UIFragmentManager.UIFragmentType fragmentType;

    public FragmentSpec(UIFragmentManager.UIFragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }

    public UIFragmentManager.UIFragmentType getFragmentType() {
        return fragmentType;
    }

}
