/*
 * Holds one measurement's outcome in boxed fields, where null means the value was not set;
 * ThroughputManager fills these in and clears them between runs.
 */
package jp.co.lorrara.networkreachability.throughput;

import java.util.Date;

public class ThroughputResult {

  public Date startTime = null;
  public Double actualSpeed = null;
  public Long elapsedTime = null;
  public Integer status = null;
  public Long duration = null;
  public Integer detailId = null;
  public Double processTime = null;
  public String errorMessage = null;
  public Date endTime = null;
  public Double packetLossPct = null;
  public String apiVersion = null;
  public Float phase       = null;

  /**
   * Recomputes duration in milliseconds when both times are set, e.g. start 1000 and end 3500
   * gives 2500. Otherwise it returns whatever duration already held.
   */
  public Long getDuration() {
    if (startTime != null && endTime != null) {
      duration = endTime.getTime() - startTime.getTime();
    }
    return duration;
  }
}
