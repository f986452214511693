/*
 * Enum with no fields or behaviour; CAR_ICON is its only value.
 */
package jp.co.weltalin.android.apps.navi.domain.model;

public enum IconType {
    CAR_ICON
}
