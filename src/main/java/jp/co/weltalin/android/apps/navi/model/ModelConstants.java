/*
 * Declares an empty final class that has no members and cannot be subclassed.
 */
package jp.co.weltalin.android.apps.navi.model;

public final class ModelConstants {
}
