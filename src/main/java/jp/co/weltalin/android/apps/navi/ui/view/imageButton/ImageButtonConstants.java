/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

public final class ImageButtonConstants {
}
