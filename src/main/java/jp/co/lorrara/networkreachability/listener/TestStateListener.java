/*
 * Marker interface with no methods; NetworkTestController implements it.
 */
package jp.co.lorrara.networkreachability.listener;

public interface TestStateListener {

}
