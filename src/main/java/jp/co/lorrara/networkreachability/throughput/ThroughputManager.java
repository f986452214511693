/*
 * Runs one throughput measurement for a given network type and measure type, using speed
 * parameters loaded once at construction for the country code that TaskUtils reports.
 * startMeasurement looks up the type 0 detail parameter and creates a fresh result. It then calls
 * SpmsTools.service.execute and hands the returned map to handleResult. handleResult stamps the
 * end time and lets parseResult copy the map's values into the result. For a successful measure
 * type 0 run whose speed is below the lower limit, it clears the result and measures again with
 * FileDownloadTask. The fields networkType, measureType and result carry state from
 * startMeasurement into handleResult, so handleResult depends on startMeasurement having run first
 * on the same instance.
 */
package jp.co.lorrara.networkreachability.throughput;

import android.content.Context;

import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.lorrara.networkreachability.task.TaskUtils;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedDetailParameter;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedDetailParameterDao;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedParameter;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedParameterDao;
import jp.co.lorrara.networkreachability.throughput.speedParameter.SpeedParameterStore;
import jp.co.lorrara.networkreachability.throughput.spms.SpmsTools;
import jp.co.lorrara.networkreachability.throughput.task.FileDownloadTask;
import jp.co.lorrara.networkreachability.utils.DebugLog;

public class ThroughputManager {

  private static final String TAG = "ThroughputManager";

  public SpeedParameter         speedConfig     = null;
  public SpeedParameterStore    speedParameters = null;
  public ThroughputResult       result          = null;
  public int                    networkType     = -1;
  public int                    measureType     = -1;
  public Context                context         = null;

  /**
   * Both lookups use the same country code, so the detail parameters and the overall config
   * describe the same country. speedConfig may come back null, which startMeasurement checks
   * before measuring.
   */
  public ThroughputManager(Context context) {
    this.context = context;

    String countryCode =  TaskUtils.getSpeedCountryVersion(context);
    List<SpeedDetailParameter> parameters = SpeedDetailParameterDao.getInstance().findByCountryCode(context,countryCode);

    speedParameters = new SpeedParameterStore(parameters);
    speedConfig     = SpeedParameterDao.getInstance().findByCountryCode(context,countryCode);

  }

  /**
   * Expects the result field set by startMeasurement and networkType/measureType stored there. Any
   * exception thrown here is caught and only logged, so result keeps whatever fields were already
   * set when it stopped.
   */
  public void handleResult(Map<String, String> returnResultMap, int testType) {
    DebugLog.debug(TAG, "Measurement result:" + returnResultMap.toString());

    try {
      result.endTime = new Date();

      parseResult(result, returnResultMap, testType);

      // Status 8 is what parseResult sets when ret_status is "Success", so only successful type 0
      // measurements can trigger the download retry.
      if (testType == 0 &&
          result.status == 8) {

        boolean below = speedParameters.findDetailParameter(networkType, measureType, 0).isBelowLowerLimit(result.actualSpeed);
        // When the measured speed is not below the type 0 lower limit, the first result stands and
        // no download is made.
        if (!below) {
          return;
        }

        // Measure again with a file download using the type 1 detail parameter
        SpeedDetailParameter tpParam = speedParameters.findDetailParameter(networkType, measureType, 1);
        if (tpParam != null) {
          DebugLog.debug(TAG, "File download throughput testing");

          // Every field is cleared so nothing from the first measurement survives into the
          // download result; startTime is then set anew just before the download.
          result.startTime         = null;
          result.actualSpeed       = null;
          result.elapsedTime       = null;
          result.status            = null;
          result.duration          = null;
          result.detailId          = null;
          result.processTime       = null;
          result.errorMessage      = null;
          result.endTime           = null;
          result.packetLossPct     = null;
          result.apiVersion        = null;
          result.phase             = null;

          result.startTime  = new Date();

          FileDownloadTask task = new FileDownloadTask(tpParam.downloadUrl,context);
          // The task's returned object replaces the result field, and endTime and detailId are
          // written afterwards so they describe the download run.
          result = task.measure(result);
          result.endTime    = new Date();
          result.detailId   = tpParam.measureKey;
        }
      }

    } catch (Exception e) {
      DebugLog.debug(TAG, e.getMessage());
    }
  }

  /**
   * Copies values from the service's map into result. Type 0 reads actual, proc_time, phase and
   * packet_loss_pct; type 1 reads upload and upload_packet_loss_pct. Any ret_status other than
   * "Success", including a missing one, sets status 100 and copies "status" into errorMessage. For
   * other test types only apiVersion is set.
   */
  public void parseResult(ThroughputResult result,
      Map<String, String> returnResultMap, int testType) {


    String ret_status = returnResultMap.get("ret_status");

    result.apiVersion = returnResultMap.get("api_ver");
    DebugLog.debug(TAG, "api_ver:" + String.valueOf(returnResultMap.get("api_ver")));

    if (testType == 0) {

      if ("Success".equals(ret_status)) {
        result.status = 8;
        // One try covers all four parses, so a bad number stops the rest while status stays 8. For
        // example, actual "abc" leaves actualSpeed, processTime, phase and packetLossPct all
        // unset.
        try {
          String actual = returnResultMap.get("actual");
          DebugLog.debug(TAG, "actual:" + actual);

          if (actual != null) {
            result.actualSpeed = Double.valueOf(actual);
          }

          String proc_time = returnResultMap.get("proc_time");
          DebugLog.debug(TAG, "proc_time:" + proc_time);
          if (proc_time != null) {
            result.processTime = Double.valueOf(proc_time);
          }

          String phase = returnResultMap.get("phase");
          DebugLog.debug(TAG, "phase:" + phase);
          if (phase != null) {
            result.phase = Float.valueOf(phase);
          }

          String packetLossRate = returnResultMap.get("packet_loss_pct");
          DebugLog.debug(TAG, "packetLossPct:" + packetLossRate);
          if (packetLossRate != null) {
            result.packetLossPct = Double.valueOf(packetLossRate);
          }

        } catch (Exception e) {
        }
      } else {
        result.status = 100;
        result.errorMessage = returnResultMap.get("status");
      }
    }

    if (testType == 1) {
      if ("Success".equals(ret_status)) {
        result.status = 8;
        String actual = returnResultMap.get("upload");
        DebugLog.debug(TAG, "upload:" + actual);
        String packetLossRate = returnResultMap.get("upload_packet_loss_pct");
        DebugLog.debug(TAG, "packetLossRate:" + packetLossRate);
        // As with type 0, if "upload" fails to parse, the packet loss value is skipped as well.
        try {
          if (actual != null) {
            result.actualSpeed = Double.valueOf(actual);
          }

          if (packetLossRate != null) {
            result.packetLossPct = Double.valueOf(packetLossRate);
          }
        } catch (Exception e) {
        }
      } else {
        result.status = 100;
        result.errorMessage = returnResultMap.get("status");
      }
    }
  }

  /**
   * Returns null when there is no type 0 detail parameter or no speed config. For a measureType
   * other than 0 or 1 nothing runs, and whatever the result field already held is returned. The
   * types are stored first because handleResult reads them.
   */
  public ThroughputResult startMeasurement(int networkType, int measureType) {
    this.networkType = networkType;
    this.measureType = measureType;

    SpeedDetailParameter param = speedParameters.findDetailParameter(networkType, measureType, 0);

    if (param == null) {
      DebugLog.debug(TAG, "No DetailParameter");
      return null;
    }

    if (speedConfig == null) {
      DebugLog.debug(TAG, "No Parameter");
      return null;
    }

    if (measureType == 0) {

      String message = param.formatElapsedTimes();
      // A missing message or destination address is only logged; the service call still goes ahead
      // with those values.
      if (message == null || speedConfig.destNDSAddress == null) {
        DebugLog.debug(TAG, "No Alpth args");
      }

      result = new ThroughputResult();

      result.startTime  = new Date();
      result.detailId   = param.measureKey;

      // Operation code 1 is used for measure type 0, whose map parseResult reads as a
      // download-style result.
      Map<String, String> returnResultMap = SpmsTools.service.execute(1,
          context,	speedConfig.destNDSAddress, "z>:|uSX<;a;-$M|y2de3$IC{?%~7MY!c", message);

      handleResult(returnResultMap, measureType);
    }

    if (measureType == 1) {

      String message = param.formatElapsedTimes();
      if (message == null || speedConfig.destNDSAddress == null) {
        DebugLog.debug(TAG, "No Alpth args");
      }

      result = new ThroughputResult();

      result.startTime  = new Date();
      result.detailId   = param.measureKey;

      // Operation code 2 is used for measure type 1, whose map parseResult reads through the
      // upload keys.
      Map<String, String> returnResultMap = SpmsTools.service.execute(2,
          context,	speedConfig.destNDSAddress, "z>:|uSX<;a;-$M|y2de3$IC{?%~7MY!c", message);

      handleResult(returnResultMap, measureType);
    }

    // This may be the download result that handleResult put in place of the one created above.
    return result;
  }
}
