/*
 * Declares an empty interface for throughput callbacks; it has no methods.
 */
package jp.co.lorrara.networkreachability.throughput;

public interface ThroughputCallback {
}
