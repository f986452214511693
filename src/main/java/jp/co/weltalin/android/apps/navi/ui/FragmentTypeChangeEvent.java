/*
 * Holds one UIFragmentType given at construction; without equals or hashCode overrides, two events
 * compare by identity.
 */
package jp.co.weltalin.android.apps.navi.ui;

public final class FragmentTypeChangeEvent {

    private UIFragmentManager.UIFragmentType fragmentType;

    public FragmentTypeChangeEvent(UIFragmentManager.UIFragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }

    public final UIFragmentManager.UIFragmentType getFragmentType() {
        return this.fragmentType;
    }
}
