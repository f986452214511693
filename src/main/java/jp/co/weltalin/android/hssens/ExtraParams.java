/*
 * Package-private ParamMap subclass that adds no fields or methods.
 */
package jp.co.weltalin.android.hssens;

class ExtraParams extends ParamMap {
}
