/*
 * ParamMap subclass adding no members; HSmartSensor sends it as event payloads.
 */
package jp.co.weltalin.android.hssens;

public class EventParams extends ParamMap {
}
