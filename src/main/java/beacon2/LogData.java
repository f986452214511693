/*
 * Carries the link list that LogHelper.createLinkHolder extracts, possibly null, into
 * ActionLogger.sendViewWithData.
 */
package beacon2;

import jp.co.weltalin.android.customlog.CustomLogList;

/**
 * ActionLogger.sendViewWithDataのために使う
 */
public class LogData {
    CustomLogList logList;
}
