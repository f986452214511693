package jp.co.weltalin.android.apps.navi;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Android's own ViewAnimator for every test (robolectric.properties): Robolectric's divides by the child
 * count when a flipper with no child flips, as the main screen's banner flipper does every 5 s.
 */
@Implements(ViewAnimator.class)
public class PlatformViewAnimator extends ShadowViewGroup {
}
