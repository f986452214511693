/*
 * Shared table of the four integer levels, one through four.
 */
package jp.co.lorrara.networkreachability.constant;

public interface LevelConstants {
  Integer[] VALUES = new Integer[] {
      1,
      2,
      3,
      4,
  };
}
