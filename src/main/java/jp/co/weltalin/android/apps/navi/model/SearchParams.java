package jp.co.weltalin.android.apps.navi.model;

/**
 * The drive-insurance sensing settings of app_info's "insurance" config: the data upload interval
 * in seconds and the sampling rates (Hz) of the accelerometer, gyroscope and magnetometer.
 */
public class SearchParams {

    private final int uploadIntervalSec;
    private final int freqHighAcc;
    private final int freqHighGyr;
    private final int freqMiddleMgn;

    public SearchParams(int uploadIntervalSec, int freqHighAcc, int freqHighGyr, int freqMiddleMgn) {
        this.uploadIntervalSec = uploadIntervalSec;
        this.freqHighAcc = freqHighAcc;
        this.freqHighGyr = freqHighGyr;
        this.freqMiddleMgn = freqMiddleMgn;
    }

    public int getUploadIntervalSec() {
        return uploadIntervalSec;
    }

    public int getFreqHighAcc() {
        return freqHighAcc;
    }

    public int getFreqHighGyr() {
        return freqHighGyr;
    }

    public int getFreqMiddleMgn() {
        return freqMiddleMgn;
    }
}
